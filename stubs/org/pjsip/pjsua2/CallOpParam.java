/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2), which no registry serves for these
 * machines: only the members that the app calls, with pjsua2's names. No audio.
 */
package org.pjsip.pjsua2;

public class CallOpParam {
	private pjsip_status_code statusCode;

	public CallOpParam() {
	}

	/**
	 * The flag is ignored here; pjsua2 fills in default call settings when it is true.
	 */
	public CallOpParam(boolean useDefaultCallSetting) {
	}

	public void setStatusCode(pjsip_status_code statusCode) {
		this.statusCode = statusCode;
	}

	public pjsip_status_code getStatusCode() {
		return statusCode;
	}
}
