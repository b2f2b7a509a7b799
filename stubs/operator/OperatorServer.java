/*
 * Stand-in for the operator's servers, which can't be had here: the UDP config and balance
 * service and a small SIP softswitch, serving the data of operator.txt beside this file on this
 * machine. Prints one line per event. Run: OperatorServer [data file]; on standard input,
 * "ring <user> <caller> [seconds]" rings a registered user.
 */
package operator;

import com.mibeto.database.BalPxml;

import org.pjsip.pjsua2.SipMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OperatorServer {
	private static final String REALM = "operator";
	private final Map<String, String[]> profiles = new HashMap<String, String[]>();
	private final Map<String, String[]> operators = new HashMap<String, String[]>();
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private final Map<String, String[]> numbers = new HashMap<String, String[]>();
	private final Map<String, DatagramSocket> configSockets = new HashMap<String, DatagramSocket>();
	private int sipPort;
	private DatagramSocket sip;
	/** Where each registered user can be reached. */
	private final Map<String, InetSocketAddress> bindings = new ConcurrentHashMap<String, InetSocketAddress>();
	/** Calls by Call-ID: the INVITE received, or the one sent by ring(). */
	private final Map<String, SipMessage> calls = new ConcurrentHashMap<String, SipMessage>();
	private final Map<String, ScheduledFuture<?>> pending = new ConcurrentHashMap<String, ScheduledFuture<?>>();
	private final Map<String, Integer> hangupAfter = new ConcurrentHashMap<String, Integer>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

	public OperatorServer(File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("profile")) {
				profiles.put(f[1], f);
			} else if (f[0].equals("operator")) {
				operators.put(f[1], f);
			} else if (f[0].equals("account")) {
				accounts.put(f[1], f);
			} else if (f[0].equals("number")) {
				numbers.put(f[1], f);
			} else if (f[0].equals("sip")) {
				sipPort = Integer.parseInt(f[1]);
			}
		}
	}

	/** Opens the ports of the data file, or free ones; binds the loopback address only. */
	public void start(boolean freePorts) throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		for (final String[] p : profiles.values()) {
			final DatagramSocket s = new DatagramSocket(freePorts ? 0 : Integer.parseInt(p[2]), lo);
			configSockets.put(p[1], s);
			listen(s, new Handler() {
				public void handle(DatagramPacket packet) throws IOException {
					answerConfig(s, p, packet);
				}
			});
		}
		sip = new DatagramSocket(freePorts ? 0 : sipPort, lo);
		sipPort = sip.getLocalPort();
		listen(sip, new Handler() {
			public void handle(DatagramPacket packet) throws IOException {
				SipMessage m = SipMessage.parse(packet.getData(), packet.getLength(),
						(InetSocketAddress) packet.getSocketAddress());
				onSip(m);
			}
		});
		print("config service on " + configPorts() + ", softswitch on 127.0.0.1:" + sipPort);
	}

	public void stop() {
		for (DatagramSocket s : configSockets.values()) {
			s.close();
		}
		sip.close();
		timer.shutdownNow();
	}

	/** The config service's port for a profile of the data file ("AE", "other"). */
	public int configPort(String country) {
		return configSockets.get(country).getLocalPort();
	}

	public int sipPort() {
		return sipPort;
	}

	private String configPorts() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, DatagramSocket> e : configSockets.entrySet()) {
			sb.append(e.getKey()).append(" 127.0.0.1:").append(e.getValue().getLocalPort()).append(' ');
		}
		return sb.toString().trim();
	}

	private interface Handler {
		void handle(DatagramPacket packet) throws IOException;
	}

	private void listen(final DatagramSocket socket, final Handler handler) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[65535];
				while (!socket.isClosed()) {
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(packet);
						handler.handle(packet);
					} catch (IOException e) {
						// closed, or one bad packet
					} catch (RuntimeException e) {
						print("bad request: " + e);
					}
				}
			}
		}, "operator-" + socket.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	static void print(String line) {
		System.out.println("operator: " + line);
	}

	/** The XOR coding of the app's requests; the same call decodes. */
	static String xor(String input, String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			sb.append((char) (input.charAt(i) ^ key.charAt(i % key.length())));
		}
		return sb.toString();
	}

	private void answerConfig(DatagramSocket socket, String[] profile, DatagramPacket packet) throws IOException {
		String request = xor(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), profile[3]);
		String[] f = request.split("~");
		String answer = "99";
		if (request.startsWith(profile[4]) && f.length > 2) {
			String[] op = operators.get(f[2]);
			print("config request for operator " + f[2] + (op == null ? ": unknown" : ""));
			if (op != null) {
				answer = base64("<config><hhh>" + op[2] + "</hhh><fff>" + op[3] + "</fff><rrr>127.0.0.1:" + sipPort
						+ "</rrr><ppp></ppp><bbb>" + profile[5] + "</bbb><eee>" + profile[3]
						+ "</eee><ttt>20</ttt><ddp></ddp><ppd></ppd><ivv>" + op[4]
						+ "</ivv><tst>udp</tst><ccc></ccc><kat>30</kat></config>");
			}
		} else if (request.startsWith(profile[5]) && f.length > 4) {
			String[] acc = accounts.get(f[3]);
			boolean ok = operators.containsKey(f[2]) && acc != null && acc[2].equals(f[4]);
			print("balance request for " + f[3] + (ok ? ": " + acc[3] : ": refused"));
			if (ok) {
				answer = base64("<balance><" + BalPxml.BALANCE_TAG + ">" + acc[3] + "</" + BalPxml.BALANCE_TAG + "></balance>");
			}
		} else {
			print("unknown request");
		}
		byte[] data = answer.getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
	}

	private static String base64(String xml) {
		return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
	}

	private void send(SipMessage m, InetSocketAddress to) {
		byte[] data = m.toBytes();
		try {
			sip.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			print("send failed: " + e);
		}
	}

	private void reply(SipMessage req, int code, String reason) {
		SipMessage r = SipMessage.response(req, code, reason);
		if (req.method.equals("INVITE") && code > 100) {
			r.set("To", toTagged(req));
			if (code == 200) {
				r.set("Contact", "<sip:" + SipMessage.user(req.uri) + "@127.0.0.1:" + sipPort + ">");
				r.set("Content-Type", "application/sdp").body = SipMessage.SDP;
			}
		}
		send(r, req.source);
	}

	private void onSip(SipMessage m) {
		if (!m.isRequest()) {
			onRingResponse(m);
		} else if (m.method.equals("REGISTER")) {
			onRegister(m);
		} else if (m.method.equals("INVITE")) {
			onInvite(m);
		} else if (m.method.equals("CANCEL")) {
			reply(m, 200, "OK");
			ScheduledFuture<?> answer = pending.remove(m.header("Call-ID"));
			SipMessage invite = calls.remove(m.header("Call-ID"));
			if (answer != null && invite != null) {
				answer.cancel(false);
				reply(invite, 487, "Request Terminated");
			}
			print("call " + SipMessage.user(m.uri) + " cancelled");
		} else if (m.method.equals("BYE")) {
			reply(m, 200, "OK");
			calls.remove(m.header("Call-ID"));
			print("call ended by " + SipMessage.user(m.header("From")));
		} else if (m.method.equals("INFO")) {
			reply(m, 200, "OK");
			print("DTMF " + m.body.replaceAll("(?s).*Signal=(\\S+).*", "$1"));
		} else if (m.method.equals("ACK")) {
			final SipMessage invite = calls.get(m.header("Call-ID"));
			if (invite == null) {
				return;
			}
			print("call " + SipMessage.user(m.uri) + " confirmed");
			Integer seconds = hangupAfter.remove(m.header("Call-ID"));
			if (seconds != null && seconds > 0) {
				timer.schedule(new Runnable() {
					public void run() {
						bye(invite, true);
					}
				}, seconds, TimeUnit.SECONDS);
			}
		}
	}

	private void onRegister(SipMessage m) {
		String auth = m.header("Authorization");
		String user = SipMessage.param(auth, "username");
		if (auth.isEmpty()) {
			SipMessage r = SipMessage.response(m, 401, "Unauthorized");
			r.set("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + SipMessage.newTag() + "\", algorithm=MD5");
			send(r, m.source);
			return;
		}
		String[] acc = accounts.get(user);
		if (acc == null || !SipMessage.digest(user, REALM, acc[2], "REGISTER", SipMessage.param(auth, "uri"),
				SipMessage.param(auth, "nonce")).equals(SipMessage.param(auth, "response"))) {
			print("registration of " + user + " refused");
			reply(m, 403, "Forbidden");
			return;
		}
		bindings.put(user, m.source);
		SipMessage r = SipMessage.response(m, 200, "OK");
		r.set("Contact", m.header("Contact")).set("Expires", m.header("Expires"));
		send(r, m.source);
		print("registered " + user + " at " + m.source);
	}

	private void onInvite(final SipMessage m) {
		final String callId = m.header("Call-ID");
		if (calls.containsKey(callId)) {
			return;
		}
		String caller = SipMessage.user(m.header("From"));
		String called = SipMessage.user(m.uri);
		String[] rule = numbers.get(called);
		String[] acc = accounts.get(caller);
		reply(m, 100, "Trying");
		String outcome;
		if (!bindings.containsKey(caller)) {
			reply(m, 403, "Forbidden");
			outcome = "refused, caller not registered";
		} else if (Double.parseDouble(acc[3]) <= 0) {
			reply(m, 402, "Payment Required");
			outcome = "refused, no balance";
		} else if (rule == null) {
			reply(m, 404, "Not Found");
			outcome = "unknown number";
		} else if (rule[2].equals("busy")) {
			reply(m, 486, "Busy Here");
			outcome = "busy";
		} else {
			calls.put(callId, m);
			hangupAfter.put(callId, Integer.parseInt(rule[3]));
			reply(m, 180, "Ringing");
			pending.put(callId, timer.schedule(new Runnable() {
				public void run() {
					pending.remove(callId);
					reply(m, 200, "OK");
					print("call to " + SipMessage.user(m.uri) + " answered");
				}
			}, 500, TimeUnit.MILLISECONDS));
			outcome = "ringing";
		}
		print("call from " + caller + " to " + called + ": " + outcome);
	}

	/** Ends a call: one that the softswitch answered (answered = true), or one it rang. */
	private void bye(SipMessage invite, boolean answered) {
		SipMessage bye = SipMessage.request("BYE", answered ? SipMessage.uriOf(invite.header("Contact")) : invite.uri)
				.set("Via", via())
				.set("From", answered ? toTagged(invite) : invite.header("From"))
				.set("To", answered ? invite.header("From") : invite.header("To"))
				.set("Call-ID", invite.header("Call-ID")).set("CSeq", "2 BYE").set("Max-Forwards", "70");
		calls.remove(invite.header("Call-ID"));
		send(bye, answered ? invite.source : bindings.get(SipMessage.user(invite.uri)));
		print("call " + SipMessage.user(invite.uri) + " hung up by the softswitch");
	}

	private String via() {
		return "SIP/2.0/UDP 127.0.0.1:" + sipPort + ";branch=z9hG4bK" + SipMessage.newTag();
	}

	/** The To of an INVITE that the softswitch answers, with its tag. */
	private static String toTagged(SipMessage invite) {
		return invite.header("To") + ";tag=ss" + Math.abs(invite.header("Call-ID").hashCode());
	}

	/** Delivers an incoming call to a registered user; it is hung up the seconds after the answer. */
	public boolean ring(String user, String caller, int seconds) {
		InetSocketAddress to = bindings.get(user);
		if (to == null) {
			print("ring " + user + ": not registered");
			return false;
		}
		String callId = "ring" + SipMessage.newTag();
		SipMessage invite = SipMessage.request("INVITE", "sip:" + user + "@" + to.getAddress().getHostAddress() + ":" + to.getPort())
				.set("Via", via())
				.set("From", "\"" + caller + "\" <sip:" + caller + "@127.0.0.1:" + sipPort + ">;tag=" + SipMessage.newTag())
				.set("To", "<sip:" + user + "@127.0.0.1>").set("Call-ID", callId).set("CSeq", "1 INVITE")
				.set("Max-Forwards", "70").set("Contact", "<sip:" + caller + "@127.0.0.1:" + sipPort + ">")
				.set("Content-Type", "application/sdp");
		invite.body = SipMessage.SDP;
		calls.put(callId, invite);
		hangupAfter.put(callId, seconds);
		send(invite, to);
		print("ringing " + user + " from " + caller);
		return true;
	}

	private void onRingResponse(SipMessage r) {
		final String callId = r.header("Call-ID");
		final SipMessage invite = calls.get(callId);
		if (invite == null || !r.cseqMethod().equals("INVITE") || r.code < 180) {
			return;
		}
		print("incoming call to " + SipMessage.user(invite.uri) + ": " + r.code + " " + r.reason);
		if (r.code < 200) {
			return;
		}
		SipMessage ack = SipMessage.request("ACK", invite.uri).set("Via", invite.header("Via"))
				.set("From", invite.header("From")).set("To", r.header("To")).set("Call-ID", callId)
				.set("CSeq", "1 ACK").set("Max-Forwards", "70");
		send(ack, r.source);
		if (r.code >= 300) {
			calls.remove(callId);
			return;
		}
		invite.set("To", r.header("To"));
		Integer seconds = hangupAfter.remove(callId);
		timer.schedule(new Runnable() {
			public void run() {
				if (calls.containsKey(callId)) {
					bye(invite, false);
				}
			}
		}, seconds == null ? 0 : seconds, TimeUnit.SECONDS);
	}

	public static void main(String[] args) throws IOException {
		OperatorServer server = new OperatorServer(new File(args.length > 0 ? args[0] : "stubs/operator/operator.txt"));
		server.start(false);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("ring") && f.length >= 3) {
				server.ring(f[1], f[2], f.length > 3 ? Integer.parseInt(f[3]) : 5);
			}
		}
		while (true) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
