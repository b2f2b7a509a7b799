/*
 * Forwards registration and incoming-call events from the SIP library to MyApp.observer, wrapping
 * each incoming call id in a MyCall bound to this account.
 */
package com.mibeto.mainui;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;

class MyAccount extends Account {
	/**
	 * Replaced by MainActivity when the account is reconfigured.
	 */
	AccountConfig cfg;

	MyAccount(AccountConfig config) {
		cfg = config;
	}

	@Override
	public void onRegState(OnRegStateParam prm) {
		MyApp.observer.notifyRegState(prm.getCode(), prm.getReason(), (int) prm.getExpiration());
	}

	@Override
	public void onIncomingCall(OnIncomingCallParam prm) {
		MyApp.observer.notifyIncomingCall(new MyCall(this, prm.getCallId()));
	}
}
