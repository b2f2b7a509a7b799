/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2), which no registry serves for these
 * machines: only the members that the app calls, with pjsua2's names. No audio.
 */
package org.pjsip.pjsua2;

public class AccountRegConfig {
	private String registrarUri = "";

	public void setRegistrarUri(String uri) {
		registrarUri = uri;
	}

	public String getRegistrarUri() {
		return registrarUri;
	}
}
