/*
 * Runs the in-call screen for a pjsua2 SIP call held in MainActivity.currentCall. onCreate reads
 * the call's info, shows the remote party and publishes a handler in handler_ so that call-state
 * updates can arrive as messages with what 2. updateCallState turns each state and status code
 * into status text. On CONFIRMED it starts a one-second duration ticker. On DISCONNECTED it stops
 * the ticker, resets audio, writes the database and call log, and closes the screen two seconds
 * later. The CallDuration string is shared: the ticker writes it, and the database and log writers
 * read it; meanwhile the proximity sensor drives a screen-off wake lock.
 */
package com.mibeto.mainui;

import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.mibeto.R;
import com.mibeto.callLog.PhoneContacts;
import com.mibeto.contact.FetchPhoneContacts;
import com.mibeto.contentprovider.SpCallContantProvider;
import com.mibeto.database.DatabaseHandler;
import com.mibeto.database.StoredData;
import com.mibeto.image.ImageSettings;
import com.mibeto.ui.DtmfDialogFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Acts as its own Handler callback, click listener for the call buttons and proximity sensor
 * listener, so all three event sources run through methods of this one activity.
 */
public class CallActivity extends SherlockFragmentActivity implements Handler.Callback, View.OnClickListener, SensorEventListener {
	    
	/**
	 * Set in onCreate and cleared in onDestroy and hangupCall; null means no call screen is
	 * present to take state messages.
	 */
	public static Handler handler_;
	/**
	 * Static so it outlives the activity instance; onCreate falls back to it when there is no
	 * current call, and a null value makes onCreate finish at once.
	 */
	private static CallInfo lastCallInfo;
	// SensorManager and Sensor used for proximity: detect whether is near ear
    private static SensorManager mSensorManager;
    // Determine if it is near ear
    private static Sensor mSensor;
	
	// Ui elements
    TextView  hangup_button, call_state_view,callDurationView,calleName, callephoneNumber;
    ImageButton loudspeaker, muteButton, dtmfButton, mediaSettingButton;
    ImageView calle_photo;
	private AudioManager audio;
	
	// Used for the message flow
	private final Handler handler=new Handler(this);

