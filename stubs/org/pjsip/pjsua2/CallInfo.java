/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2), which no registry serves for these
 * machines: only the members that the app calls, with pjsua2's names. No audio.
 */
package org.pjsip.pjsua2;

public class CallInfo {
	private final pjsip_inv_state state;
	private final pjsip_status_code lastStatusCode;
	private final String remoteUri;
	private final String callIdString;

	CallInfo(pjsip_inv_state state, pjsip_status_code lastStatusCode, String remoteUri,
			String callIdString) {
		this.state = state;
		this.lastStatusCode = lastStatusCode;
		this.remoteUri = remoteUri;
		this.callIdString = callIdString;
	}

	public pjsip_inv_state getState() {
		return state;
	}

	public pjsip_status_code getLastStatusCode() {
		return lastStatusCode;
	}

	public String getRemoteUri() {
		return remoteUri;
	}

	public String getCallIdString() {
		return callIdString;
	}
}
