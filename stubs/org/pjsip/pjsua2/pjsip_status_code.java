/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2), which no registry serves for these
 * machines: only the members that the app calls, with pjsua2's names. No audio.
 */
package org.pjsip.pjsua2;

public enum pjsip_status_code {
	PJSIP_SC_TRYING(100), PJSIP_SC_RINGING(180), PJSIP_SC_PROGRESS(183), PJSIP_SC_OK(200),
	PJSIP_SC_BAD_REQUEST(400), PJSIP_SC_UNAUTHORIZED(401), PJSIP_SC_PAYMENT_REQUIRED(402),
	PJSIP_SC_FORBIDDEN(403), PJSIP_SC_NOT_FOUND(404), PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED(407),
	PJSIP_SC_REQUEST_TIMEOUT(408), PJSIP_SC_TEMPORARILY_UNAVAILABLE(480), PJSIP_SC_BUSY_HERE(486),
	PJSIP_SC_REQUEST_TERMINATED(487), PJSIP_SC_INTERNAL_SERVER_ERROR(500),
	PJSIP_SC_SERVICE_UNAVAILABLE(503), PJSIP_SC_BUSY_EVERYWHERE(600), PJSIP_SC_DECLINE(603);

	private final int code;

	pjsip_status_code(int code) {
		this.code = code;
	}

	public int swigValue() {
		return code;
	}

	/** The enum of a code; a code not listed gives the first one of its class (4xx: 400). */
	public static pjsip_status_code swigToEnum(int code) {
		for (pjsip_status_code c : values()) {
			if (c.code == code) {
				return c;
			}
		}
		// pjsua2's swigToEnum throws on an unlisted code; here, for example, 302 gives 400, since
		// 300 is not listed.
		return code < 200 ? PJSIP_SC_TRYING : swigToEnum(code / 100 * 100 == code ? 400 : code / 100 * 100);
	}
}
