/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2), which no registry serves for these
 * machines: only the members that the app calls, with pjsua2's names. A call is one INVITE
 * dialog, outgoing (makeCall) or incoming (an INVITE that the endpoint handed to the account).
 * No audio: the SDP (SipMessage.SDP) offers a stream that nothing plays.
 */
package org.pjsip.pjsua2;

import java.net.InetSocketAddress;

public class Call {
	private final Account account;
	private final int id;
	private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
	private pjsip_status_code lastStatusCode;
	private String callId = "";
	private String remoteUri = "";
	/** From and To of the requests this side sends in the dialog. */
	private String local, remote;
	private String target;
	private InetSocketAddress peer;
	/** The INVITE: the one sent, or the one received. */
	private SipMessage invite;
	private final boolean incomingCall;
	private boolean answered, challenged;
	private int cseq = 1;

	public Call(Account acc, int callId) {
		account = acc;
		SipMessage inv = callId < 0 ? null : Endpoint.instance.incoming.remove(callId);
		id = inv == null ? Endpoint.instance.newCallId() : callId;
		incomingCall = inv != null;
		if (incomingCall) {
			invite = inv;
			this.callId = inv.header("Call-ID");
			remoteUri = SipMessage.withoutParams(inv.header("From"));
			remote = inv.header("From");
			local = SipMessage.withoutParams(inv.header("To")) + ";tag=" + SipMessage.newTag();
			target = SipMessage.uriOf(inv.header("Contact"));
			peer = inv.source;
			cseq = 1000;
			state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
			Endpoint.instance.dialogs.put(this.callId, this);
		}
	}

	public int getId() {
		return id;
	}

	public synchronized CallInfo getInfo() {
		return new CallInfo(state, lastStatusCode, remoteUri, callId);
	}

	public void onCallState(OnCallStateParam prm) {
	}

