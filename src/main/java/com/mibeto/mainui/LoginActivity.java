/*
 * Login screen that first works out the user's country, from the SIM or network or else an IP
 * lookup, and stores it with country-specific server settings in zemSettings; only then is the
 * login button enabled. On login the typed credentials are saved and an operator code request goes
 * by UDP to the stored server. A Base64 reply is decoded, written to zem.txt and parsed by
 * xmlParser before MainActivity starts. Two AsyncTasks do the network work off the main thread and
 * report back in onPostExecute, which shows an alert dialog on failure.
 */
package com.mibeto.mainui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.mibeto.R;
import com.mibeto.database.Base64;
import com.mibeto.database.xmlParser;
import com.mibeto.database.zemSettings;
import com.mibeto.utils.Connectivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LoginActivity extends SherlockActivity {

	EditText etOpcode, etUser, etPass, etCallerId;
	ImageView showPass;
	Button loginBtn;
	Intent mainActivityIntent;
	/**
	 * Name of the private app file that zemsave overwrites with the decoded server reply and
	 * zemparsing reads back.
	 */
	public static final String fileName = "zem.txt";
	String opcode, username, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		// load the AsyncTask class on the main thread
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			// ignored
		}
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.bar_color)));

		etOpcode = (EditText) findViewById(R.id.etOppCode);
		// Prefilled operator code; the user may replace it, and showMessegeLogin rejects it only
		// when it has been cleared.
		etOpcode.setText("7700");
		etUser = (EditText) findViewById(R.id.etUserName);
		etPass = (EditText) findViewById(R.id.etPassword);
		etCallerId = (EditText) findViewById(R.id.etCallerId);
		showPass = (ImageView) findViewById(R.id.showPass);
		showPass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles only when something is typed. A type of exactly TYPE_CLASS_TEXT means
				// the password is visible, so it is masked; any other type, such as the password
				// variation, is unmasked. Input type and transformation are changed together so
				// the field's look matches its type.
				if (!etPass.getText().toString().equals("")) {
					if (etPass.getInputType() == InputType.TYPE_CLASS_TEXT) {
						etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						etPass.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
					} else {
						etPass.setInputType(InputType.TYPE_CLASS_TEXT);
						etPass.setTransformationMethod(null);
					}
				}
			}
		});
		loginBtn = (Button) findViewById(R.id.loginBtn);
		mainActivityIntent = new Intent(this, MainActivity.class);
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// get user imput data
				if (Connectivity.isConnected(getApplicationContext())) {

					opcode = etOpcode.getText().toString();
					String username = etUser.getText().toString();
					String password = etPass.getText().toString();
					String callerId = etCallerId.getText().toString();
					zemSettings zemdata = new zemSettings(
							getApplicationContext());
					// Credentials are stored before validation, but only when both user name and
					// password are non-empty; the operator code and caller id are stored along
					// with them even if empty.
					if (!username.equals("") && !password.equals("")) {
						zemdata.setOOO(opcode);
						zemdata.setUUU(username);
						zemdata.setPWD(password);
						zemdata.setCallerId(callerId);
						zemdata.save();
					}
					// check all the fields are filled or not
					String validatelogin = showMessegeLogin();
					// An empty message means every required field is filled, so the UDP request
					// starts; otherwise all the joined messages appear in one dialog.
					if (validatelogin.length() == 0) {
						// The task reads the server address, port, link and key that
						// saveConfigInZemSettings stored before the button was enabled.
						new getXmlDataInBackground().execute();

					} else {
						showAlert(validatelogin);
					}
				} else {
					// Without a connection nothing is saved or sent; only this toast is shown.
					Toast.makeText(getApplicationContext(),
							"Please check your internet connection",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		setActionBarTitle();
		// Stays disabled until the country code and its server settings have been saved, either at
		// once in checkLocation or when the IP lookup in getCountryCode succeeds.
		loginBtn.setEnabled(false);
		if (Connectivity.isConnected(getApplicationContext())) {
			// get the country code the user is in
			checkLocation();
		} else {

			// Without a connection the country cannot be found, so this dialog closes the activity
			// on Ok.
			showAlertCountryCode("Please check your internet and relaunch this app");
		}
	}

	/*
	 * show an alert with the given message, e.g. when user miss one or all
	 * fields
	 */
	private void showAlert(String description) {

		// Builds the dialog from alert_view with the app icon and title; the Ok button only
		// dismisses it, leaving the user on this screen.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_view,
				(ViewGroup) findViewById(R.id.layout_root));
		TextView text = (TextView) layout.findViewById(R.id.tvalert);
		text.setText(description);
		text.setTextColor(getResources().getColor(R.color.dialog_text));
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.ic_launcher);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(LoginActivity.this,
						R.style.AppBaseTheme));
		builder.setView(layout);
		builder.setTitle(R.string.app_name);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
		MainActivity.brandAlertDialog(ad);
		// getButton returns the button only after show() has created the dialog's views, so its
		// colour is set after showing.
		Button bq = ad.getButton(AlertDialog.BUTTON_NEUTRAL);
		bq.setTextColor(getResources().getColor(R.color.dialog_text));

	}

	/**
	 * Same dialog as showAlert, but its Ok button finishes this activity; it is used when no
	 * country code can be found, so login is impossible.
	 */
	private void showAlertCountryCode(String description) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_view,
				(ViewGroup) findViewById(R.id.layout_root));
		TextView text = (TextView) layout.findViewById(R.id.tvalert);
		text.setText(description);
		text.setTextColor(getResources().getColor(R.color.dialog_text));
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.ic_launcher);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(LoginActivity.this,
						R.style.AppBaseTheme));
		builder.setView(layout);
		builder.setTitle(R.string.app_name);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
		MainActivity.brandAlertDialog(ad);
		Button bq = ad.getButton(AlertDialog.BUTTON_NEUTRAL);
		bq.setTextColor(getResources().getColor(R.color.dialog_text));

	}

	// check fields are filled or not
	private String showMessegeLogin() {
		// Each empty field appends its message with a trailing comma and space, e.g. an empty user
		// name and password give "Empty User Name, Empty Password, "; the caller only tests for
		// the empty string.
		String errmsg = "";
		if (etOpcode.getText().length() == 0)
			errmsg += "Empty Operator Code, ";
		if (etUser.getText().length() == 0)
			errmsg += "Empty User Name, ";
		if (etPass.getText().length() == 0)
			errmsg += "Empty Password, ";
		return errmsg;
	}

	/*
	 * read up to five lines of the response at the given URL, empty on failure
	 */

	String getHttpResponse(String strURL) {
		// Holds at most the first five lines joined without separators, so a seven-line reply
		// yields lines one to five run together. A failure leaves whatever was read so far, and a
		// malformed URL leaves it empty.
		String result = "";
		URL url = null;

		try {
			url = new URL(strURL);
		} catch (MalformedURLException e) {
		}

		try {
			if (url != null) {
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				// Only the connection attempt is limited to two seconds; no read timeout is set.
				urlConn.setConnectTimeout(2000);
				BufferedReader in = null;
				try {
					in = new BufferedReader(new InputStreamReader(
							urlConn.getInputStream()));

					for (int l = 0; l < 5; l++) {
						String inputLine = in.readLine();
						if (inputLine == null) {
							break;
						}
						result += inputLine;
					}
					in.close();
					urlConn.disconnect();
				} catch (IOException ex) {
					urlConn.disconnect();
					if (in != null) {
						in.close();
					}
				}
			}
		} catch (IOException ex) {
		}
		return result;
	}

	/**
	 * Writes with the platform default charset in private mode, replacing earlier contents; errors
	 * are swallowed, so a failed write shows up only when zemparsing later fails.
	 */
	public static void zemsave(Context context, String inputdata) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(LoginActivity.fileName, Context.MODE_PRIVATE);
			fos.write(inputdata.getBytes());

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Parses the saved configuration into the database; false when it could not be read. */
	public static boolean zemparsing(Context context) {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(LoginActivity.fileName);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// xmlParser compares local names, which only a namespace-aware parser reports
			spf.setNamespaceAware(true);
			SAXParser sp = null;
			try {
				sp = spf.newSAXParser();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			XMLReader xr = null;
			try {
				xr = sp.getXMLReader();
				// do not resolve external entities
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				e.printStackTrace();
			}

			/** Create handler to handle XML Tags */
			xmlParser configHandler = new xmlParser(
					context.getApplicationContext());
			xr.setContentHandler(configHandler);
			try {
				xr.parse(new InputSource(fis));
				// True is returned only once the whole file has parsed without an exception; the
				// finally block still closes the stream.
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} catch (IOException e1) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	/**
	 * Sends the operator code request over UDP and hands the raw reply, or an empty string, to
	 * onPostExecute.
	 */
	private class getXmlDataInBackground extends AsyncTask<String, String, String> {

		String serverAnswer;
		/**
		 * Created when the task is constructed on the main thread, then read in doInBackground for
		 * address, port, link, code and key.
		 */
		zemSettings zemdata = new zemSettings(getApplicationContext());
		String decodedoutput = null;
		/**
		 * Set on the worker thread when the host cannot be resolved or no reply arrives;
		 * onPostExecute reads it after the task ends.
		 */
		boolean dataNotReceived = false;

		@Override
		protected String doInBackground(String... param) {
			DatagramSocket clientSocket = null;
			try {
				clientSocket = new DatagramSocket();
			} catch (SocketException e1) {

				e1.printStackTrace();
			}

			InetAddress IPAddress = null;

			try {
				IPAddress = InetAddress.getByName(zemdata.getZemIp());
			} catch (UnknownHostException e) {
				e.printStackTrace();
				// no address to ask: the same as no answer
				dataNotReceived = true;
				clientSocket.close();
				// Returning early skips the send; the empty result makes onPostExecute show only
				// the configuration alert.
				return "";
			}
			// A reply longer than 1024 bytes is cut to this size by receive.
			byte[] receiveData = new byte[1024];
			String httpLink = zemdata.getZemHttpLink();

			// The plain request is the stored HTTP link, the value from getOOO, a "~" and a space,
			// e.g. link L and code 7700 give "L7700~ "; it is then passed through
			// MainActivity.encryptDecrypt with the stored key.
			String sentence = httpLink + zemdata.getOOO() + "~" + " ";
			sentence = MainActivity.encryptDecrypt(sentence, zemdata
					.getEncryptionKey().toCharArray());
			System.out.println("Sentence" + sentence);
			byte[] sendData = sentence.getBytes();
			DatagramPacket sendPacket = new DatagramPacket(sendData,
					sendData.length, IPAddress, zemdata.getZemPort());

			try {
				// receive waits at most five seconds; a timeout throws an IOException and is
				// treated as no reply.
				clientSocket.setSoTimeout(5000);
			} catch (SocketException e1) {
				e1.printStackTrace();
				clientSocket.close();
			}
			try {
				clientSocket.send(sendPacket);
			} catch (IOException e) {
				e.printStackTrace();
			}

			DatagramPacket receivePacket = new DatagramPacket(receiveData,
					receiveData.length);

			try {
				clientSocket.receive(receivePacket);
			} catch (IOException e) {
				// Data not received
				dataNotReceived = true;
				e.printStackTrace();
			}
			if (!dataNotReceived) {
				// Only the bytes actually received are turned into text, using the platform
				// default charset.
				serverAnswer = new String(receivePacket.getData(), 0,
						receivePacket.getLength());
			} else {
				serverAnswer = "";
			}

			// the answer holds the settings with their encryption key, so only its length is shown
			System.out.println("FROM SERVER:" + serverAnswer.length());
			clientSocket.close();
			return serverAnswer;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String result) {

			// When nothing arrived the result is empty, so this is the only alert shown and no
			// decoding is tried.
			if (dataNotReceived) {
				showAlert("Configuration Issue");
			}
			// decode the server response
			if (!result.equals("99") && !result.equals("")) {

				// A reply of "99" gets the incorrect operator code alert; any other non-empty
				// reply is treated as Base64 text holding the configuration document.
				byte[] decode = Base64.decode(result);
				try {
					decodedoutput = new String(decode, 0, decode.length,
							"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The text must be saved first because zemparsing reads it back from zem.txt, not
				// from memory.
				zemsave(LoginActivity.this, decodedoutput);
				if (!zemparsing(LoginActivity.this)) {
					showAlert("Configuration Issue");
					return;
				}

				// MainActivity starts only after parsing succeeded, and finish removes the login
				// screen from the back stack.
				startActivity(mainActivityIntent);

				finish();
			}

			else if (result.equals("99")) {
				showAlert("Incorrect Operator Code");
			}

		}
	}

	/** Look up the country code from the public IP address */
	private class getCountryCode extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread because getHttpResponse blocks on the network; an empty or
			// partial reply fails JSON parsing below.
			return getHttpResponse("http://www.ip-api.com/json");
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A missing countryCode key also throws JSONException and ends in the closing
				// dialog. On success the steps follow checkLocation's order: save the code, store
				// server settings, enable the button.
				JSONObject jObj = new JSONObject(result);
				String countrycode = jObj.getString("countryCode");
				System.out.println("country code :==" + countrycode);
				zemSettings zem = new zemSettings(getApplicationContext());
				zem.setCountryCode(countrycode);
				zem.save();
				saveConfigInZemSettings();
				loginBtn.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
				// no country, so no server settings to log in with
				showAlertCountryCode("Please check your internet and relaunch this app");
			}

		}

	}

	private void checkLocation() {
		// When getUserCountry finds no code, the asynchronous IP lookup runs instead and finishes
		// the same steps later.
		String countrycode = getUserCountry(getApplicationContext());
		System.out.println("country code :==" + countrycode);
		if (countrycode == null) {
			new getCountryCode().execute();
		} else {
			zemSettings zem = new zemSettings(getApplicationContext());
			zem.setCountryCode(countrycode);
			// Saving before saveConfigInZemSettings matters because that method reads the country
			// code through its own new zemSettings instance.
			zem.save();
			saveConfigInZemSettings();
			loginBtn.setEnabled(true);
		}
	}

	/*************************************
	 * get country code where the user is based
	 * return Country Code, or null if unknown
	 *************************************/
	public static String getUserCountry(Context context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			// Only two-letter codes are accepted, and they are returned in lower case, e.g. "AE"
			// becomes "ae".
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				return simCountry.toLowerCase(Locale.US);
			} else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not CDMA
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					return networkCountry.toLowerCase(Locale.US);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/***************************************
	 * put config in zemSettings after getting country Code as per the country
	 * code set the config for zem
	 ***************************************/

	private void saveConfigInZemSettings() {
		zemSettings zemdata = new zemSettings(getApplicationContext());
		// equalsIgnoreCase accepts both the lower-case code from getUserCountry and a code from
		// the IP lookup in either case; every other code takes the second branch.
		if (zemdata.getCountryCode().equalsIgnoreCase("AE")) { // United Arab Emirates
			// Each branch stores port, address, request link, balance link and key together before
			// one save, so doInBackground reads a matching set for the region.
			zemdata.setZemPort(6587);
			zemdata.setZemIP("203.0.113.1");
			zemdata.setZemHttpLink("getco~VALOSERVICE~");
			zemdata.setZemBalanceLink("sonamanik~BABAJADU~");
			zemdata.setZemEncryptionKey("YOUR_ENCRYPTION_KEY_AE");
			zemdata.save();
		} else { // other countries
			zemdata.setZemPort(7815);
			zemdata.setZemIP("203.0.113.2");

			zemdata.setZemHttpLink("bongobazar~VALONA~");
			zemdata.setZemBalanceLink("polashi~JUDDHO~");
			zemdata.setZemEncryptionKey("YOUR_ENCRYPTION_KEY");
			zemdata.save();
		}
	}

	/** Define a floating action bar title */
	public void setActionBarTitle() {

		getSupportActionBar().hide();

		// Load a custom view for the action bar.
		View mCustomView = getLayoutInflater().inflate(R.layout.actionbar_title,
				null);

		// Set the parameters for the action bar.
		final ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);

		// Update the title in the custom view for the action bar.
		final TextView tv_title = ((TextView) mCustomView
				.findViewById(R.id.title));
		tv_title.setText("Login");

		// Set the action bar parameters.
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM ); // Show any custom view
		getSupportActionBar().setCustomView(mCustomView, params);

	}

}
