/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2), which no registry serves for these
 * machines: only the members that the app calls, with pjsua2's names. An account registers with
 * its registrar (through the outbound proxy when one is set) and answers one digest challenge.
 */
package org.pjsip.pjsua2;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;

public class Account {
	static final int EXPIRES = 300;
	/**
	 * Reports 408 after 8 seconds with no retransmission, whereas pjsip retransmits a REGISTER
	 * sent over UDP and times the transaction out after 32 seconds by default.
	 */
	private static final long TIMEOUT_MS = 8000;

	AccountConfig cfg;
	private String callId;
	private int cseq;
	private boolean challenged;
	private boolean answered;
	private final Timer timer = new Timer("sip-register", true);

	public void create(AccountConfig cfg) throws Exception {
		Endpoint.instance.accounts.add(this);
		modify(cfg);
	}

	public void modify(AccountConfig cfg) throws Exception {
		this.cfg = cfg;
		register(null);
	}

	public void delete() {
		Endpoint.instance.accounts.remove(this);
		if (callId != null) {
			Endpoint.instance.dialogs.remove(callId);
		}
		timer.cancel();
	}

	public void onRegState(OnRegStateParam prm) {
	}

	public void onIncomingCall(OnIncomingCallParam prm) {
	}

	/** Where requests go: the outbound proxy, else the registrar. */
	InetSocketAddress route() {
		StringVector proxies = cfg.getSipConfig().getProxies();
		return SipMessage.address(proxies.isEmpty() ? cfg.getRegConfig().getRegistrarUri() : proxies.get(0));
	}

	/** The account's SIP URI without display name. */
	String aor() {
		return SipMessage.uriOf(cfg.getIdUri());
	}

	String via() {
		return "SIP/2.0/UDP 127.0.0.1:" + Endpoint.instance.localPort() + ";rport;branch=z9hG4bK" + SipMessage.newTag();
	}

	String contact() {
		String host = "127.0.0.1";
		try {
			DatagramSocket probe = new DatagramSocket();
			probe.connect(route());
			host = probe.getLocalAddress().getHostAddress();
			probe.close();
		} catch (Exception e) {
			// keep the loopback address
		}
		return "<sip:" + SipMessage.user(cfg.getIdUri()) + "@" + host + ":" + Endpoint.instance.localPort() + ">";
	}

	/** The Authorization header for a 401 or 407 challenge, from the matching credentials. */
	String authorize(SipMessage challenge, String method, String uri) {
		String chal = challenge.header(challenge.code == 407 ? "Proxy-Authenticate" : "WWW-Authenticate");
		String realm = SipMessage.param(chal, "realm");
		String nonce = SipMessage.param(chal, "nonce");
		for (AuthCredInfo c : cfg.getSipConfig().getAuthCreds()) {
			if (c.realm.equals("*") || c.realm.equals(realm)) {
				// The answer carries no qop, nc or cnonce even when the challenge offers qop,
				// which pjsip supports.
				return "Digest username=\"" + c.username + "\", realm=\"" + realm + "\", nonce=\"" + nonce
						+ "\", uri=\"" + uri + "\", response=\""
						+ SipMessage.digest(c.username, realm, c.data, method, uri, nonce) + "\", algorithm=MD5";
			}
		}
		return null;
	}

	/**
	 * Sends one REGISTER per create or modify and never refreshes it before the 300-second expiry,
	 * whereas pjsua2 re-registers on its own.
	 */
	private synchronized void register(SipMessage challenge) {
		if (challenge == null) {
			if (callId != null) {
				Endpoint.instance.dialogs.remove(callId);
			}
			callId = SipMessage.newTag() + SipMessage.newTag();
			challenged = false;
			answered = false;
			Endpoint.instance.dialogs.put(callId, this);
			final String sent = callId;
			timer.schedule(new TimerTask() {
				public void run() {
					timeout(sent);
				}
			}, TIMEOUT_MS);
		}
		String registrar = cfg.getRegConfig().getRegistrarUri();
		SipMessage m = SipMessage.request("REGISTER", registrar)
				.set("Via", via())
				.set("From", "<" + aor() + ">;tag=" + SipMessage.newTag()).set("To", "<" + aor() + ">")
				.set("Call-ID", callId).set("CSeq", (++cseq) + " REGISTER").set("Max-Forwards", "70")
				.set("Contact", contact()).set("Expires", String.valueOf(EXPIRES));
		if (challenge != null) {
			String auth = authorize(challenge, "REGISTER", registrar);
			if (auth == null) {
				finish(challenge);
				return;
			}
			m.set(challenge.code == 407 ? "Proxy-Authorization" : "Authorization", auth);
		}
		Endpoint.instance.send(m, route());
	}

	private synchronized void timeout(String sent) {
		if (sent.equals(callId) && !answered) {
			answered = true;
			onRegState(new OnRegStateParam(pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT, "Request Timeout", 0));
		}
	}

	private synchronized void finish(SipMessage r) {
		if (!answered) {
			answered = true;
			long expires = r.code / 100 == 2 ? EXPIRES : 0;
			onRegState(new OnRegStateParam(pjsip_status_code.swigToEnum(r.code), r.reason, expires));
		}
	}

	synchronized void onResponse(SipMessage r) {
		if (r.isRequest() || r.code < 200 || answered) {
			return;
		}
		if ((r.code == 401 || r.code == 407) && !challenged) {
			challenged = true;
			register(r);
		} else {
			finish(r);
		}
	}
}
