package com.elvalio.itelmobiledialer.service;

// Started instead of a second call while one is going on.
final class CallStateThread extends Thread {
	CallStateThread(DialerService service) {
	}
}
