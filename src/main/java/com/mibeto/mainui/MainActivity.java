/*
 * Runs the main screen and the app's SIP side. onCreate builds four tab views, shows the dial pad
 * tab and registers the account from the stored configuration, while showTab swaps the tab
 * fragments. SIP events reach the MyAppObserver methods from the library and are posted to
 * handler, which updates the static call and registration state and passes plain message codes on
 * to the dial pad fragment or to CallActivity. Messages sent to handler place a call or start
 * ConfigInBackground, which fetches the configuration over UDP and then registers again. The
 * static fields are shared with other screens and with the tests, so they outlive any one
 * instance.
 */
package com.mibeto.mainui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.mibeto.R;
import com.mibeto.callLog.CallLogFragment;
import com.mibeto.database.Base64;
import com.mibeto.database.DatabaseHandler;
import com.mibeto.database.StoredData;
import com.mibeto.database.XmlData;
import com.mibeto.database.zemSettings;
import com.mibeto.ui.ContactsFragment;
import com.mibeto.ui.DialerFragment;
import com.mibeto.ui.LoginFragment;
import com.mibeto.ui.MainTabWidget;
import com.mibeto.utils.TopExceptionHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * The main screen: four tabs (call log, dial pad, contacts, settings), each a fragment under the
 * tag "Fragment_" + (index + 1). It owns the SIP account and the current call; these are static,
 * because the other screens post to fresh instances of this class.
 */
public class MainActivity extends SherlockFragmentActivity implements Handler.Callback, MyAppObserver {

	/**
	 * The one call in progress: set when dialling or when an incoming call is taken, and cleared
	 * only when that same call reports disconnected. While it is set, incoming calls are refused
	 * as busy.
	 */
	public static MyCall currentCall;
	public static MainTabWidget tabWidget;
	public static TextView actionBarTitle;
	/**
	 * Registration text and colour kept for screens that show them; written by registerAccount on
	 * failure and by notifyRegState.
	 */
	public static String lastRegStatus = "";
	public static int lastStatusColor = Color.RED;
	/**
	 * Created by the first successful registerAccount; later registrations only reconfigure it.
	 */
	static MyAccount account;
	private static final MyApp app = new MyApp();
	private static final String[] TITLES = { "Call Log", "Dialpad", "Contacts", "Settings" };

