// Stand-in for the operator's servers the app talks to: the operator lookup server and the SIP
// switch (accounts, registration, chat and group relay, presence, balance, signup PIN), which
// answers every call itself and echoes its RTP. Loopback only; a plain stand-in, not a switch.
// It tells the info text (setting switch.info) at registration, a call's per-minute rate (setting
// switch.rate) and the duration the caller's balance buys before it connects, and the hashes of the
// pictures its PictureServer keeps: the user's own at registration, a contact's with its presence.
// Run: java [-Dtopup.port=N] [-Dswitch.info=TEXT] [-Dswitch.rate=R] operator.SwitchServer <op_code> <lookup port> <sip port> [user:password:balance ...]
// then type "ring <caller> <user>", "ringvideo <caller> <user>" or "message <from> <to> <text>".
package operator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SwitchServer {
	public final Properties info = new Properties();
	public long answerDelay = 300;
	public String infoText = System.getProperty("switch.info", "Welcome to the stand-in operator"), rate = System.getProperty("switch.rate", "0.10");
	public final PictureServer pictures;
	final String operator;
	final DatagramSocket lookup, sip, echo;
	final String host;
	final Map<String, String> passwords = new ConcurrentHashMap<>(), balances = new ConcurrentHashMap<>(), presence = new ConcurrentHashMap<>(),
			pins = new ConcurrentHashMap<>();
	final Map<String, InetSocketAddress> bindings = new ConcurrentHashMap<>();
	final Map<String, Set<String>> watchers = new ConcurrentHashMap<>();
	final Map<String, String[]> groups = new ConcurrentHashMap<>();
	final Map<String, Map<String, String>> calls = new ConcurrentHashMap<>();
	final Map<String, List<String[]>> offline = new ConcurrentHashMap<>();
	final Set<String> nonces = Collections.newSetFromMap(new ConcurrentHashMap<>());
	final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	int seq;

	public SwitchServer(String operator, int lookupPort, int sipPort) throws Exception {
		this.operator = operator;
		InetAddress lo = InetAddress.getLoopbackAddress();
		host = lo.getHostAddress();
		lookup = new DatagramSocket(lookupPort, lo);
		sip = new DatagramSocket(sipPort, lo);
		echo = new DatagramSocket(0, lo);
		info.setProperty("name", "Stand-in operator " + operator);
		info.setProperty("switch", host + ":" + sip.getLocalPort());
		info.setProperty("topup", System.getProperty("topup.port", "0"));
		pictures = new PictureServer(passwords);
		info.setProperty("pictures", pictures.url());
		for (String flag : "voip im provision file freecall video".split(" "))
			info.setProperty(flag, "1");
	}

	public int lookupPort() { return lookup.getLocalPort(); }

	public void addAccount(String user, String password, String balance) {
		passwords.put(user, password);
		balances.put(user, balance);
	}

	// The user is online on another device with this presence ("busy\nnote").
	public void publish(String user, String status) {
		bindings.putIfAbsent(user, new InetSocketAddress(host, 9));
		presence.put(user, status);
	}

	public boolean isRegistered(String user) { return bindings.containsKey(user); }

	public void start() {
		serve(lookup, p -> {
			String q = text(p);
			Properties reply = new Properties();
			if (q.equals("OPERATOR " + operator))
				reply.putAll(info);
			else
				reply.setProperty("error", "unknown operator");
			java.io.StringWriter w = new java.io.StringWriter();
			reply.store(w, null);
			send(lookup, p.getSocketAddress(), w.toString());
		});
		serve(sip, p -> handle(parse(text(p)), (InetSocketAddress) p.getSocketAddress()));
		serve(echo, p -> echo.send(p));
		pictures.http.start();
	}

	public void stop() {
		lookup.close();
		sip.close();
		echo.close();
		timer.shutdownNow();
		pictures.http.stop(0);
	}

	// Rings a registered user; the call is answered with the echo as the far end.
	public void ring(String caller, String user) {
		request(bindings.get(user), "INVITE", caller, user, id(), "Content-Type: application/sdp\r\n", sdp());
	}

	// Rings with a video offer beside the audio.
	public void ringVideo(String caller, String user) {
		request(bindings.get(user), "INVITE", caller, user, id(), "Content-Type: application/sdp\r\n", sdp() + video("96 H264/90000"));
	}

	public void message(String from, String to, String text) {
		deliver(from, to, id(), "", text);
	}

	// A MESSAGE for a known user who is not registered waits until the user registers.
	void deliver(String from, String to, String callId, String headers, String body) {
		if (bindings.containsKey(to))
			request(bindings.get(to), "MESSAGE", from, to, callId, headers, body);
		else
			offline.computeIfAbsent(to, k -> new CopyOnWriteArrayList<>()).add(new String[] {from, callId, headers, body});
	}

	interface Handler { void on(DatagramPacket p) throws Exception; }

	static void serve(DatagramSocket s, Handler h) {
		new Thread(() -> {
			byte[] b = new byte[65535];
			while (!s.isClosed())
				try {
					DatagramPacket p = new DatagramPacket(b, b.length);
					s.receive(p);
					h.on(p);
				} catch (Exception e) {
				}
		}).start();
	}

	void handle(Map<String, String> m, InetSocketAddress src) throws Exception {
		String first = m.get(" "), from = user(m.get("from")), to = user(m.get("to"));
		if (first.startsWith("SIP/2.0")) {
			if (first.startsWith("SIP/2.0 200") && m.get("cseq").endsWith("INVITE"))
				request(src, "ACK", to, from, m.get("call-id"), "", "");
			return;
		}
		String method = first.substring(0, first.indexOf(' '));
		if (!method.equals("REGISTER") && !method.equals("ACK") && !to.equals("signup") && !src.equals(bindings.get(from))) {
			reply(m, src, "403 Forbidden", "", "");
			return;
		}
		switch (method) {
		case "REGISTER": register(m, from, src); break;
		case "MESSAGE": message(m, from, to, src); break;
		case "PUBLISH":
			presence.put(from, m.get(""));
			reply(m, src, "200 OK", "", "");
			for (String w : watchers.getOrDefault(from, Collections.emptySet()))
				notify(w, from);
			break;
		case "SUBSCRIBE":
			if (!passwords.containsKey(to)) {
				reply(m, src, "404 Not Found", "", "");
				break;
			}
			watchers.computeIfAbsent(to, k -> Collections.newSetFromMap(new ConcurrentHashMap<>())).add(from);
			reply(m, src, "200 OK", "", "");
			notify(from, to);
			break;
		case "INVITE":
			calls.put(m.get("call-id"), m);
			long seconds = (long) (Double.parseDouble(balances.get(from)) * 60 / Double.parseDouble(rate));
			reply(m, src, "100 Trying", "X-Rate: " + rate + "\r\nX-Duration: " + seconds + "\r\n", "");
			reply(m, src, "180 Ringing", "", "");
			Matcher offer = Pattern.compile("m=video [1-9].*?a=rtpmap:(\\S+ \\S+)", Pattern.DOTALL).matcher(m.get(""));
			String answer = sdp() + (offer.find() ? video(offer.group(1)) : "");
			timer.schedule(() -> {
				if (calls.get(m.get("call-id")) == m)
					reply(m, src, "200 OK", "Content-Type: application/sdp\r\n", answer);
			}, answerDelay, TimeUnit.MILLISECONDS);
			break;
		case "CANCEL":
			Map<String, String> invite = calls.remove(m.get("call-id"));
			reply(m, src, invite != null ? "200 OK" : "481 Call Does Not Exist", "", "");
			if (invite != null)
				reply(invite, src, "487 Request Terminated", "", "");
			break;
		case "BYE":
			calls.remove(m.get("call-id"));
			reply(m, src, "200 OK", "", "");
			break;
		case "ACK": break;
		// Any other method gets 200 OK here, where a SIP server answers methods it does not
		// support with 405 or 501.
		default: reply(m, src, "200 OK", "", "");
		}
	}

	void register(Map<String, String> m, String user, InetSocketAddress src) throws Exception {
		String auth = m.get("authorization"), password = passwords.get(user);
		if (auth == null) {
			String nonce = id();
			nonces.add(nonce);
			reply(m, src, "401 Unauthorized", "WWW-Authenticate: Digest realm=\"switch\", nonce=\"" + nonce + "\"\r\n", "");
		} else if (password == null || !nonces.remove(param(auth, "nonce"))
				|| !param(auth, "response").equals(md5(md5(user + ":switch:" + password) + ":" + param(auth, "nonce") + ":" + md5("REGISTER:" + param(auth, "uri")))))
			reply(m, src, "403 Forbidden", "", "");
		else {
			String expires = m.getOrDefault("expires", "3600");
			if (expires.equals("0"))
				bindings.remove(user);
			else
				bindings.put(user, src);
			reply(m, src, "200 OK", "Expires: " + expires + "\r\nX-Info: " + infoText + "\r\n" + picture(user), "");
			if (bindings.containsKey(user))
				for (String[] q : offline.getOrDefault(user, Collections.emptyList()))
					deliver(q[0], user, q[1], q[2], q[3]);
			offline.remove(user);
		}
	}

	void message(Map<String, String> m, String from, String to, InetSocketAddress src) {
		String body = m.get(""), group = m.get("x-group"), file = m.get("x-file");
		if (to.equals("balance"))
			reply(m, src, "200 OK", "", balances.get(from));
		else if (to.equals("signup"))
			signup(m, src, body);
		else if (m.get("x-group-action") != null)
			group(m, from, src, body);
		else if (group != null) {
			String[] g = groups.get(group);
			reply(m, src, g == null ? "404 Not Found" : "200 OK", "", "");
			if (g != null)
				for (String u : g[1].split(";"))
					if (!u.equals(from))
						deliver(from, u, m.get("call-id"), "X-Group: " + group + "\r\nX-Group-Name: " + g[0] + "\r\nX-Group-Members: " + g[1] + "\r\n", body);
		} else if (passwords.containsKey(to)) {
			reply(m, src, "200 OK", "", "");
			deliver(from, to, m.get("call-id"), file == null ? "" : "X-File: " + file + "\r\n", body);
		} else
			reply(m, src, "404 Not Found", "", "");
	}

	// The PIN goes back as the operator's SMS would; confirming it opens the account with it.
	void signup(Map<String, String> m, InetSocketAddress src, String body) {
		String[] number = body.split("\n");
		if (m.get("x-signup").equals("request")) {
			String pin = String.format("%04d", new Random().nextInt(10000));
			pins.put(number[0], pin);
			reply(m, src, "200 OK", "", "");
			request(src, "MESSAGE", "signup", number[0], id(), "X-Username: " + number[0] + "\r\n", pin);
		} else if (number.length == 2 && number[1].equals(pins.get(number[0]))) {
			pins.remove(number[0]);
			addAccount(number[0], number[1], "0.00");
			reply(m, src, "200 OK", "", "");
		} else
			reply(m, src, "403 Forbidden", "", "");
	}

	void group(Map<String, String> m, String from, InetSocketAddress src, String body) {
		String action = m.get("x-group-action"), id = m.get("x-group");
		if (action.equals("create"))
			groups.put(id = "g" + (++seq) + "-" + from, new String[] {m.get("x-group-name"), from});
		String[] g = groups.get(id);
		if (g == null) {
			reply(m, src, "404 Not Found", "", "");
			return;
		}
		Set<String> members = new LinkedHashSet<>(Arrays.asList(g[1].split(";"))), told = new LinkedHashSet<>(members);
		Set<String> who = new LinkedHashSet<>(Arrays.asList(body.split(";")));
		who.remove("");
		if (action.equals("create") || action.equals("add"))
			members.addAll(who);
		else if (action.equals("remove"))
			members.removeAll(who);
		else if (action.equals("leave"))
			members.remove(from);
		else if (action.equals("join"))
			members.add(from);
		else if (action.equals("rename"))
			g[0] = m.get("x-group-name");
		g[1] = String.join(";", members);
		told.addAll(members);
		String headers = "X-Group-Action: " + action + "\r\nX-Group: " + id + "\r\nX-Group-Name: " + g[0] + "\r\nX-Group-Members: " + g[1] + "\r\n";
		reply(m, src, "200 OK", headers, body);
		if (!action.equals("join"))
			for (String u : told)
				if (!u.equals(from))
					deliver(from, u, id(), headers, body);
	}

	void notify(String watcher, String user) {
		if (bindings.containsKey(watcher))
			request(bindings.get(watcher), "NOTIFY", user, watcher, id(), "Event: presence\r\n" + picture(user), bindings.containsKey(user) ? presence.getOrDefault(user, "available\n") : "closed\n");
	}

	String picture(String user) {
		String hash = pictures.hash(user);
		return hash == null ? "" : "X-Picture: " + hash + "\r\n";
	}

	String sdp() {
		return "v=0\r\no=- 0 0 IN IP4 " + host + "\r\ns=-\r\nc=IN IP4 " + host + "\r\nt=0 0\r\nm=audio " + echo.getLocalPort() + " RTP/AVP 0\r\n";
	}

	// A video line with its codec ("96 H264/90000"); the video goes to the echo like the audio.
	String video(String codec) {
		return "m=video " + echo.getLocalPort() + " RTP/AVP " + codec.split(" ")[0] + "\r\na=rtpmap:" + codec + "\r\n";
	}

	void request(InetSocketAddress to, String method, String fromUser, String toUser, String callId, String headers, String body) {
		// Requests carry no Max-Forwards header, which the SIP standard requires in every request.
		send(sip, to, method + " sip:" + toUser + "@" + to.getHostString() + ":" + to.getPort() + " SIP/2.0\r\nVia: SIP/2.0/UDP " + host + ":" + sip.getLocalPort()
				+ ";branch=z9hG4bK" + id() + "\r\nFrom: <sip:" + fromUser + "@" + host + ">;tag=" + id() + "\r\nTo: <sip:" + toUser + "@" + host + ">\r\nCall-ID: " + callId
				+ "\r\nCSeq: " + (++seq) + " " + method + "\r\nContact: <sip:" + fromUser + "@" + host + ":" + sip.getLocalPort() + ">\r\n" + headers + length(body) + body);
	}

	void reply(Map<String, String> m, InetSocketAddress to, String status, String headers, String body) {
		String toHeader = m.get("to");
		// Every reply without a To tag gets the fixed tag sw, where the SIP standard asks for a
		// unique tag per dialog.
		send(sip, to, "SIP/2.0 " + status + "\r\nVia: " + m.get("via") + "\r\nFrom: " + m.get("from") + "\r\nTo: " + toHeader + (toHeader.contains("tag=") ? "" : ";tag=sw")
				+ "\r\nCall-ID: " + m.get("call-id") + "\r\nCSeq: " + m.get("cseq") + "\r\nContact: <sip:" + host + ":" + sip.getLocalPort() + ">\r\n" + headers + length(body) + body);
	}

	static String length(String body) {
		return "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n";
	}

	static void send(DatagramSocket s, java.net.SocketAddress to, String text) {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		try {
			s.send(new DatagramPacket(b, b.length, to));
		} catch (Exception e) {
		}
	}

	static String text(DatagramPacket p) {
		return new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
	}

	static Map<String, String> parse(String text) {
		Map<String, String> m = new HashMap<>();
		// Header names are only lowercased: compact forms such as f or t are not mapped to From or
		// To as the SIP standard defines them, and folded header lines are not joined.
		String[] parts = (text + "\r\n\r\n").split("\r\n\r\n", 2), lines = parts[0].split("\r\n");
		m.put("", parts[1].trim());
		m.put(" ", lines[0]);
		// A repeated header keeps only its last value, so replies echo one Via, where the SIP
		// standard copies every Via of the request in order.
		for (int i = 1; i < lines.length; i++)
			m.put(lines[i].substring(0, lines[i].indexOf(':')).trim().toLowerCase(), lines[i].substring(lines[i].indexOf(':') + 1).trim());
		return m;
	}

	static String user(String header) {
		int at = header.indexOf("sip:") + 4;
		return header.substring(at, header.indexOf('@', at));
	}

	static String param(String header, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(header);
		return m.find() ? m.group(1) : "";
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	static String id() {
		return Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
	}

	public static void main(String[] args) throws Exception {
		SwitchServer s = new SwitchServer(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		for (int i = 3; i < args.length; i++) {
			String[] a = args[i].split(":");
			s.addAccount(a[0], a[1], a[2]);
		}
		if (System.getProperty("sms.port") != null)
			s.info.setProperty("sms", new SmsServer(Integer.getInteger("sms.port")).address());
		s.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] c = line.split(" ", 4);
			if (c[0].equals("ring"))
				s.ring(c[1], c[2]);
			else if (c[0].equals("ringvideo"))
				s.ringVideo(c[1], c[2]);
			else if (c[0].equals("message"))
				s.message(c[1], c[2], c[3]);
		}
	}
}
