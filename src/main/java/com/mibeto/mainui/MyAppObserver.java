/*
 * Callbacks through which pjsua2 registration, incoming-call, call-state and buddy-state events
 * reach the app.
 */
package com.mibeto.mainui;

import org.pjsip.pjsua2.pjsip_status_code;

interface MyAppObserver {
    public void notifyRegState(pjsip_status_code code, String reason, int expiration);
    public void notifyIncomingCall(MyCall call);
    public void notifyCallState(MyCall call);
    public void notifyBuddyState(MyBuddy buddy);
}