	public synchronized void makeCall(String dst, CallOpParam prm) throws Exception {
		callId = SipMessage.newTag() + SipMessage.newTag();
		remoteUri = dst;
		target = dst;
		local = "<" + account.aor() + ">;tag=" + SipMessage.newTag();
		remote = "<" + dst + ">";
		peer = account.route();
		Endpoint.instance.dialogs.put(callId, this);
		sendInvite(null);
		setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING, null);
	}

	public synchronized void answer(CallOpParam prm) throws Exception {
		if (!incomingCall || answered) {
			throw new Exception("answer: no incoming call to answer");
		}
		int code = prm.getStatusCode().swigValue();
		SipMessage r = respond(invite, code, prm.getStatusCode().name());
		if (code >= 200 && code < 300) {
			answered = true;
			r.set("Contact", account.contact()).set("Content-Type", "application/sdp").body = SipMessage.SDP;
			Endpoint.instance.send(r, peer);
			setState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, prm.getStatusCode());
		} else if (code < 200) {
			Endpoint.instance.send(r, peer);
			setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, prm.getStatusCode());
		} else {
			hangup(prm);
		}
	}

	public synchronized void hangup(CallOpParam prm) throws Exception {
		if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED
				|| state == pjsip_inv_state.PJSIP_INV_STATE_NULL) {
			return;
		}
		pjsip_status_code code = prm.getStatusCode() == null ? pjsip_status_code.PJSIP_SC_DECLINE
				: prm.getStatusCode();
		if (incomingCall && !answered) {
			Endpoint.instance.send(respond(invite, code.swigValue(), code.name()), peer);
		} else if (!incomingCall && !answered) {
			SipMessage cancel = SipMessage.request("CANCEL", invite.uri);
			for (String h : new String[] { "Via", "From", "To", "Call-ID", "Max-Forwards" }) {
				cancel.set(h, invite.header(h));
			}
			cancel.set("CSeq", invite.cseq() + " CANCEL");
			Endpoint.instance.send(cancel, peer);
		} else {
			Endpoint.instance.send(inDialog("BYE"), peer);
		}
		setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
	}

	/**
	 * Sends each digit as a SIP INFO request with an application/dtmf-relay body, whereas pjsua2's
	 * dialDtmf sends RFC 2833 telephone events in the media stream.
	 */
	public synchronized void dialDtmf(String digits) throws Exception {
		if (state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			throw new Exception("dialDtmf: call not confirmed");
		}
		for (char d : digits.toCharArray()) {
			SipMessage info = inDialog("INFO").set("Content-Type", "application/dtmf-relay");
			info.body = "Signal=" + d + "\r\nDuration=160\r\n";
			Endpoint.instance.send(info, peer);
		}
	}

	private SipMessage inDialog(String method) {
		return SipMessage.request(method, target).set("Via", account.via()).set("From", local)
				.set("To", remote).set("Call-ID", callId).set("CSeq", (++cseq) + " " + method)
				.set("Max-Forwards", "70");
	}

	private SipMessage respond(SipMessage req, int code, String reason) {
		SipMessage r = SipMessage.response(req, code, reason.replaceFirst("^PJSIP_SC_", "").replace('_', ' '));
		if (req == invite && incomingCall) {
			r.set("To", local);
		}
		return r;
	}

	private void sendInvite(SipMessage challenge) {
		SipMessage m = SipMessage.request("INVITE", target).set("Via", account.via()).set("From", local)
				.set("To", remote).set("Call-ID", callId).set("CSeq", cseq + " INVITE")
				.set("Max-Forwards", "70").set("Contact", account.contact())
				.set("Content-Type", "application/sdp");
		m.body = SipMessage.SDP;
		if (challenge != null) {
			m.set(challenge.code == 407 ? "Proxy-Authorization" : "Authorization",
					account.authorize(challenge, "INVITE", target));
		}
		invite = m;
		Endpoint.instance.send(m, peer);
	}

	private void ack(SipMessage response) {
		SipMessage ack = SipMessage.request("ACK", target).set("Via", invite.header("Via"))
				.set("From", local).set("To", response.header("To")).set("Call-ID", callId)
				.set("CSeq", response.cseq() + " ACK").set("Max-Forwards", "70");
		Endpoint.instance.send(ack, peer);
	}

	private void setState(pjsip_inv_state s, pjsip_status_code code) {
		if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			return;
		}
		state = s;
		if (code != null) {
			lastStatusCode = code;
		}
		if (s == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			Endpoint.instance.dialogs.remove(callId);
		}
		onCallState(new OnCallStateParam());
	}

	synchronized void onMessage(SipMessage m) {
		if (m.isRequest()) {
			onRequest(m);
		} else if (m.cseqMethod().equals("INVITE") && !incomingCall) {
			onInviteResponse(m);
		}
	}

	private void onRequest(SipMessage m) {
		if (m.method.equals("ACK")) {
			if (incomingCall && answered) {
				setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, null);
			}
			return;
		}
		// Any request other than ACK, a re-INVITE included, gets a 200 OK with no SDP set here,
		// whereas pjsip answers a re-INVITE with an SDP answer.
		Endpoint.instance.send(respond(m, 200, "OK"), m.source);
		if (m.method.equals("BYE")) {
			setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_OK);
		} else if (m.method.equals("CANCEL") && incomingCall && !answered) {
			Endpoint.instance.send(respond(invite, 487, "Request Terminated"), peer);
			setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED);
		}
	}

	private void onInviteResponse(SipMessage r) {
		pjsip_status_code code = pjsip_status_code.swigToEnum(r.code);
		if (r.code >= 200) {
			if (r.code < 300 && !r.header("Contact").isEmpty()) {
				target = SipMessage.uriOf(r.header("Contact"));
			}
			remote = r.header("To");
			ack(r);
		}
		if (r.code == 180 || r.code == 183) {
			setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, code);
		} else if (r.code >= 200 && r.code < 300) {
			if (!answered) {
				answered = true;
				setState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, code);
				setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, code);
			}
		} else if ((r.code == 401 || r.code == 407) && !challenged) {
			challenged = true;
			remote = "<" + remoteUri + ">";
			cseq++;
			sendInvite(r);
		} else if (r.code >= 300) {
			setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
		}
	}
}
