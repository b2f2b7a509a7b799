/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): the SIP message text, parsed and built,
 * and MD5 digest authentication. Shared with the operator server stand-in.
 */
package org.pjsip.pjsua2;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipMessage {
	/** The session offered and answered: an audio stream that nothing plays. */
	public static final String SDP = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\n"
			+ "t=0 0\r\nm=audio 4000 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n";

	/** The method of a request; null for a response. */
	public String method;
	public String uri;
	public int code;
	public String reason;
	public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	public String body = "";
	/** Where a received message came from. */
	public InetSocketAddress source;

	public static SipMessage request(String method, String uri) {
		SipMessage m = new SipMessage();
		m.method = method;
		m.uri = uri;
		return m;
	}

	/** A response to the request, with its Via, From, To, Call-ID and CSeq. */
	public static SipMessage response(SipMessage req, int code, String reason) {
		SipMessage m = new SipMessage();
		m.code = code;
		m.reason = reason;
		for (String h : new String[] { "Via", "From", "To", "Call-ID", "CSeq" }) {
			m.set(h, req.header(h));
		}
		return m;
	}

	public static SipMessage parse(byte[] data, int length, InetSocketAddress source) {
		String text = new String(data, 0, length, StandardCharsets.UTF_8);
		int split = text.indexOf("\r\n\r\n");
		SipMessage m = new SipMessage();
		m.source = source;
		m.body = split < 0 ? "" : text.substring(split + 4);
		String[] lines = (split < 0 ? text : text.substring(0, split)).split("\r\n");
		String[] first = lines[0].split(" ", 3);
		if (first[0].startsWith("SIP/")) {
			m.code = Integer.parseInt(first[1]);
			m.reason = first.length > 2 ? first[2] : "";
		} else {
			m.method = first[0];
			m.uri = first[1];
		}
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0) {
				m.headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
			}
		}
		return m;
	}

	public String header(String name) {
		String v = headers.get(name);
		return v == null ? "" : v;
	}

	public SipMessage set(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public boolean isRequest() {
		return method != null;
	}

	/** The method named in CSeq, for matching a response to its request. */
	public String cseqMethod() {
		String[] cseq = header("CSeq").split(" ");
		return cseq.length > 1 ? cseq[1] : "";
	}

	public int cseq() {
		return Integer.parseInt(header("CSeq").split(" ")[0]);
	}

	public String firstLine() {
		return isRequest() ? method + " " + uri + " SIP/2.0" : "SIP/2.0 " + code + " " + reason;
	}

	public byte[] toBytes() {
		StringBuilder sb = new StringBuilder(firstLine()).append("\r\n");
		for (Map.Entry<String, String> h : headers.entrySet()) {
			if (!h.getKey().equalsIgnoreCase("Content-Length")) {
				sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			}
		}
		byte[] content = body.getBytes(StandardCharsets.UTF_8);
		sb.append("Content-Length: ").append(content.length).append("\r\n\r\n").append(body);
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A parameter of a header value: tag=..., nonce="...", username="...". */
	public static String param(String value, String name) {
		Matcher m = Pattern.compile("[;,\\s]" + name + "=(\"([^\"]*)\"|([^;,\\s]*))").matcher(" " + value);
		return m.find() ? (m.group(2) != null ? m.group(2) : m.group(3)) : null;
	}

	/** The user part of the SIP URI in a header value or URI. */
	public static String user(String value) {
		Matcher m = Pattern.compile("sips?:([^@;>]*)@").matcher(value);
		return m.find() ? m.group(1) : "";
	}

	/** host:port of a SIP URI ("sip:user@host:port;lr" or "sip:host:port"); port 5060 if none. */
	public static InetSocketAddress address(String uri) {
		Matcher m = Pattern.compile("sips?:(?:[^@]*@)?([^:;>]+)(?::(\\d+))?").matcher(uri);
		if (!m.find()) {
			throw new IllegalArgumentException("Not a SIP URI: " + uri);
		}
		return new InetSocketAddress(m.group(1), m.group(2) == null ? 5060 : Integer.parseInt(m.group(2)));
	}

	/** The header value without parameters after the URI, e.g. without ";tag=...". */
	public static String withoutParams(String value) {
		int close = value.indexOf('>');
		return close >= 0 ? value.substring(0, close + 1) : value.split(";")[0];
	}

	/** The URI of a header value, without display name, brackets or parameters. */
	public static String uriOf(String value) {
		return withoutParams(value).replaceAll("^.*<|>$", "");
	}

	public static String newTag() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The digest response of RFC 2617 without qop. */
	public static String digest(String user, String realm, String password, String method,
			String uri, String nonce) {
		return md5(md5(user + ":" + realm + ":" + password) + ":" + nonce + ":" + md5(method + ":" + uri));
	}
}
