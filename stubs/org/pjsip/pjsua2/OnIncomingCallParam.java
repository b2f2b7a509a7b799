/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2), which no registry serves for these
 * machines: only the members that the app calls, with pjsua2's names. No audio.
 */
package org.pjsip.pjsua2;

public class OnIncomingCallParam {
	private final int callId;

	OnIncomingCallParam(int callId) {
		this.callId = callId;
	}

	public int getCallId() {
		return callId;
	}
}
