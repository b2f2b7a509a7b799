package com.mibeto;

import static com.mibeto.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.mibeto.database.DatabaseHandler;
import com.mibeto.database.XmlData;
import com.mibeto.mainui.LoginActivity;
import com.mibeto.mainui.MainActivity;

import operator.OperatorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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
		return d == null ? null : text(d.getWindow().getDecorView(), R.id.tvalert);
	}

	@Test
	public void loginStoresTheConfigAndOpensTheMainScreen() throws Exception {
		fill("7700", "alice", "secret");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		XmlData config = new DatabaseHandler(login).getXmlDataforAccount().get(0);
		assertEquals("Welcome to the dialer", config.getHeader());
		assertEquals("127.0.0.1:" + server.sipPort(), config.getSipIp());
		assertEquals("500", config.getIVR());
	}

	@Test
	public void unknownOperatorCodeIsReported() throws Exception {
		fill("1234", "alice", "secret");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> "Incorrect Operator Code".equals(alertText()));
		assertFalse(login.isFinishing());
	}
}
