package com.mibeto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mibeto.database.zemSettings;
import com.mibeto.mainui.LoginActivity;
import com.mibeto.mainui.MainActivity;

import contacts.ContactsProvider;
import operator.OperatorServer;

import java.io.File;
import java.time.Duration;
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

	/** Logs in through LoginActivity and returns the intent it started the main screen with. */
	public static Intent login(OperatorServer server, String opcode, String user, String pass) throws Exception {
		// Always "gb", whatever the calling test set before.
		setSimCountry("gb");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		pointAt(server);
		((EditText) login.findViewById(R.id.etOppCode)).setText(opcode);
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(pass);
		((EditText) login.findViewById(R.id.etCallerId)).setText("Me");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}

	/** Logs in and opens the main screen; the SIP statics start afresh. */
	public static MainActivity openMain(OperatorServer server, String user, String pass) throws Exception {
		// These statics outlive an activity, so a previous test's call or status would otherwise
		// show.
		MainActivity.currentCall = null;
		MainActivity.lastRegStatus = "";
		// A new, empty contacts provider replaces any contacts added before.
		registerContacts();
		return Robolectric.buildActivity(MainActivity.class, login(server, "7700", user, pass)).setup().get();
	}

	public static void setSimCountry(String iso) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso(iso);
	}

	public static void registerContacts() {
		// Each call registers a new provider instance with an empty in-memory database.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
	}

	public static void addPhoneContact(String name, String number, String email) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		v.put("number", number);
		v.put("email", email);
		// A null number adds a contact with no phone row; a null email gives no email row.
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v);
	}

	/** Runs the main looper, its clock keeping up, until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, because the looper's clock is advanced artificially.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Advancing 20 ms of looper time runs delayed work; the sleep below gives background
			// threads real time to post results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Throws if the id is absent or not a TextView.
	 */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
