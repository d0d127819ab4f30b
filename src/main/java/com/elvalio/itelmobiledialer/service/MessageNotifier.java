package com.elvalio.itelmobiledialer.service;

final class MessageNotifier implements Runnable {
	final DialerService service;
	private String number, content, groupId;

	MessageNotifier(DialerService service) {
		this.service = service;
	}

	void setMessage(String number, String content, String groupId) {
		this.number = number;
		this.content = content;
		this.groupId = groupId;
	}

	public void run() {
		service.updateSettings(number, content, groupId);
	}
}
