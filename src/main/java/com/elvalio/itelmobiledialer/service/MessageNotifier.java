package com.elvalio.itelmobiledialer.service;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

// One queued message per post, so two messages arriving before the handler runs both notify.
final class MessageNotifier implements Runnable {
	final DialerService service;
	private final Queue<String[]> messages = new ConcurrentLinkedQueue<String[]>();

	MessageNotifier(DialerService service) {
		this.service = service;
	}

	void setMessage(String number, String content, String groupId) {
		messages.add(new String[] { number, content, groupId });
	}

	public void run() {
		String[] m = messages.poll();
		service.notifyMessage(m[0], m[1], m[2]);
	}
}
