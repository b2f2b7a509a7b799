/*
 * Reports every state change of this call to MyApp.observer.
 */
package com.mibeto.mainui;

import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.OnCallStateParam;

public class MyCall extends Call {
	MyCall(MyAccount acc, int call_id) {
		super(acc, call_id);
	}

	@Override
	public void onCallState(OnCallStateParam prm) {
		MyApp.observer.notifyCallState(this);
	}
}