	/**
	 * Bound to the looper of the thread that builds the activity, the main thread, so posted
	 * runnables and handleMessage run there.
	 */
	public final Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed only once per process, so re-creating the activity neither wraps nor replaces
		// the handler already set.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof TopExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		}
		setContentView(R.layout.activity_main);
		// Must come before showTab, which writes to actionBarTitle; tabWidget is likewise assigned
		// before the first showTab.
		setActionBarTitle();
		tabWidget = (MainTabWidget) findViewById(R.id.tab_widget);
		for (int i = 0; i < TITLES.length; i++) {
			final int index = i;
			TextView tab = new TextView(this);
			tab.setText(TITLES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 24, 0, 24);
			tab.setTextColor(Color.WHITE);
			tab.setBackgroundResource(R.drawable.tab_background);
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showTab(index);
				}
			});
			// Width 0 with weight 1 gives each of the four tabs an equal share of the row.
			tabWidget.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// Starts on the dial pad; registration follows, and a failure there only sets
		// lastRegStatus.
		showTab(1);
		registerAccount();
	}

	/**
	 * Shows the tab's fragment and hides the others, as the contacts tab does with its lists: a
	 * tab's fragment is added the first time it is shown.
	 */
	public void showTab(int index) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// getFragments can be null before any fragment is added and can hold null slots, hence
		// both checks.
		List<Fragment> fragments = manager.getFragments();
		if (fragments != null) {
			for (Fragment f : fragments) {
				if (f != null) {
					transaction.hide(f);
				}
			}
		}
		// Example: index 2 gives "Fragment_3", the contacts tab; other classes find the tab
		// fragments by these tags.
		String tag = "Fragment_" + (index + 1);
		Fragment fragment = manager.findFragmentByTag(tag);
		if (fragment == null) {
			// Any index above 2 falls through to LoginFragment, the settings tab.
			fragment = index == 0 ? new CallLogFragment() : index == 1 ? new DialerFragment()
					: index == 2 ? new ContactsFragment() : new LoginFragment();
			transaction.add(R.id.fragment_container, fragment, tag);
		} else {
			transaction.show(fragment);
		}
		// commit runs later on the main thread, so a lookup by tag straight after this call may
		// not yet see a newly added fragment.
		transaction.commit();
		tabWidget.setCurrentTab(index);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(TITLES[index]);
	}

	private void setActionBarTitle() {
		View customView = getLayoutInflater().inflate(R.layout.actionbar_title, null);
		actionBarTitle = (TextView) customView.findViewById(R.id.title);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(customView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
	}

	/** Registers the account from the stored configuration and credentials. */
	private void registerAccount() {
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		// Only the first stored row is used; with none, nothing is registered and lastRegStatus
		// stays as it was.
		List<XmlData> data = db.getXmlDataforAccount();
		db.close();
		if (data.isEmpty()) {
			return;
		}
		XmlData xml = data.get(0);
		zemSettings zem = new zemSettings(getApplicationContext());
		AccountConfig cfg = new AccountConfig();
		cfg.setIdUri("\"" + zem.getCallerId() + "\" <sip:" + zem.getUUU() + "@" + xml.getSipIp() + ">");
		cfg.getRegConfig().setRegistrarUri("sip:" + xml.getSipIp());
		// Realm "*" lets these digest credentials answer a challenge from any realm.
		cfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*", zem.getUUU(), 0, zem.getPWD()));
		// A proxy is added only when one is configured; ";lr" marks it as a loose router.
		if (xml.getProxy() != null && xml.getProxy().length() > 0) {
			cfg.getSipConfig().getProxies().add("sip:" + xml.getProxy() + ";lr");
		}
		try {
			// init keeps one endpoint per process but points the observer at this instance every
			// time, so callbacks reach the newest activity.
			app.init(this);
			// A repeat registration modifies the existing account instead of creating another, and
			// keeps its cfg in step.
			if (account == null) {
				account = app.addAcc(cfg);
			} else {
				account.cfg = cfg;
				account.modify(cfg);
			}
		} catch (Exception e) {
			// Any library failure ends here; the text stays until the next registration callback
			// replaces it.
			lastRegStatus = "Registration failed: " + e.getMessage();
			lastStatusColor = Color.RED;
		}
	}

	private void sendToDialer(int what) {
		DialerFragment dialer = (DialerFragment) getSupportFragmentManager().findFragmentByTag("Fragment_2");
		// Does nothing when the dial pad fragment has never been added.
		if (dialer != null) {
			dialer.handler.sendMessage(Message.obtain(dialer.handler, what));
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// what 9 dials msg.obj as a number through the account; nothing happens before an account
		// exists, and a failed makeCall leaves no current call.
		if (msg.what == 9) {
			if (account != null) {
				currentCall = new MyCall(account, -1);
				try {
					currentCall.makeCall((String) msg.obj, new CallOpParam(true));
				} catch (Exception e) {
					System.out.println(e);
					currentCall = null;
				}
			}
		} else if (msg.what == 11310) {
			// what 11310 starts the background configuration fetch.
			new ConfigInBackground().execute();
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	/** Fetches the configuration again for the saved operator code, then registers again. */
	private class ConfigInBackground extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread because askOperator blocks for up to its socket timeout.
			// Only an answer other than "99" and "" is decoded from Base64 and handed to
			// LoginActivity to save and parse.
			zemSettings zem = new zemSettings(getApplicationContext());
			String result = askOperator(zem, zem.getZemHttpLink() + zem.getOOO() + "~" + " ");
			if (!result.equals("99") && !result.equals("")) {
				LoginActivity.zemsave(getApplicationContext(), new String(Base64.decode(result)));
				LoginActivity.zemparsing(getApplicationContext());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Back on the main thread: "99" sends what 8 to the dial pad and any other non-empty
			// answer sends what 5. In every case the account is registered again from whatever is
			// stored, and what 6 follows.
			if (result.equals("99")) {
				sendToDialer(8);
			} else if (!result.equals("")) {
				sendToDialer(5);
			}
			registerAccount();
			sendToDialer(6);
		}
	}

	/** Sends one XOR-coded request to the operator's service; its answer, or "" when none came. */
	static String askOperator(zemSettings zem, String sentence) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// receive waits at most 5 s; a timeout, like any other IO failure, makes the method
			// return "".
			socket.setSoTimeout(5000);
			// Only the request is XOR-coded with the stored key; the answer is returned as
			// received.
			byte[] sendData = encryptDecrypt(sentence, zem.getEncryptionKey().toCharArray()).getBytes();
			socket.send(new DatagramPacket(sendData, sendData.length,
					InetAddress.getByName(zem.getZemIp()), zem.getZemPort()));
			// An answer longer than 1024 bytes is cut to that length.
			DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
			socket.receive(answer);
			return new String(answer.getData(), 0, answer.getLength());
		} catch (IOException e) {
			return "";
		} finally {
			// Closed on every path, the timeout included.
			if (socket != null) {
				socket.close();
			}
		}
	}

	/**
	 * XOR with the key repeated by position, so a second call with the same key restores the
	 * input. Example: input "ab" with key "k" gives 97^107 = char 10 and 98^107 = char 9; with a
	 * three-char key, input index 4 uses key[1].
	 */
	public static String encryptDecrypt(String input, char[] key) {
		StringBuilder output = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			output.append((char) (input.charAt(i) ^ key[i % key.length]));
		}
		return output.toString();
	}

	/** Gives a shown dialog's title the brand colour. */
	public static void brandAlertDialog(AlertDialog dialog) {
		Resources res = dialog.getContext().getResources();
		// alertTitle is the platform's own id for the dialog title; the view only exists once the
		// dialog is shown, and without it nothing is coloured.
		TextView title = (TextView) dialog.findViewById(res.getIdentifier("alertTitle", "id", "android"));
		if (title != null) {
			title.setTextColor(res.getColor(R.color.bar_color));
		}
	}

	/** Puts a finished call at the top of the call log tab. */
	public void updatecallLog(StoredData data) {
		// Row 0 is the newest. The adapter is told only if the tab was already built; a later
		// onActivityCreated reloads the list from the database anyway.
		CallLogFragment.callLogs.add(0, data);
		if (CallLogFragment.adapter != null) {
			CallLogFragment.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are handed to the contacts tab fragment, where the photo pickers wait for them;
		// without a contacts tab they are dropped.
		Fragment contacts = getSupportFragmentManager().findFragmentByTag("Fragment_3");
		if (contacts != null) {
			contacts.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void notifyRegState(final pjsip_status_code code, final String reason, final int expiration) {
		handler.post(new Runnable() {
			public void run() {
				if (code == pjsip_status_code.PJSIP_SC_OK) {
					// A 200 answer with expiration 0 is the answer to an unregistration.
					lastRegStatus = expiration != 0 ? "Registered" : "Unregistered";
					lastStatusColor = Color.GREEN;
				} else {
					lastRegStatus = "Registration failed: " + code.swigValue() + " " + reason;
					lastStatusColor = Color.RED;
				}
				// what 3 goes to the dial pad after every registration result, success or failure.
				sendToDialer(3);
			}
		});
	}

	@Override
	public void notifyIncomingCall(final MyCall call) {
		handler.post(new Runnable() {
			public void run() {
				CallOpParam prm = new CallOpParam();
				try {
					// A second call while one is in progress is refused with 486 Busy Here, and no
					// call screen opens.
					if (currentCall != null) {
						prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
						call.hangup(prm);
						return;
					}
					currentCall = call;
					// The new call is only answered with 180 Ringing here; it is accepted later on
					// the call screen opened below.
					prm.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
					call.answer(prm);
				} catch (Exception e) {
					System.out.println(e);
				}
				// Also reached when answer throws, so the screen opens even then.
				startActivity(new Intent(MainActivity.this, CallActivity.class));
			}
		});
	}

	@Override
	public void notifyCallState(final MyCall call) {
		// getInfo is read on the callback's own thread, so the posted runnable works on that
		// snapshot.
		final CallInfo info = call.getInfo();
		handler.post(new Runnable() {
			public void run() {
				if (CallActivity.handler_ != null) {
					// CallActivity gets what 2 with the info only while its static handler_ is
					// set.
					CallActivity.handler_.sendMessage(Message.obtain(CallActivity.handler_, 2, info));
				}
				// Only the current call's disconnect clears currentCall; a refused busy call
				// leaves it alone.
				if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED && call == currentCall) {
					currentCall = null;
				}
			}
		});
	}

	@Override
	public void notifyBuddyState(MyBuddy buddy) {
	}
}
