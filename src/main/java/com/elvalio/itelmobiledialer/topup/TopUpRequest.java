/*
 * Every request goes out as one UTF-8 line of tab-joined fields, using the same socket that
 * TopUpClient reads replies from.
 */
package com.elvalio.itelmobiledialer.topup;

import android.text.TextUtils;

import java.io.IOException;
import java.net.Socket;

/**
 * Writes one request line: the request name and its fields, tab separated.
 */
final class TopUpRequest {

	static void send(Socket s, String... fields) {
		// Locking on the socket keeps lines from threads sending at the same time from
		// interleaving. A failed write is ignored, so the only sign of it is a reply that never
		// arrives.
		synchronized (s) {
			try {
				s.getOutputStream().write((TextUtils.join("\t", fields) + "\n").getBytes("UTF-8"));
			} catch (IOException e) {}
		}
	}

	static void requestCountryList(Socket s, String user) {
		send(s, "TCOUNTRIES", user);
	}

	static void requestOperatorList(Socket s, String countryCode, String user) {
		send(s, "TOPERATORS", countryCode, user);
	}

	static void requestAmount(Socket s, String operatorId, String mobile, String service, String user) {
		send(s, "TAMOUNT", operatorId, mobile, service, user);
	}

	static void requestTopUp(Socket s, String operatorId, String mobile, String amount, String user, String key) {
		send(s, "TTOPUP", operatorId, mobile, amount, user, key);
	}

	static void requestLogStatus(Socket s, String[] ids, String user) {
		// The ids become separate tab fields after the user. An empty array leaves one trailing
		// empty field.
		send(s, "TSTATUS", user, TextUtils.join("\t", ids));
	}
}
