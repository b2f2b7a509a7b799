/*
 * Plays a DTMF key tone and a short vibration for dial pad keys; resume creates the tone
 * generator, pause releases it, and tones play only between the two.
 */
package com.mibeto.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Key tone and short vibration for the dial pad. giveFeedback takes 0-9 for the digits,
 * 10 for '#' and 11 for '*'.
 */
public class DialingFeedback {
	private static final int TONE_LENGTH_MS = 150;
	private static final int VIBRATE_MS = 30;

	private final Activity activity;
	private final boolean inCall;
	private ToneGenerator toneGenerator;
	private final Vibrator vibrator;

	public DialingFeedback(Activity activity, boolean inCall) {
		this.activity = activity;
		this.inCall = inCall;
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void resume() {
		if (toneGenerator == null) {
			// During a call the tone goes to the voice call stream, otherwise to the DTMF stream;
			// 80 is the volume out of 100.
			int stream = inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_DTMF;
			try {
				toneGenerator = new ToneGenerator(stream, 80);
			} catch (RuntimeException e) {
				// no tone generator on this device: keys stay silent
				toneGenerator = null;
			}
		}
	}

	public void pause() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	public void hapticFeedback() {
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_MS);
		}
	}

	public void giveFeedback(int key) {
		int tone;
		if (key >= 0 && key <= 9) {
			// The DTMF tone constants for 0 to 9 are consecutive, so key 5 gives TONE_DTMF_5.
			tone = ToneGenerator.TONE_DTMF_0 + key;
		} else if (key == 10) {
			tone = ToneGenerator.TONE_DTMF_P;
		} else if (key == 11) {
			tone = ToneGenerator.TONE_DTMF_S;
		} else {
			// Any other key gives neither tone nor vibration.
			return;
		}
		// After pause, or when no generator could be made, only the vibration happens.
		if (toneGenerator != null) {
			toneGenerator.startTone(tone, TONE_LENGTH_MS);
		}
		hapticFeedback();
	}
}