	// Call Duration calculation
	private String CallDuration = "00:00:00";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_call_2);
		
		audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		// Initializing the UI elements
		calleName = (TextView) findViewById(R.id.callview_callerName);
		callephoneNumber = (TextView) findViewById(R.id.callview_phoneNumber);
		callDurationView = (TextView) findViewById(R.id.callview_callDuration);
		calle_photo = (ImageView) findViewById(R.id.calle_photo);
		call_state_view = (TextView) findViewById(R.id.callview_callStatus);
		call_state_view.setText("Calling...");
		hangup_button = (TextView) findViewById(R.id.callview_hangup_button);
		hangup_button.setOnClickListener(this);
		loudspeaker = (ImageButton) findViewById(R.id.call_loudSpeaker_button);
		muteButton = (ImageButton) findViewById(R.id.call_mute_button);
		dtmfButton = (ImageButton) findViewById(R.id.call_dtmf_button);
		mediaSettingButton = (ImageButton) findViewById(R.id.call_mediaSetting_button);
		loudspeaker.setOnClickListener(this);

		dtmfButton.setOnClickListener(this);
		muteButton.setOnClickListener(this);
		mediaSettingButton.setOnClickListener(this);
		// Published before the first getInfo so later state messages reach this activity's
		// handleMessage.
		handler_ = handler;
		if (MainActivity.currentCall != null) {
			try {
				// getInfo can throw; the exception is only printed and lastCallInfo keeps whatever
				// it held before.
				lastCallInfo = MainActivity.currentCall.getInfo();
				updateCallState(lastCallInfo);
			} catch (Exception e) {
				System.out.println(e);
			}
		} else if (lastCallInfo != null) {
			// With no current call, the state from the previous call is shown.
			updateCallState(lastCallInfo);
		}
		/** Get the information of the remote contact; with no call known there is none to show */
		if (lastCallInfo == null)
			finish();
		else
		 UpdateUI(lastCallInfo);
		// Proximity sensor initializing the sensor instance
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
     	mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
      	// Proximity sensor initializing the wakelock
	 	try {
			// Looked up by reflection so the build does not depend on the constant being public;
			// if the lookup throws, proximityWakeLockLevel keeps its default of 32 and the wake
			// lock is created with that level.
			proximityWakeLockLevel = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
		} catch (Throwable ignored) {
		}
	 	powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// The tag is the activity's local class name; the lock is only acquired and released from
		// onSensorChanged and onDestroy.
		wakeLock = powerManager.newWakeLock(proximityWakeLockLevel, getLocalClassName());
		// register to proximity sensor
		registerSensor();
	}
	
	// Proximity wake lock, the level falls back to 32 if it can't be looked up
	 private int proximityWakeLockLevel = 32;
     private PowerManager.WakeLock wakeLock;
     private static PowerManager powerManager;
       
     /**
      * Stops listening to the proximity sensor
      */
     public void unregisterSensor(){
         mSensorManager.unregisterListener(this);
     }
     /**
      * Starts listening to the proximity sensor while a call is known
      */
     public void registerSensor(){
         // With no known call the listener is not registered, which matches onCreate finishing in
         // that case.
         if (lastCallInfo != null) {
             mSensorManager.registerListener(this, mSensor,
                     SensorManager.SENSOR_DELAY_NORMAL);
         }
     }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler_ = null;
		unregisterSensor();
		// the duration ticks and the proximity lock end with the screen
		timerHandler.removeCallbacks(durationTick);
		// Checked first because releasing a reference-counted wake lock that is not held throws.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
	
	public void acceptCall(View view) {
		// Answers with 200 OK and then hides the pressed view so the call cannot be answered twice
		// from it.
		CallOpParam prm = new CallOpParam();
		prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
		try {
			MainActivity.currentCall.answer(prm);
		} catch (Exception e) {
			System.out.println(e);
		}
		view.setVisibility(View.GONE);
	}

	public void hangupCall(View view) {
		// handler_ is cleared before the decline so later state messages no longer reach this
		// finishing activity; the hangup uses 603 Decline.
		handler_ = null;
		finish();
		if (MainActivity.currentCall != null) {
			CallOpParam prm = new CallOpParam();
			prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
			try {
				MainActivity.currentCall.hangup(prm);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only what 2 is handled, and its obj must be a CallInfo; other messages return false so
		// the Handler falls back to its own handling.
		switch (msg.what) {
		case 2:
			lastCallInfo = (CallInfo) msg.obj;
			updateCallState(lastCallInfo);
			return true;
		}
		return false;
	}

	

	/**
	 * Example: EARLY with 183 shows the calling text and writes a database row, EARLY with 180
	 * shows ringing, and EARLY with any other code leaves the text empty.
	 */
	private void updateCallState(CallInfo ci) {

		String call_state = "";
      
		// Check state of call
		if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
			if (ci.getLastStatusCode() == pjsip_status_code.PJSIP_SC_PROGRESS) {
				call_state = getString(R.string.call_in_calling_state);
				updateCallInfoIntoDatabase(ci);
			} else if (ci.getLastStatusCode() == pjsip_status_code.PJSIP_SC_RINGING)
				call_state = getString(R.string.call_ringing_state);

		} else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
			call_state = getString(R.string.call_in_connecting_state);

		} else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {

				call_state = getString(R.string.call_in_confirmed_state);
			
			// The first tick runs one second after CONFIRMED; each tick then reposts itself every
			// second until it is removed.
			timerHandler.postDelayed(durationTick, 1000);
			

		} else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {

			// The last status code picks the disconnect text: 603 means this side declined, 200
			// means the other side ended a connected call, and 404, 500 and 402 have their own
			// messages.
			if (ci.getLastStatusCode() == pjsip_status_code.PJSIP_SC_DECLINE) {

				call_state = getString(R.string.call_disconnected_by_caller);

			} else if (ci.getLastStatusCode() == pjsip_status_code.PJSIP_SC_OK) {

				call_state = getString(R.string.call_disconnected_by_other_side);
				
			} else if(ci.getLastStatusCode() == pjsip_status_code.PJSIP_SC_NOT_FOUND){
				call_state = getString(R.string.not_found);
			} else if(ci.getLastStatusCode() == pjsip_status_code.PJSIP_SC_INTERNAL_SERVER_ERROR){
				call_state = "internal server error";
			}else if(ci.getLastStatusCode() == pjsip_status_code.PJSIP_SC_PAYMENT_REQUIRED){
				call_state = "Payment Required";
			} else {
				call_state = "call disconnected..Please Wait";
			}

			/** update the call status */
			call_state_view.setText(call_state);	
			
			// Stopping the ticker first freezes CallDuration, so the database row and call log
			// below both get the final duration.
			timerHandler.removeCallbacks(durationTick);
				
			// Disable the loudspeaker if it's enabled
			disableSpeakerPhone();
			
			// Updating Call State Into Database
			updateCallInfoIntoDatabase(ci);
			
			// Updating call log in to Call Log screen
			updateCallLog(ci);
			
			// disable mute button
			disableMuteButton();

				// disable hangup button
				hangup_button.setOnClickListener(null);
				
			// The disconnected text stays on screen for two seconds before finish(), without
			// holding up the thread that delivers handleMessage.
			timerHandler.postDelayed(new Runnable() {
				public void run() {
					// The delayed finish leaves the disconnect text on screen without blocking the
					// handler's thread.
					finish();
				}
			}, 2000);
		}
		// Update the call information on the call display screen
		call_state_view.setText(call_state);
	}

	
	
	/**
	 * Updating call log in to Call Log screen
	 */
	private void updateCallLog(CallInfo lastcall) {

		// Duration is read before CallDuration is reset to zero, so this log keeps the finished
		// call's length.
		String phonenumber = formatPhoneNumber(lastcall.getRemoteUri());
		String Duration = CallDuration;
		CallDuration = "00:00:00";
		StoredData newLog = new StoredData();
		
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		// updateCallInfoIntoDatabase runs just before this in the disconnect branch, so the last
		// row ID belongs to the row it has just added.
		int id = db.getLastRowID();
		db.close();
		newLog.setID(id);
		newLog.setnumber(phonenumber);
		String phnContactName = new PhoneContacts(getApplicationContext(),phonenumber).getName();
		String appContactName = new SpCallContantProvider().getContactName(this,phonenumber);
		// Name priority is phone contact, then app contact, then the bare number.
		if (phnContactName != null) {
         newLog.setName(phnContactName);
         } else if (appContactName != null) {
         newLog.setName(appContactName);
         } else
         newLog.setName(phonenumber);
		newLog.setdate(getTimeDate());
		newLog.setduration(Duration);
		newLog.setcallerStatus("Dialed");
	    
	    Bitmap phnImg =new FetchPhoneContacts(getApplicationContext()).getContactsPhoto(phonenumber);
	    String appImgPath = new SpCallContantProvider().getContactPhoto(this,phonenumber);
		// A non-null app photo path wins even when empty; an empty path sets no bitmap, and the
		// phone photo is used only when the path is null. Either photo is scaled to ImageSettings'
		// width and height.
		if (appImgPath != null) {
			if (!appImgPath.equals("")) {
				Bitmap btmp = ImageSettings.imageDecodeFile(new File(appImgPath));
				btmp =Bitmap.createScaledBitmap(btmp, ImageSettings.btmpWidth, ImageSettings.btmpHeight, false);
				newLog.setBitmap(btmp);
			}
		} else {
		if(phnImg != null){
			Bitmap btmp =Bitmap.createScaledBitmap(phnImg, ImageSettings.btmpWidth, ImageSettings.btmpHeight, false);
			newLog.setBitmap(btmp);
		}
		}
		
	    MainActivity mn = new MainActivity();
		// Hands the finished entry to MainActivity's updatecallLog through a new instance.
		mn.updatecallLog(newLog);
	}

	/**
	 * Update the user interface or Call state UI
	 */
	private void UpdateUI(CallInfo lastCall) {
		String calle_callerName = "";
		Bitmap btmp = null;
		// The number comes from formatPhoneNumber, and the name uses the same priority as the call
		// log but falls back to "(Unknown)" instead of the number.
		String calle_phonenumber = formatPhoneNumber(lastCall.getRemoteUri());
		String phnContactName = new PhoneContacts(this,calle_phonenumber).getName();
		String appContactName =new SpCallContantProvider().getContactName(this,calle_phonenumber);
		callephoneNumber.setText(calle_phonenumber);
		/** Get the contact name from the phone contacts or the app contacts if it exists */
		if (phnContactName != null) {
			calle_callerName = phnContactName;
			calleName.setText(calle_callerName);
         } else if (appContactName != null) {
        	 calle_callerName = appContactName;
        	 calleName.setText(calle_callerName);
         } else {
        	 calle_callerName = "(Unknown)";
        	 calleName.setText(calle_callerName);
         }
		
		/** Get Contact photo */
		Bitmap phnImg = null;
		// Ice Cream Sandwich and later ask for the large contact photo, and older releases get the
		// regular one.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		phnImg =new FetchPhoneContacts(getApplicationContext()).getLargeContactsPhoto(calle_phonenumber);
		else
			phnImg =new FetchPhoneContacts(getApplicationContext()).getContactsPhoto(calle_phonenumber);
	    String appImgPath = new SpCallContantProvider().getContactPhoto(this,calle_phonenumber);
	
		// The app photo is shown unrounded and the phone photo with a 500 corner radius; an empty
		// app path leaves the view unchanged, and only when both are missing is the empty-image
		// icon shown.
		if (appImgPath != null) {
			if (!appImgPath.equals("")) {
				btmp = ImageSettings.imageDecodeFile(new File(appImgPath));
				calle_photo.setImageBitmap(btmp);
			}
		} else if (phnImg != null) {
			btmp = phnImg;
			 calle_photo.setImageBitmap(ImageSettings.getRoundCornerBitmap(btmp, 500.0F));
		} else 
			 calle_photo.setImageResource(R.drawable.empty_image_icon);
	}

	/**
	 * Updating Call State Into Database
	 */
	public void updateCallInfoIntoDatabase(CallInfo ci) {

		String phonenumber = formatPhoneNumber(ci.getRemoteUri());
		String Duration = CallDuration;
		
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		// Each call inserts a new row with the call ID string, number, "Dialed", the current
		// CallDuration and a timestamp; on the early-progress path the duration is whatever
		// CallDuration holds then.
		db.addContactsData(new StoredData(ci.getCallIdString(), phonenumber,"Dialed", Duration, getTimeDate()));
		db.close();
	}
	
	
	/**
	 * Parse the remote number formatted like "sip:xxxx@xxx.xx.x.x"
	 * 
	 * @param phonenumber the remote uri
	 * @return the formatted number
	 */
	private String formatPhoneNumber(String phonenumber) {
		Pattern sipUriSpliter = Pattern.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?"); //parsing remote uri information
		Matcher matcher = sipUriSpliter.matcher(phonenumber);
		if (matcher.matches()) {
			if (!TextUtils.isEmpty(matcher.group(2))) {
				phonenumber = matcher.group(2);
			} else if (!TextUtils.isEmpty(matcher.group(1))) {
				phonenumber = matcher.group(1);
			}
		}
		return phonenumber;
	}

	/**
	 * get date and time
	 */
	public String getTimeDate() {
		Calendar cal1 = Calendar.getInstance();
		// Day comes before month, on a 12-hour clock with an AM/PM marker, in the device's default
		// time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd/MM/yyyy hh:mm a");
		return dateFormat.format(cal1.getTime());
	}

	private String ConvertSecondToHHMMString(int seconds) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		df.setTimeZone(tz);
		// Formats the seconds as a time after the epoch in UTC, so 3725 gives 01:02:05; 86400 or
		// more wraps back past 00:00:00.
		return df.format(new Date(seconds * 1000L));
	}
	
	/**
	 * Seconds counted by durationTick.
	 */
	private int time_counter = 0;
	private Handler timerHandler = new Handler();
	private Runnable durationTick = new Runnable() {

		@Override
		public void run() {

			time_counter++;
			// CallDuration gets the same text as the view, so the database and log writers read
			// the shown duration.
			CallDuration =ConvertSecondToHHMMString(time_counter);
			callDurationView.setText(ConvertSecondToHHMMString(time_counter));

			timerHandler.postDelayed(this, 1000);
		}
	};

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys adjust the voice-call stream and show the system volume UI; any other key
		// returns false so default key handling still runs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			 audio.adjustStreamVolume(
	                   AudioManager.STREAM_VOICE_CALL,
	                   AudioManager.ADJUST_RAISE,
	                   AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			 audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                     AudioManager.ADJUST_LOWER,
                     AudioManager.FLAG_SHOW_UI);
			return true;
		default:
			return false;
		}
		}


	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		// Declining does not close the screen; the DISCONNECTED state that follows shows its text
		// and finishes two seconds later.
		case R.id.callview_hangup_button:
			if (MainActivity.currentCall != null) {
				CallOpParam prm = new CallOpParam();
				prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
				try {
					MainActivity.currentCall.hangup(prm);
					call_state_view.setText("Call Declined..Please Wait");
				} catch (Exception e) {
					System.out.println(e);
				}
			}
			break;
		case R.id.call_mute_button:
			enableMuteButton();
			break;
		case R.id.call_dtmf_button:
			if(MainActivity.currentCall != null){
				// The DTMF dialog is built for the current call's ID; with no current call the
				// button does nothing.
				int callId = MainActivity.currentCall.getId();
				showDialpad(callId);
			}
			break;
		case R.id.call_loudSpeaker_button:
			enableSpeakerPhone();
			break;
		}
	}

	/**
	 * The mute state this screen has set, tracked here rather than read back from AudioManager.
	 */
	private boolean enableMute = false;

	private void enableMuteButton() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Each press toggles: the first mutes the microphone and swaps the icon, and the next goes
		// through disableMuteButton.
		if (!enableMute) {
			audioManager.setMicrophoneMute(true);
			muteButton.setBackgroundResource(R.drawable.ic_prefs_media_not);
			enableMute = true;
		} else {
			disableMuteButton();
		}
	}

	private void disableMuteButton() {
		// Does nothing unless this screen muted the microphone; the disconnect path calls it to
		// unmute.
		if (enableMute) {
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			audioManager.setMicrophoneMute(false);
			enableMute = false;
			muteButton.setBackgroundResource(R.drawable.ic_prefs_media);
		}
	}

	/**
	 * Static so DTMF input can send digits without an activity instance; any exception, including
	 * one with no current call, is only printed.
	 */
	public static void sendDTMF(String digits) {
		try {
			System.out.println("sending DTMF--"+MainActivity.currentCall.getId());
			MainActivity.currentCall.dialDtmf(digits);
			System.out.println("sending DTMF"+digits);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showDialpad(int callId) {
		DtmfDialogFragment newFragment = DtmfDialogFragment.newInstance(callId);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}
	
	
	private boolean isSpeakerOn = false;
	private void enableSpeakerPhone() {
		AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// The mode is set to in-call on every press, and isSpeakerOn decides whether this press
		// turns the speaker on or off.
		audioManager.setMode(AudioManager.MODE_IN_CALL);

		if (!isSpeakerOn) {
			loudspeaker.setBackgroundResource(R.drawable.ic_dial_loudspeaker_light);
			audioManager.setSpeakerphoneOn(true);
			isSpeakerOn = true;
		} else {
			loudspeaker.setBackgroundResource(R.drawable.ic_dial_loudspeaker);
			audioManager.setSpeakerphoneOn(false);
			isSpeakerOn = false;
		}
	}
	
	private void disableSpeakerPhone() {
		loudspeaker.setImageResource(R.drawable.ic_dial_loudspeaker);
		// The loudspeaker button stays disabled for the rest of this screen; the speaker itself is
		// turned off only if AudioManager reports it on.
		loudspeaker.setEnabled(false);
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();

		if (isSpeakerphoneOn) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setSpeakerphoneOn(false);
			isSpeakerOn = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

        // values[0] is the proximity distance.
        System.out.println("Distance of face" + event.values[0]);

        /** if last call info is not active then unregister to sensors */
        if (lastCallInfo == null) {
            // With no known call the listener removes itself.
            unregisterSensor();
        /** distance 0: something is close, let the proximity wake lock turn the screen off */
        } else if (event.values[0] == 0) {

            // Acquired only when not held, so repeated near readings cannot stack acquisitions
            // that a single far reading could not undo.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        /** distance not 0: release the wake lock so the screen comes back */
        } else if (wakeLock.isHeld()) {
            // A far reading releases the lock so the screen turns back on.
            wakeLock.release();
        }
    }


	
}
