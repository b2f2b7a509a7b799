/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2), which no registry serves for these
 * machines: only the members that the app calls, with pjsua2's names. The endpoint owns the UDP
 * transport and hands each received message to the account or call it belongs to. No audio.
 */
package org.pjsip.pjsua2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Endpoint {
	static Endpoint instance;

	private LogWriter writer;
	private DatagramSocket socket;
	final List<Account> accounts = new CopyOnWriteArrayList<Account>();
	/** Accounts and calls by the Call-ID of their dialog. */
	final Map<String, Object> dialogs = new ConcurrentHashMap<String, Object>();
	/** Incoming INVITEs that no Call has taken yet, by call id. */
	final Map<Integer, SipMessage> incoming = new ConcurrentHashMap<Integer, SipMessage>();
	private int nextCallId;

	public void libCreate() {
		instance = this;
	}

	public void libInit(EpConfig cfg) {
		writer = cfg.getLogConfig().getWriter();
	}

	/**
	 * The type is ignored and 0 is always returned; pjsua2 creates the transport type asked for.
	 */
	public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
		socket = new DatagramSocket((int) cfg.getPort());
		return 0;
	}

	public void libStart() {
		Thread receiver = new Thread(new Runnable() {
			public void run() {
				receive();
			}
		}, "sip-endpoint");
		receiver.setDaemon(true);
		receiver.start();
	}

	public void libDestroy() {
		if (socket != null) {
			socket.close();
		}
		instance = null;
	}

	synchronized int newCallId() {
		return nextCallId++;
	}

	int localPort() {
		return socket.getLocalPort();
	}

	void log(String msg) {
		if (writer != null) {
			// Every entry is written at level 4 and the configured level is never applied, unlike
			// pjsua2, which filters by it.
			writer.write(new LogEntry(4, msg));
		}
	}

	void send(SipMessage m, InetSocketAddress to) {
		byte[] data = m.toBytes();
		log("TX to " + to + ": " + m.firstLine());
		try {
			socket.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			log("send failed: " + e);
		}
	}

	private void receive() {
		byte[] buf = new byte[65535];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
			} catch (SocketException e) {
				return;
			} catch (IOException e) {
				continue;
			}
			try {
				SipMessage m = SipMessage.parse(p.getData(), p.getLength(),
						(InetSocketAddress) p.getSocketAddress());
				log("RX from " + m.source + ": " + m.firstLine());
				dispatch(m);
			} catch (RuntimeException e) {
				log("bad message: " + e);
			}
		}
	}

	private void dispatch(SipMessage m) {
		Object owner = dialogs.get(m.header("Call-ID"));
		if (owner instanceof Account) {
			((Account) owner).onResponse(m);
		} else if (owner instanceof Call) {
			((Call) owner).onMessage(m);
		} else if ("INVITE".equals(m.method) && !accounts.isEmpty()) {
			int id = newCallId();
			incoming.put(id, m);
			send(SipMessage.response(m, 100, "Trying"), m.source);
			accounts.get(0).onIncomingCall(new OnIncomingCallParam(id));
		} else if (m.isRequest() && !"ACK".equals(m.method)) {
			send(SipMessage.response(m, 481, "Call/Transaction Does Not Exist"), m.source);
		}
	}
}
