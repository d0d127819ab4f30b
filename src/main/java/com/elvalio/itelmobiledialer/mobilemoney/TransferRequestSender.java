package com.elvalio.itelmobiledialer.mobilemoney;

import java.io.IOException;
import java.net.Socket;

/**
 * Writes one request line: the request name and its fields, tab separated.
 */
final class TransferRequestSender {

	static void send(Socket s, String request, String[] data) {
		StringBuilder line = new StringBuilder(request);
		for (String field : data)
			line.append('\t').append(field);
		synchronized (s) {
			try {
				s.getOutputStream().write(line.append('\n').toString().getBytes("UTF-8"));
			} catch (IOException e) {}
		}
	}
}
