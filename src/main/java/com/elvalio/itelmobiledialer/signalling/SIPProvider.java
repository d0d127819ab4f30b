/*
 * A SIP user agent over UDP for the dialer service: it finds the operator through a lookup server,
 * registers with digest authentication, places and takes calls, and sends chat, files, group
 * actions, presence and signup requests. Each open starts a receive thread that parses every
 * datagram into a header map and passes it to handle. handle matches responses to stored callbacks
 * by Call-ID and CSeq and routes requests by method. All outgoing datagrams are queued on the
 * single worker thread, which also runs registration renewal, the call-duration ticker and the
 * socket close. Call state lives in static flags and in the call, rtp and answered fields, and
 * ended clears them.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.util.Base64;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.media.MediaManager;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.CallDurationFormatter;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.video.VideoSupport;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// The app's SIP user agent over UDP, one per running service. It is also the operator info
// (getStunInfo()) that the lookup server gave.
public class SIPProvider extends StunInfo {
	/**
	 * These flags are read and written from the receive thread, the worker and service threads,
	 * hence volatile; REGISTER answers and setRegistrationState set registered.
	 */
	public static volatile boolean inCall, registered, published, presenceEnabled, freeCallEnabled;
	/**
	 * Set to 1 while a call is being set up or running; ended resets it to CallState.READY, and
	 * incoming answers 486 whenever it is not READY.
	 */
	public static volatile int callState;
	/**
	 * Starts as a provider with no service, so getInstance and getStunInfo return a value before
	 * the service creates its own; the constructor replaces it only when a service is given.
	 */
	static SIPProvider instance = new SIPProvider(null);
	/**
	 * The index of a presence word is the state that presence passes on, e.g. busy gives 2; the
	 * empty string and unknown words give 0.
	 */
	static final List<String> PRESENCE = Arrays.asList("", "available", "busy", "away", "closed");
	public int callType;
	public boolean refused;
	public MessageSender messageSender = new MessageSender(this);
	final DialerService service;
	/**
	 * Callbacks keyed by Call-ID, a space and the CSeq header text (number and method), which is
	 * exactly what handle rebuilds from a response.
	 */
	final Map<String, Answer> pending = new ConcurrentHashMap<String, Answer>();
	/**
	 * One thread for every outgoing datagram, the renewal, the ticker and the socket close, so
	 * none of these ever run at the same time.
	 */
	final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Final REGISTER codes passed from the receive thread to register and stopRegistration, which
	 * wait on this queue.
	 */
	final BlockingQueue<Integer> registerAnswers = new LinkedBlockingQueue<Integer>();
	/**
	 * One random tag per provider; it is used in From, as the To tag of replies, and in the
	 * REGISTER Call-ID.
	 */
	final String tag = id();
	/**
	 * socket carries all signalling to the switch; rtp is the media socket made for each call and
	 * closed by ended.
	 */
	DatagramSocket socket, rtp;
	ScheduledFuture<?> renewal, ticker;
	String user = "", contact, domain, local, remote;
	/**
	 * CSeq counter shared by every new request and by in-dialog BYE and INFO.
	 */
	final AtomicInteger cseq = new AtomicInteger();
	/**
	 * The current call as a header map: the INVITE as sent for an outgoing call, or as received
	 * for an incoming one; null when there is no call.
	 */
	Map<String, String> call;
	boolean outgoing, answered;
	boolean video;
	/**
	 * started marks the start of the call for the log; answeredAt marks the moment media began and
	 * is the basis of the duration.
	 */
	long started, answeredAt;

	interface Answer {
		void on(Map<String, String> m) throws Exception;
	}

	public SIPProvider(DialerService service) {
		this.service = service;
		if (service != null)
			instance = this;
	}

	public static SIPProvider getInstance() { return instance; }
	public static StunInfo getStunInfo() { return instance; }
	public static String getVideoCodec() { return VideoSupport.codec; }

	// Looks the operator up when needed, then registers; blocks until the switch answers.
	public boolean register() {
		// Cleared first so that a 403 from an earlier attempt does not mark this attempt as
		// refused.
		refused = false;
		try {
			// A lookup runs only when no switch is known; if the answer has no switch entry, this
			// returns false and switchAddress stays null.
			if (switchAddress == null && !lookup())
				return false;
			// The socket and its receive thread are made once and reused until shutdown clears
			// socket.
			if (socket == null)
				open();
			service.processStunResult();
			user = service.getUsername();
			// Nothing is sent without both a username and a password; this returns false with
			// refused still false.
			if (user.length() == 0 || service.getPassword().length() == 0)
				return false;
			// Drops codes left from earlier REGISTERs, such as renewals, so the poll below waits
			// for this request's answer.
			registerAnswers.clear();
			// Asks for a 300-second expiry; on a 401 the answer sends a second REGISTER with
			// digest credentials, and only that second request's code is offered.
			sendRegister(300, "");
			// null after 5 seconds without a final code, which counts as failure but not as
			// refused.
			Integer code = registerAnswers.poll(5, TimeUnit.SECONDS);
			// Only 403 counts as refused; for example a 404 or a timeout just returns false.
			refused = code != null && code == 403;
			return code != null && code == 200;
		} catch (Exception e) {
			return false;
		}
	}

	boolean lookup() throws Exception {
		// lookup_server holds host:port, with a default from a string resource; after the split,
		// server[0] is the host and server[1] the port.
		String[] server = service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("lookup_server", service.getString(R.string.sip_lookup_server)).split(":");
		DatagramSocket s = new DatagramSocket();
		// A short-lived socket of its own with a 5-second timeout, so an unanswered query throws
		// and register returns false.
		s.setSoTimeout(5000);
		byte[] q = ("OPERATOR " + service.getOpCode()).getBytes();
		s.send(new DatagramPacket(q, q.length, new InetSocketAddress(server[0], Integer.parseInt(server[1]))));
		DatagramPacket r = new DatagramPacket(new byte[4096], 4096);
		s.receive(r);
		s.close();
		Properties p = new Properties();
		// The reply is read as Java properties text, with lines such as switch=host:port and
		// voip=1.
		p.load(new StringReader(new String(r.getData(), 0, r.getLength(), StandardCharsets.UTF_8)));
		// No switch key means the operator is unknown, and none of the fields below are set.
		if (p.getProperty("switch") == null)
			return false;
		switchAddress = address(p.getProperty("switch"));
		domain = switchAddress.getHostString();
		smsServerAddress = address(p.getProperty("sms", "0.0.0.0:0"));
		// Each feature flag is true only when its value is exactly 1; a missing or different value
		// gives false.
		VOIP = "1".equals(p.getProperty("voip"));
		IM = "1".equals(p.getProperty("im"));
		CALLTHROUGH = "1".equals(p.getProperty("callthrough"));
		AUTO_PROVISION = "1".equals(p.getProperty("provision"));
		FILE_TRANSFER = "1".equals(p.getProperty("file"));
		VIDEO = "1".equals(p.getProperty("video"));
		freeCallEnabled = "1".equals(p.getProperty("freecall"));
		String numbers = p.getProperty("signup", "");
		// The list is emptied on every lookup, then filled from the comma-separated signup value;
		// an empty value leaves it empty.
		signupNumbers.clear();
		if (numbers.length() > 0)
			signupNumbers.addAll(Arrays.asList(numbers.split(",")));
		// A missing topup gives 0; a non-numeric value throws, and register then returns false.
		mobileTopUpServerPort = Integer.parseInt(p.getProperty("topup", "0"));
		profilePictureBaseUrl = p.getProperty("pictures", "");
		service.saveAccess(p.getProperty("access", ""));
		service.setOperatorName(p.getProperty("name", ""));
		return true;
	}

	static InetSocketAddress address(String hostPort) {
		// Splits at the last colon, so a.b:5060 gives host a.b and port 5060; text with no colon
		// makes substring throw.
		int i = hostPort.lastIndexOf(':');
		return new InetSocketAddress(hostPort.substring(0, i), Integer.parseInt(hostPort.substring(i + 1)));
	}

	void open() throws Exception {
		// The socket is connected to the switch, so sends need no address and the socket only
		// accepts datagrams from that address.
		final DatagramSocket s = socket = new DatagramSocket();
		s.connect(switchAddress);
		// Via and Contact carry the local address and port the connected socket picked.
		contact = s.getLocalAddress().getHostAddress() + ":" + s.getLocalPort();
		new Thread() {
			public void run() {
				// A 65535-byte buffer holds any UDP datagram; it is reused, and the text is copied
				// out of it before the next receive.
				byte[] b = new byte[65535];
				// Any receive or handling error is dropped and the loop goes on; once the socket
				// is closed, the loop condition ends the thread.
				while (!s.isClosed())
					try {
						DatagramPacket p = new DatagramPacket(b, b.length);
						s.receive(p);
						handle(parse(new String(b, 0, p.getLength(), StandardCharsets.UTF_8)));
					} catch (Exception e) {
					}
			}
		}.start();
	}

	void sendRegister(final int expires, final String auth) {
		// The Call-ID reg plus tag stays the same for every REGISTER this provider sends, while
		// CSeq grows with each one.
		request("REGISTER", null, "reg" + tag, "Expires: " + expires + "\r\n" + auth, "", new Answer() {
			public void on(Map<String, String> a) throws Exception {
				int code = code(a);
				// A first 401 is retried once with digest credentials; a 401 to the authorized
				// request falls through as the final code.
				if (code == 401 && auth.length() == 0) {
					String w = a.get("www-authenticate"), realm = param(w, "realm"), nonce = param(w, "nonce"), uri = "sip:" + domain;
					// Digest response is md5(md5(user:realm:password):nonce:md5(REGISTER:uri)),
					// the form that uses no qop.
					sendRegister(expires, "Authorization: Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + uri
							+ "\", response=\"" + md5(md5(user + ":" + realm + ":" + service.getPassword()) + ":" + nonce + ":" + md5("REGISTER:" + uri)) + "\"\r\n");
					return;
				}
				// A 200 to an expires-0 request, which unregisters, leaves registered false.
				registered = code == 200 && expires > 0;
				// Presence is on only when registered and the operator enabled IM.
				presenceEnabled = registered && IM;
				if (registered) {
					service.updateInfo(a.get("x-info"));
					if (a.get("x-picture") != null)
						service.updateProfilePicHash(a.get("x-picture"));
				}
				// Offered after the info and picture updates, so a waiting register returns only
				// once they have run.
				registerAnswers.offer(code);
				// Renewed without credentials at half the expiry, e.g. after 150 s for 300, which
				// starts the 401 exchange again.
				if (registered)
					renewal = worker.schedule(new Runnable() {
						public void run() { sendRegister(expires, ""); }
					}, expires / 2, TimeUnit.SECONDS);
			}
		});
	}

	public void stopRegistration() {
		// The renewal is cancelled first so it cannot register again after the unregister below.
		if (renewal != null)
			renewal.cancel(false);
		if (registered) {
			registerAnswers.clear();
			// Expires 0 removes the binding; the wait is at most 2 seconds, and an interrupt just
			// ends it.
			sendRegister(0, "");
			try {
				registerAnswers.poll(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		}
	}

	public void setRegistrationState(int state) {
		// Only state 1 counts as registered; any other value clears the flag.
		registered = state == 1;
	}

	public void shutdown() {
		// An active call is hung up and logged before the socket goes away.
		if (call != null) {
			hangUp();
			ended();
		}
		// socket is cleared at once so the next register opens a fresh one, while the close is
		// queued on the worker after any datagrams already waiting there, such as a BYE.
		final DatagramSocket s = socket;
		socket = null;
		if (s != null)
			worker.execute(new Runnable() {
				public void run() { s.close(); }
			});
	}

	public void requestBalance() {
		// A MESSAGE to the balance user; a 200 answer's body is shown after status text 21.
		request("MESSAGE", "balance", id(), "", "", new Answer() {
			public void on(Map<String, String> a) {
				if (code(a) == 200)
					service.updateBalance(service.getStatusText(21) + " " + a.get(""));
			}
		});
	}

	public int getCallState() { return callState; }

	// Calls

	public void call(String number) {
		try {
			// A fresh RTP socket for each call; its port goes into the SDP offer, and ended closes
			// it.
			rtp = new DatagramSocket();
			callState = 1;
			inCall = outgoing = true;
			answered = false;
			// Any non-zero callType makes the call offer video.
			video = callType != 0;
			started = System.currentTimeMillis();
			// remote starts as the dialed URI, and the final answer's To replaces it, bringing the
			// remote tag that later in-dialog requests need.
			remote = "<sip:" + number + "@" + domain + ">";
			// call keeps the INVITE as sent, so hangUp and inDialog can read its Call-ID, From and
			// CSeq.
			call = request("INVITE", number, id(), "Content-Type: application/sdp\r\n", sdp(), new Answer() {
				public void on(Map<String, String> a) {
					int code = code(a);
					// An answer carrying x-rate shows the rate together with x-duration formatted
					// as a call duration; x-duration must then be a number.
					if (a.get("x-rate") != null)
						service.updateRateDuration(service.getString(R.string.rate_duration, a.get("x-rate"), CallDurationFormatter.formatDuration(Long.parseLong(a.get("x-duration")))));
					// Every final answer, 200 or above, is acknowledged with an ACK on the
					// INVITE's CSeq number.
					if (code >= 200) {
						remote = a.get("to");
						inDialog("ACK", Integer.parseInt(a.get("cseq").split(" ")[0]), null);
					}
					// A 2xx starts media from the answer's SDP; for a video call the screen is
					// told 1 if that SDP has a video line with a port, otherwise 0.
					if (code >= 200 && code < 300) {
						connected(a.get(""));
						if (video)
							service.updateVideoAccept(videoCodec(a.get("")) != null ? 1 : 0);
					} else {
						// Shows the status line from character 12 onward, i.e. the reason after
						// SIP/2.0 and the code, so SIP/2.0 180 Ringing shows Ringing; 300 and
						// above end the call.
						service.updateCallStatus(a.get(" ").substring(12));
						if (code >= 300)
							ended();
					}
				}
			});
		} catch (Exception e) {
			// A failure after the call state is set ends the call through ended; a failure before
			// that leaves nothing to end, because ended returns when inCall is false.
			ended();
		}
	}

	void incoming(Map<String, String> m) throws Exception {
		// One call at a time: any INVITE that arrives while the state is not READY is answered
		// 486.
		if (callState != CallState.READY) {
			reply(m, "486 Busy Here", "", "");
			return;
		}
		callState = 1;
		inCall = true;
		outgoing = answered = false;
		started = System.currentTimeMillis();
		// The received INVITE becomes the call; local is its To plus this provider's tag, the From
		// used by in-dialog requests.
		call = m;
		remote = m.get("from");
		local = m.get("to") + ";tag=" + tag;
		rtp = new DatagramSocket();
		// 180 Ringing goes out at once; the 200 waits until answer is called.
		reply(m, "180 Ringing", "", "");
		// Video only when the offer has a video line with a non-zero port; that line's codec goes
		// to the video screen.
		String codec = videoCodec(m.get(""));
		video = codec != null;
		if (video)
			service.startVideoCall("incoming", user(remote), codec);
		else
			service.startCallFrame("incoming", user(remote));
	}

	public void answer() {
		// Only for an incoming call that is not yet answered, so a second answer sends nothing.
		if (call != null && !outgoing && !answered) {
			reply(call, "200 OK", "Content-Type: application/sdp\r\n", sdp());
			connected(call.get(""));
		}
	}

	void connected(String sdp) {
		// Takes the first c=IN IP4 address and the first m=audio port of the remote SDP; an SDP
		// lacking either makes group throw before media starts.
		Matcher ip = Pattern.compile("c=IN IP4 (\\S+)").matcher(sdp), port = Pattern.compile("m=audio (\\d+)").matcher(sdp);
		ip.find();
		port.find();
		MediaManager.start(rtp, new InetSocketAddress(ip.group(1), Integer.parseInt(port.group(1))));
		answered = true;
		answeredAt = System.currentTimeMillis();
		service.updateCallStatus(service.getStatusText(4));
		// The ticker on the worker shows elapsed time as mm:ss every second, so 75 s shows 01:15;
		// ended cancels it.
		ticker = worker.scheduleAtFixedRate(new Runnable() {
			public void run() {
				long s = (System.currentTimeMillis() - answeredAt) / 1000;
				service.updateCallDuration(String.format("%02d:%02d", s / 60, s % 60));
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	public void hangUp() {
		Map<String, String> m = call;
		if (m == null)
			return;
		// An answered call sends BYE with a new CSeq; a ringing outgoing call sends CANCEL on the
		// INVITE's CSeq number; a ringing incoming call gets 603 Decline.
		if (answered)
			inDialog("BYE", cseq.incrementAndGet(), null);
		else if (outgoing)
			inDialog("CANCEL", Integer.parseInt(m.get("cseq").split(" ")[0]), null);
		else
			reply(m, "603 Decline", "", "");
		// A cancelled outgoing call stays open until the INVITE's final answer of 300 or more ends
		// it in the call callback.
		if (answered || !outgoing)
			ended();
	}

	// Logs the call (0 out, 1 in, 2 missed), stops media and closes the call screen.
	synchronized void ended() {
		// The inCall guard and synchronized together mean a BYE from the switch and a local
		// hang-up log the call only once.
		if (!inCall)
			return;
		String number = user(remote);
		// Log type 0 is outgoing, 1 answered incoming and 2 missed; duration is whole seconds
		// since answering, or 0 if never answered.
		CallLogDatabase.getInstance(service).insertCallLog(number, outgoing ? 0 : answered ? 1 : 2, started, answered ? (System.currentTimeMillis() - answeredAt) / 1000 : 0);
		if (ticker != null)
			ticker.cancel(false);
		service.stopMediaPlayback();
		rtp.close();
		call = null;
		answered = inCall = false;
		callState = CallState.READY;
		service.endCall();
	}

	public void sendDtmf(char digit) {
		// Only during an answered call; sent as an INFO with a dtmf-relay body, so digit 5 gives
		// Signal=5 and Duration=160.
		if (answered)
			inDialog("INFO", cseq.incrementAndGet(), "Signal=" + digit + "\r\nDuration=160\r\n");
	}

	// A video call offers or accepts video beside the audio; the device's camera and video engine
	// send and draw it (none here).
	String sdp() {
		// Audio is offered as PCMU (payload 0, 8000 Hz) on the RTP port; video, when on, is
		// offered two ports higher, so audio 40000 gives video 40002.
		String ip = socket.getLocalAddress().getHostAddress();
		return "v=0\r\no=- 0 0 IN IP4 " + ip + "\r\ns=-\r\nc=IN IP4 " + ip + "\r\nt=0 0\r\nm=audio " + rtp.getLocalPort() + " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n"
				+ (video ? "m=video " + (rtp.getLocalPort() + 2) + " RTP/AVP 96\r\na=rtpmap:96 " + VideoSupport.codec + "/90000\r\n" : "");
	}

	// The codec of an SDP's video line with a port (video offered or accepted), or null.
	static String videoCodec(String sdp) {
		// DOTALL lets .*? cross lines up to the first rtpmap after the video line; [1-9] skips a
		// port-0 line, which declines video.
		Matcher m = Pattern.compile("m=video [1-9].*?a=rtpmap:\\d+ ([^/]+)", Pattern.DOTALL).matcher(sdp);
		return m.find() ? m.group(1) : null;
	}

	// Chat, files and groups

	void message(String to, String callId, String headers, String body, Answer answer) {
		request("MESSAGE", to, callId, headers, body, answer);
	}

	public void sendFile(String number, String path) {
		// The public form always sends the file as a new message row.
		sendFile(number, path, null);
	}

	// Without a call id the file is stored as a new row; with one, that row's file is sent again.
	void sendFile(String number, String path, String callId) {
		try {
			File f = new File(path);
			// The whole file is read and sent as a single Base64 body in one MESSAGE.
			byte[] data = new byte[(int) f.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			in.readFully(data);
			in.close();
			// The file is read before the row is saved, so a file that cannot be read stores no
			// row; any error is dropped.
			if (callId == null) {
				callId = id();
				// The row keeps the plain path as content, and the text [file]:path is passed
				// beside it.
				service.saveOutgoingMessage(new Message(number, user, path, callId, "", "", "", System.currentTimeMillis()), "[file]:" + path);
			}
			message(number, callId, "X-File: " + f.getName() + "\r\nContent-Type: application/octet-stream\r\n", Base64.encodeToString(data, Base64.NO_WRAP), messageSender.sent(callId));
		} catch (Exception e) {
		}
	}

	// SMS: a MESSAGE for the number to the operator's SMS server, on a socket of its own; waits for
	// the server's answer and tells whether it took the text.
	public boolean sendSms(String number, String text) {
		// try-with-resources closes this socket on every path; the 5-second timeout makes an
		// unanswered receive throw, which returns false.
		try (DatagramSocket s = new DatagramSocket()) {
			s.setSoTimeout(5000);
			s.connect(smsServerAddress);
			// A standalone MESSAGE with CSeq 1 and a fresh Call-ID; it skips the pending map
			// because its answer is read right here.
			byte[] b = ("MESSAGE sip:" + number + "@" + domain + " SIP/2.0\r\nVia: SIP/2.0/UDP " + s.getLocalAddress().getHostAddress() + ":" + s.getLocalPort()
					+ ";branch=z9hG4bK" + id() + "\r\nFrom: <sip:" + user + "@" + domain + ">;tag=" + tag + "\r\nTo: <sip:" + number + "@" + domain + ">\r\nCall-ID: " + id()
					+ "\r\nCSeq: 1 MESSAGE\r\nContent-Length: " + text.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + text).getBytes(StandardCharsets.UTF_8);
			s.send(new DatagramPacket(b, b.length));
			DatagramPacket r = new DatagramPacket(new byte[4096], 4096);
			s.receive(r);
			return code(parse(new String(r.getData(), 0, r.getLength(), StandardCharsets.UTF_8))) == 200;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Each group action is a MESSAGE to the group user carrying X-Group headers, with member
	 * numbers in the body.
	 */
	public void createGroup(String members, String name) { group("create", "", name, members); }
	public void joinGroup(String groupId) { group("join", groupId, "", ""); }
	public void renameGroup(String groupId, String name) { group("rename", groupId, name, ""); }
	public void addGroupMembers(String groupId, String numbers) { group("add", groupId, "", numbers); }
	public void removeGroupMembers(String groupId, String numbers) { group("remove", groupId, "", numbers); }
	public void leaveGroup(String groupId) { group("leave", groupId, "", ""); }

	void group(final String action, String groupId, String name, String numbers) {
		// On 200, the switch's answer is applied as this user's own change, using the answer's
		// headers and body.
		message("group", id(), "X-Group-Action: " + action + "\r\nX-Group: " + groupId + "\r\nX-Group-Name: " + name + "\r\n", numbers, new Answer() {
			public void on(Map<String, String> a) {
				if (code(a) == 200)
					groupChanged(action, user, a);
			}
		});
	}

	// A group change, made by actor: this user's own (answer from the switch) or another member's.
	void groupChanged(String action, String actor, Map<String, String> m) {
		// Group id, name, members and Call-ID come from headers; the body lists the affected
		// numbers separated by semicolons.
		String id = m.get("x-group"), name = m.get("x-group-name"), members = m.get("x-group-members"), callId = m.get("call-id");
		// mine checks the body as a ;-bounded list, so body 111;222 with user 222 tests ;111;222;
		// for ;222; and is true.
		boolean me = actor.equals(user), mine = (";" + m.get("") + ";").contains(";" + user + ";");
		int textCode, membership = 1;
		// Create and join update the group directly and return early, without a logged event or
		// text code.
		if (action.equals("create")) {
			service.createGroupChat(actor, callId, id, name, members, 0);
			return;
		} else if (action.equals("join")) {
			service.updateGroupInfo(id, name, members, 0, 1);
			service.notifyGroupJoined(id);
			return;
		} else if (action.equals("rename"))
			textCode = me ? 13 : 14;
		else if (action.equals("add"))
			textCode = me ? 15 : mine ? 10 : 12;
		else if (action.equals("remove")) {
			// Status texts cover an own action, this user being affected, or another member;
			// another member removing this user gives 16 and membership 0.
			textCode = me ? 19 : mine ? 16 : 20;
			membership = mine ? 0 : 1;
		} else {
			textCode = me ? 17 : 18;
			membership = me ? 0 : 1;
		}
		// Membership 0 marks the group as left on this device.
		service.updateGroupInfo(id, name, members, 0, membership);
		CallLogDatabase.getInstance(service).addGroupEvent(callId, id, service.getStatusText(textCode));
		if (action.equals("rename"))
			service.notifyGroupName(id);
		else if (membership == 0)
			service.notifyGroupLeft(id);
		else
			service.updateGroupMembers(id);
	}

	void received(Map<String, String> m) throws Exception {
		String from = user(m.get("from")), group = m.get("x-group"), file = m.get("x-file"), body = m.get("");
		// Messages from the signup user carry the PIN for the x-username account.
		if (from.equals("signup"))
			service.savePinReceived(m.get("x-username"), body);
		else if (m.get("x-group-action") != null)
			groupChanged(m.get("x-group-action"), from, m);
		else {
			// The sender is saved and asked for presence before the message is stored.
			service.saveNumber(from);
			service.requestStatus(from);
			if (file != null) {
				// A file body is Base64, written under the app's external files directory with the
				// sent name, so a second file with the same name replaces the first.
				File f = new File(service.getExternalFilesDir(null), file);
				FileOutputStream out = new FileOutputStream(f);
				out.write(Base64.decode(body, Base64.DEFAULT));
				out.close();
				body = "[file]:" + f.getPath();
			}
			// The stored message lists this user as recipient and from as sender; group is empty
			// when the message has no X-Group.
			service.handleIncomingMessage(m.get("call-id"), new Message(user, from, body, m.get("call-id"), group == null ? "" : group, m.get("x-group-name"), m.get("x-group-members"), System.currentTimeMillis()));
		}
	}

	// Presence

	public void publishPresence(String status, String note) {
		// The body is the status word, a newline, then the note, the same form that presence
		// reads.
		request("PUBLISH", user, id(), "Event: presence\r\n", status + "\n" + note, new Answer() {
			public void on(Map<String, String> a) { published = code(a) == 200; }
		});
	}

	public void requestPresence(String number) {
		// No answer is tracked; the presence state arrives later as a NOTIFY.
		request("SUBSCRIBE", number, id(), "Event: presence\r\n", "", null);
	}

	void presence(String number, String body) {
		// The first line is the state word and the rest is the note, so away, newline, lunch gives
		// state 3 and note lunch.
		int i = body.indexOf('\n');
		int state = Math.max(0, PRESENCE.indexOf(i < 0 ? body : body.substring(0, i)));
		service.saveNumber(number);
		service.updateStatus(number, state, i < 0 ? "" : body.substring(i + 1));
		// State 1 (available) retries the messages that failed to that number.
		if (state == 1)
			service.retryFailedMessages(number);
	}

	// Signup: the switch acknowledges the request, sends the PIN, then checks it.

	public void requestSignupPin(String number) {
		// The request body is the number to send the PIN to; a 200 means the switch took the
		// request.
		request("MESSAGE", "signup", id(), "X-Signup: request\r\n", number, new Answer() {
			public void on(Map<String, String> a) {
				if (code(a) == 200)
					service.signupSmsAck();
				else
					service.signupFailed();
			}
		});
	}

	public void confirmSignupPin(String number, String pin) {
		// The body is the number, a newline, then the PIN.
		request("MESSAGE", "signup", id(), "X-Signup: confirm\r\n", number + "\n" + pin, new Answer() {
			public void on(Map<String, String> a) {
				if (code(a) == 200)
					service.confirmSignupPin();
				else
					service.signupFailed();
			}
		});
	}

	// SIP text

	void handle(Map<String, String> m) throws Exception {
		String first = m.get(" ");
		// Responses start with SIP/2.0; everything else is a request from the switch.
		if (first.startsWith("SIP/2.0")) {
			// Rebuilds the pending key from Call-ID and the CSeq header, e.g. abc 5 MESSAGE, the
			// same text send stored.
			String key = m.get("call-id") + " " + m.get("cseq");
			// Provisional answers keep the callback for the final one; a final answer removes it,
			// so a repeated final answer finds nothing.
			Answer a = code(m) < 200 ? pending.get(key) : pending.remove(key);
			if (a != null)
				a.on(m);
			return;
		}
		String method = first.substring(0, first.indexOf(' '));
		Map<String, String> c = call;
		// thisCall holds only when the request's Call-ID matches the current call's.
		boolean thisCall = c != null && c.get("call-id").equals(m.get("call-id"));
		if (method.equals("INVITE"))
			incoming(m);
		else if (method.equals("BYE") || method.equals("CANCEL")) {
			// A BYE or CANCEL for the current call gets 200; one for any other Call-ID gets 481.
			reply(m, thisCall ? "200 OK" : "481 Call Does Not Exist", "", "");
			// A CANCEL also closes the pending INVITE with 487, as SIP requires.
			if (thisCall && method.equals("CANCEL"))
				reply(c, "487 Request Terminated", "", "");
			if (thisCall)
				ended();
		} else if (method.equals("MESSAGE")) {
			// Each MESSAGE is answered before it is processed, so a processing error still leaves
			// the switch with a 200.
			reply(m, "200 OK", "", "");
			received(m);
		} else if (method.equals("NOTIFY")) {
			reply(m, "200 OK", "", "");
			presence(user(m.get("from")), m.get(""));
			if (m.get("x-picture") != null)
				service.updateProfilePic(user(m.get("from")), m.get("x-picture"));
		} else if (!method.equals("ACK"))
			reply(m, "405 Method Not Allowed", "", "");
	}

	static Map<String, String> parse(String text) {
		// Body goes under the key "" and the first line under " "; header names are lower-cased
		// and values trimmed, and a repeated header keeps its last value.
		Map<String, String> m = new HashMap<String, String>();
		int end = text.indexOf("\r\n\r\n");
		// Text with no blank line has no body, and all of it is treated as headers.
		m.put("", end < 0 ? "" : text.substring(end + 4));
		String[] lines = text.substring(0, end < 0 ? text.length() : end).split("\r\n");
		m.put(" ", lines[0]);
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			// A header line without a colon makes substring throw, and the whole parse fails.
			m.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
		}
		return m;
	}

	static int code(Map<String, String> m) {
		// Characters 8 to 10 of a status line, so SIP/2.0 200 OK gives 200.
		return Integer.parseInt(m.get(" ").substring(8, 11));
	}

	static String user(String header) {
		// Returns the text between sip: and the next @, so <sip:555@sw>;tag=x gives 555.
		int at = header.indexOf("sip:") + 4;
		return header.substring(at, header.indexOf('@', at));
	}

	static String id() {
		// A random non-negative 64-bit value in hex, used for Call-IDs and Via branches; a new
		// Random is made on every call.
		return Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
	}

	Map<String, String> request(String method, String to, String callId, String headers, String body, Answer answer) {
		// A request outside any dialog: From is this user with the tag, To is the target or this
		// user when to is null (as for REGISTER), and CSeq takes the next counter value.
		return send(method, to, callId, "<sip:" + user + "@" + domain + ">;tag=" + tag, to == null ? "<sip:" + user + "@" + domain + ">" : "<sip:" + to + "@" + domain + ">", cseq.incrementAndGet(), headers, body, answer);
	}

	void inDialog(String method, int n, String dtmf) {
		Map<String, String> c = call;
		// Inside the current call, From is the INVITE's From for outgoing calls and local for
		// incoming ones, while To is remote with its tag.
		String from = outgoing ? c.get("from") : local;
		send(method, user(remote), c.get("call-id"), from, remote, n, dtmf == null ? "" : "Content-Type: application/dtmf-relay\r\n", dtmf == null ? "" : dtmf, null);
	}

	Map<String, String> send(String method, String to, String callId, String from, String toHeader, int n, String headers, String body, Answer answer) {
		// The Request-URI is to@domain, or just the domain when to is null; every request gets a
		// fresh branch.
		String text = method + " sip:" + (to == null ? "" : to + "@") + domain + " SIP/2.0\r\nVia: SIP/2.0/UDP " + contact + ";branch=z9hG4bK" + id()
				+ "\r\nFrom: " + from + "\r\nTo: " + toHeader + "\r\nCall-ID: " + callId + "\r\nCSeq: " + n + " " + method
				+ "\r\nContact: <sip:" + user + "@" + contact + ">\r\nMax-Forwards: 70\r\n" + headers;
		// The callback is stored before the datagram is queued, so a quick reply on the receive
		// thread already finds it.
		if (answer != null)
			pending.put(callId + " " + n + " " + method, answer);
		out(text, body);
		// Returns the request as a header map; the added CRLF closes the header block, so the
		// parsed body is empty.
		return parse(text + "\r\n");
	}

	void reply(Map<String, String> m, String status, String headers, String body) {
		String to = m.get("to");
		// Copies Via, From, Call-ID and CSeq from the request and adds this tag to To only when it
		// has none, so 180 and 200 for one INVITE carry the same tag.
		out("SIP/2.0 " + status + "\r\nVia: " + m.get("via") + "\r\nFrom: " + m.get("from") + "\r\nTo: " + to + (to.contains("tag=") ? "" : ";tag=" + tag)
				+ "\r\nCall-ID: " + m.get("call-id") + "\r\nCSeq: " + m.get("cseq") + "\r\nContact: <sip:" + user + "@" + contact + ">\r\n" + headers, body);
	}

	void out(String head, String body) {
		// The socket is read now, so the queued send uses the socket current at call time even if
		// shutdown clears the field later.
		final DatagramSocket s = socket;
		// Content-Length counts the body's UTF-8 bytes, so é counts as 2.
		final byte[] b = (head + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8);
		worker.execute(new Runnable() {
			public void run() {
				// Send errors are dropped, including those from a closed or null socket.
				try {
					s.send(new DatagramPacket(b, b.length));
				} catch (Exception e) {
				}
			}
		});
	}

	static String md5(String s) throws Exception {
		// %032x keeps leading zeros, so the digest is always 32 lowercase hex digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	static String param(String header, String name) {
		// Returns the quoted value of name="..." in the header, or an empty string if absent; name
		// is used as a regex, e.g. realm.
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(header);
		return m.find() ? m.group(1) : "";
	}
}
