package com.mibeto;

import static com.mibeto.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.widget.EditText;

import com.mibeto.database.DatabaseHandler;
import com.mibeto.database.XmlData;
import com.mibeto.database.zemSettings;
import com.mibeto.mainui.LoginActivity;
import com.mibeto.mainui.MainActivity;

import operator.OperatorServer;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	OperatorServer server;
	LoginActivity login;

	@Before
	public void setUp() throws Exception {
		server = startOperator();
		setSimCountry("gb");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		pointAt(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void fill(String opcode, String user, String pass) {
		((EditText) login.findViewById(R.id.etOppCode)).setText(opcode);
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(pass);
	}

	String alertText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null while no alert has been shown, so waitFor conditions can poll before any dialog
		// exists.
		return d == null ? null : text(d.getWindow().getDecorView(), R.id.tvalert);
	}

	@Test
	public void loginStoresTheConfigAndOpensTheMainScreen() throws Exception {
		fill("7700", "alice", "secret");
		login.findViewById(R.id.loginBtn).performClick();
		// The answer does not arrive within the click; waitFor runs the main looper until the
		// activity has called finish.
		waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		XmlData config = new DatabaseHandler(login).getXmlDataforAccount().get(0);
		assertEquals("Welcome to the dialer", config.getHeader());
		assertEquals("127.0.0.1:" + server.sipPort(), config.getSipIp());
		assertEquals("500", config.getIVR());
		// No captured log message may contain the key placeholder text.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg.contains("YOUR_ENCRYPTION_KEY"));
		}
	}

	@Test
	public void unknownOperatorCodeIsReported() throws Exception {
		fill("1234", "alice", "secret");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> "Incorrect Operator Code".equals(alertText()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyFieldsAreListedInAnAlert() {
		fill("", "", "");
		login.findViewById(R.id.loginBtn).performClick();
		// Validation happens within the click, so no waiting is needed: each empty field adds its
		// label and ", ", the trailing separator included.
		assertEquals("Empty Operator Code, Empty User Name, Empty Password, ", alertText());
	}

	@Test
	public void noAnswerIsAConfigurationIssue() throws Exception {
		server.stop();
		fill("7700", "alice", "secret");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> "Configuration Issue".equals(alertText()));
		// Dismissed so that the wait below can only pass once a new dialog is showing.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// a server name that does not resolve
		zemSettings zem = new zemSettings(login);
		// Names under .invalid never resolve, so this second attempt fails at name lookup rather
		// than at a refused connection.
		zem.setZemIP("operator.invalid");
		zem.save();
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Configuration Issue", alertText());
	}

	@Test
	public void failedCountryLookupIsReported() throws Exception {
		// the lookup goes through a proxy setting that points at a closed port of this machine
		ServerSocket closed = new ServerSocket(0);
		// Binding to port 0 picks a free port, and closing it leaves one that nothing listens on.
		closed.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			// With no SIM country the activity looks the country up over the network when it is
			// created.
			setSimCountry("");
			Robolectric.buildActivity(LoginActivity.class).setup();
			waitFor(() -> "Please check your internet and relaunch this app".equals(alertText()));
		} finally {
			// These properties hold for the whole JVM, so they are cleared even when the wait
			// fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void noNetworkGivesAToast() {
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the click gives a toast at once, before any request, instead of
		// an alert.
		shadowOf(cm).setActiveNetworkInfo(null);
		fill("7700", "alice", "secret");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void simCountryChoosesTheServerSettings() {
		zemSettings zem = new zemSettings(login);
		assertEquals("gb", zem.getCountryCode());
		setSimCountry("ae");
		LoginActivity ae = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Country "ae" changes both the port and the link that the activity writes, and the login
		// button stays enabled.
		assertEquals(6587, new zemSettings(ae).getZemPort());
		assertEquals("getco~VALOSERVICE~", new zemSettings(ae).getZemHttpLink());
		assertTrue(ae.findViewById(R.id.loginBtn).isEnabled());
	}

	@Test
	public void showPasswordToggles() {
		EditText pass = (EditText) login.findViewById(R.id.etPassword);
		pass.setText("secret");
		login.findViewById(R.id.showPass).performClick();
		// Each click swaps the input type between plain text and text with the password variation.
		assertEquals(InputType.TYPE_CLASS_TEXT, pass.getInputType());
		login.findViewById(R.id.showPass).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());
	}
}
