package com.mibeto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.mibeto.database.zemSettings;

import contacts.ContactsProvider;
import operator.OperatorServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the stand-ins started and filled, and waiting on the main looper. */
public class Support {

	/** The operator stand-in on free ports of this machine. */
	public static OperatorServer startOperator() throws Exception {
		OperatorServer server = new OperatorServer(new File("stubs/operator/operator.txt"));
		server.start(true);
		return server;
	}

	/** Points the app's operator settings at the stand-in, after LoginActivity wrote its defaults. */
	public static void pointAt(OperatorServer server) {
		zemSettings zem = new zemSettings(RuntimeEnvironment.getApplication());
		zem.setZemIP("127.0.0.1");
		zem.setZemPort(server.configPort("other"));
		zem.save();
	}

	public static void setSimCountry(String iso) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso(iso);
	}

	public static void addPhoneContact(String name, String number, String email) {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		v.put("number", number);
		v.put("email", email);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
