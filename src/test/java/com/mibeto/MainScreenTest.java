package com.mibeto;

import static com.mibeto.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mibeto.callLog.CallLogFragment;
import com.mibeto.database.zemSettings;
import com.mibeto.mainui.MainActivity;
import com.mibeto.ui.DialerFragment;

import operator.OperatorServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	OperatorServer server;

	@Before
	public void setUp() throws Exception {
		server = startOperator();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	Fragment tab(MainActivity main, int index) {
		// Tags count from one, so index 1 is "Fragment_2"; a tab whose fragment was never added
		// gives null.
		return main.getSupportFragmentManager().findFragmentByTag("Fragment_" + (index + 1));
	}

	@Test
	public void opensOnTheDialPadWithHeaderBalanceAndRegistration() throws Exception {
		final MainActivity main = openMain(server, "alice", "secret");
		assertTrue(tab(main, 1) instanceof DialerFragment);
		assertTrue(tab(main, 1).isVisible());
		// The call log tab's fragment does not exist until that tab is selected.
		assertNull(tab(main, 0));
		assertEquals("Dialpad", MainActivity.actionBarTitle.getText().toString());
		assertEquals("Welcome to the dialer", text(main, R.id.header));
		assertEquals("Calls over the internet", text(main, R.id.footer));
		waitFor(() -> text(main, R.id.balance_text).equals("Balance: 12.50"));
		waitFor(() -> text(main, R.id.status_text).equals("Registered"));
		assertEquals(Color.GREEN, ((TextView) main.findViewById(R.id.status_text)).getCurrentTextColor());
		// tabs[1] receives the tab widget's top edge in screen coordinates.
		int[] tabs = new int[2];
		MainActivity.tabWidget.getLocationOnScreen(tabs);
		for (int id : new int[] { R.id.button1, R.id.buttonpound, R.id.ivr_button, R.id.make_call_button, R.id.footer }) {
			View v = main.findViewById(id);
			Rect shown = new Rect();
			assertTrue(v.getGlobalVisibleRect(shown));
			// Equal heights mean the view is not clipped, and a bottom at or above the tabs means
			// no part of it lies under the tab widget.
			assertEquals(v.getHeight(), shown.height());
			assertTrue(shown.bottom <= tabs[1]);
		}
	}

	@Test
	public void wrongPasswordTurnsTheStatusRedAndGivesNoBalance() throws Exception {
		final MainActivity main = openMain(server, "alice", "wrong");
		waitFor(() -> text(main, R.id.status_text).startsWith("Registration failed: 403"));
		assertEquals(Color.RED, ((TextView) main.findViewById(R.id.status_text)).getCurrentTextColor());
		waitFor(() -> text(main, R.id.balance_text).equals("Balance: "));
	}

	@Test
	public void balanceRequestCopesWithAnUnknownServerAndADetachedDialPad() throws Exception {
		final MainActivity main = openMain(server, "alice", "secret");
		waitFor(() -> text(main, R.id.balance_text).equals("Balance: 12.50"));
		final zemSettings zem = new zemSettings(main);
		zem.setSBB("");
		zem.setZemIP("operator.invalid");
		zem.save();
		DialerFragment dialer = (DialerFragment) tab(main, 1);
		// Message 6 is seen here only by its effect: the balance text, and later the stored SBB,
		// follow it; the unknown server must leave "Balance: " rather than the old 12.50.
		dialer.handler.sendEmptyMessage(6);
		waitFor(() -> text(main, R.id.balance_text).equals("Balance: "));

		pointAt(server);
		// With the dialer removed, its handler still runs the request; it must not fail on the
		// detached fragment's views and must still store the answer, 12.50, in the settings.
		main.getSupportFragmentManager().beginTransaction().remove(dialer).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		dialer.handler.sendEmptyMessage(6);
		waitFor(() -> new zemSettings(main).getSBB().equals("12.50"));
	}

	@Test
	public void tabsShowTheirFragmentAndTitle() throws Exception {
		MainActivity main = openMain(server, "alice", "secret");
		MainActivity.tabWidget.getChildAt(0).performClick();
		// Switching tabs hides the dialer rather than removing it, and mSelectedTab follows the
		// clicked tab.
		waitFor(() -> tab(main, 0).isVisible() && tab(main, 1).isHidden());
		assertTrue(tab(main, 0) instanceof CallLogFragment);
		assertEquals("Call Log", MainActivity.actionBarTitle.getText().toString());
		assertEquals(0, MainActivity.tabWidget.mSelectedTab);
	}

	@Test
	public void settingsWithAnUnknownOperatorCodeMarkTheHeader() throws Exception {
		final MainActivity main = openMain(server, "alice", "secret");
		MainActivity.tabWidget.getChildAt(3).performClick();
		waitFor(() -> tab(main, 3).isVisible());
		// Index 3 holds the settings form, prefilled with the code used at login.
		EditText opcode = (EditText) tab(main, 3).getView().findViewById(R.id.etOppCode);
		assertEquals("7700", opcode.getText().toString());
		opcode.setText("9999");
		tab(main, 3).getView().findViewById(R.id.loginBtn).performClick();
		// An unknown code marks the header and sends the screen back to the dialer tab, index 1.
		waitFor(() -> text(main, R.id.header).equals("INCORRECT OPERATOR CODE"));
		assertTrue(tab(main, 1).isVisible());
		assertEquals(1, MainActivity.tabWidget.mSelectedTab);
	}

	@Test
	public void dialPadKeysEditTheNumberWithFeedback() throws Exception {
		MainActivity main = openMain(server, "alice", "secret");
		main.findViewById(R.id.button1).performClick();
		main.findViewById(R.id.buttonpound).performClick();
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// Long-pressing 0 enters "+"; a click on delete drops the last character, and a long press
		// clears the field.
		main.findViewById(R.id.button0).performLongClick();
		assertEquals("1#+", text(main, R.id.phonedialpad));
		main.findViewById(R.id.deletePhonepadDigit).performClick();
		assertEquals("1#", text(main, R.id.phonedialpad));
		main.findViewById(R.id.deletePhonepadDigit).performLongClick();
		assertEquals("", text(main, R.id.phonedialpad));
	}

	@Test
	public void uncaughtExceptionsLeaveAReport() throws Exception {
		// A no-op default is set first so that, should the handler the app installs pass the
		// exception on, nothing ends the test; the call below reaches whatever handler is in place
		// after openMain.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
		openMain(server, "alice", "secret");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom", new RuntimeException("cause")));
		File[] reports = new File(Environment.getExternalStorageDirectory(), "Lulo Dubai logcat").listFiles();
		// Exactly one report file is expected, holding both the message and its cause's message.
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()));
		assertTrue(report.contains("boom") && report.contains("cause"));
	}
}
