/*
 * Robolectric tests that drive the main screen against an in-process OperatorServer. Each test
 * starts the server, opens the main screen with a test account through Support and waits until the
 * dial pad shows Registered. Calls are placed by clicking dial pad keys, and each CallActivity
 * intent the main screen starts is rebuilt as a real activity so its views can be checked. The
 * tests cover an outgoing call with mute, speaker, DTMF and the call log, failed and busy calls,
 * wake lock and timer cleanup, a call screen without a call, the IVR button and an incoming call.
 */
package com.mibeto;

import static com.mibeto.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.mibeto.callLog.CallLogFragment;
import com.mibeto.mainui.CallActivity;
import com.mibeto.mainui.MainActivity;

import operator.OperatorServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
	/**
	 * Each index equals its digit, so dial finds a key with c - '0'; only digits can be dialled.
	 */
	static final int[] KEYS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
	OperatorServer server;
	MainActivity main;
	ActivityController<CallActivity> screen;

	@Before
	public void setUp() throws Exception {
		server = startOperator();
		main = openMain(server, "alice", "secret");
		waitFor(() -> text(main, R.id.status_text).equals("Registered"));
	}

	@After
	public void tearDown() {
		// Stopped after every test, passed or failed.
		server.stop();
	}

	CallActivity dial(String number) throws Exception {
		for (char c : number.toCharArray()) {
			main.findViewById(KEYS[c - '0']).performClick();
		}
		main.findViewById(R.id.make_call_button).performClick();
		return callScreen();
	}

	CallActivity callScreen() throws Exception {
		// Waits until the main screen has started an activity, then takes that intent and checks
		// that it names CallActivity.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
		// Runs posted main-thread work before the call screen is built.
		shadowOf(Looper.getMainLooper()).idle();
		// The controller is kept in screen so a test can destroy the activity later.
		screen = Robolectric.buildActivity(CallActivity.class, intent).setup();
		return screen.get();
	}

	@Test
	public void outgoingCallConnectsSendsDtmfAndHangsUpIntoTheCallLog() throws Exception {
		final CallActivity call = dial("100");
		// Connected must appear before the in-call buttons are tried; mute and speaker are checked
		// on the AudioManager.
		waitFor(() -> text(call, R.id.callview_callStatus).equals("Connected"));
		assertEquals("100", text(call, R.id.callview_phoneNumber));
		assertEquals("(Unknown)", text(call, R.id.callview_callerName));
		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
		call.findViewById(R.id.call_mute_button).performClick();
		assertTrue(audio.isMicrophoneMute());
		call.findViewById(R.id.call_loudSpeaker_button).performClick();
		assertTrue(audio.isSpeakerphoneOn());

		// System.out is captured because the operator server reports a received DTMF key by
		// printing; it is restored in finally even when the wait fails.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			call.findViewById(R.id.call_dtmf_button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The key pad is looked up under the fragment tag "dialog".
			DialogFragment pad = (DialogFragment) call.getSupportFragmentManager().findFragmentByTag("dialog");
			findButton(pad.getDialog().getWindow().getDecorView(), "5").performClick();
			waitFor(() -> printed.toString().contains("operator: DTMF 5"));
		} finally {
			System.setOut(out);
		}

		call.findViewById(R.id.callview_hangup_button).performClick();
		waitFor(() -> call.isFinishing());
		// After hang-up the screen must finish, mute and speaker must be off again and the call
		// must be first in the static call log.
		assertEquals("disconnected by caller", text(call, R.id.callview_callStatus));
		assertFalse(audio.isMicrophoneMute());
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals("100", CallLogFragment.callLogs.get(0).getnumber());

		// Opening tab 0 builds the call log fragment, whose row 0 must show the same call;
		// clicking it must put the number on the dial pad and switch the title to Dialpad.
		MainActivity.tabWidget.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CallLogFragment log = (CallLogFragment) main.getSupportFragmentManager().findFragmentByTag("Fragment_1");
		ListView list = log.getListView();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("100", text(row, R.id.number));
		assertEquals("Dialed", text(row, R.id.callerStatus));
		assertEquals("0 minute ago", text(row, R.id.lastCallHours));
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("100", text(main, R.id.phonedialpad));
		assertEquals("Dialpad", MainActivity.actionBarTitle.getText().toString());
	}

	/**
	 * Depth-first search for the first Button with exactly this label; null when none matches.
	 */
	static Button findButton(View v, String label) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) v).getChildAt(i), label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void failedCallsShowTheirReason() throws Exception {
		// 999 must show Number not found and keep the screen open at first, closing it later; 486
		// must close with the disconnect text. Pressing make call with an empty pad must then
		// bring back the last number.
		final CallActivity unknown = dial("999");
		waitFor(() -> text(unknown, R.id.callview_callStatus).equals("Number not found"));
		assertFalse(unknown.isFinishing());
		waitFor(() -> unknown.isFinishing());
		final CallActivity busy = dial("486");
		waitFor(() -> busy.isFinishing());
		assertEquals("call disconnected..Please Wait", text(busy, R.id.callview_callStatus));
		main.findViewById(R.id.make_call_button).performClick();
		assertEquals("486", text(main, R.id.phonedialpad));
	}

	@Test
	public void closedCallScreenReleasesItsLockAndStopsItsTimer() throws Exception {
		final CallActivity call = dial("100");
		waitFor(() -> text(call, R.id.callview_callStatus).equals("Connected"));
		// A proximity value of 0 must take the wake lock; declining and destroying the screen must
		// release it, and the duration text must stay unchanged over 3 s of main looper time.
		call.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY),
				new float[] { 0 }).build());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		call.findViewById(R.id.decline_button).performClick();
		screen.destroy();
		assertFalse(lock.isHeld());
		String shown = text(call, R.id.callview_callDuration);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(shown, text(call, R.id.callview_callDuration));
	}

	@Test
	public void callScreenWithoutACallCloses() throws Exception {
		// With no current call and the private static lastCallInfo cleared by reflection, a new
		// call screen must finish during setup.
		MainActivity.currentCall = null;
		Field lastCallInfo = CallActivity.class.getDeclaredField("lastCallInfo");
		lastCallInfo.setAccessible(true);
		lastCallInfo.set(null, null);
		assertTrue(Robolectric.buildActivity(CallActivity.class).setup().get().isFinishing());
	}

	@Test
	public void ivrButtonCallsTheOperatorsIvrNumber() throws Exception {
		// The IVR button must dial 500 and get connected.
		main.findViewById(R.id.ivr_button).performClick();
		final CallActivity ivr = callScreen();
		assertEquals("500", text(ivr, R.id.callview_phoneNumber));
		waitFor(() -> text(ivr, R.id.callview_callStatus).equals("Connected"));
	}

	@Test
	public void incomingCallIsAcceptedAndEndedByTheOtherSide() throws Exception {
		// ring must report success for the registered account; the screen then shows Ringing… for
		// caller 200.
		assertTrue(server.ring("alice", "200", 1));
		final CallActivity call = callScreen();
		assertEquals("Ringing…", text(call, R.id.callview_callStatus));
		assertEquals("200", text(call, R.id.callview_phoneNumber));
		call.findViewById(R.id.accept_button).performClick();
		waitFor(() -> text(call, R.id.callview_callStatus).equals("Connected"));
		// After accepting, the far end ends the call, which must close the screen and clear
		// currentCall.
		waitFor(() -> call.isFinishing());
		assertEquals("disconnected by other side", text(call, R.id.callview_callStatus));
		assertNull(MainActivity.currentCall);
	}
}
