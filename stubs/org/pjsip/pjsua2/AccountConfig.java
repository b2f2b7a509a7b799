/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2), which no registry serves for these
 * machines: only the members that the app calls, with pjsua2's names. No audio.
 */
package org.pjsip.pjsua2;

public class AccountConfig {
	private String idUri = "";
	private final AccountRegConfig regConfig = new AccountRegConfig();
	private final AccountSipConfig sipConfig = new AccountSipConfig();

	public void setIdUri(String idUri) {
		this.idUri = idUri;
	}

	public String getIdUri() {
		return idUri;
	}

	public AccountRegConfig getRegConfig() {
		return regConfig;
	}

	public AccountSipConfig getSipConfig() {
		return sipConfig;
	}
}
