/*
 * Saves the given operator code as op_code with a synchronous commit, then starts registration, so
 * the code is written before registering begins.
 */
package com.elvalio.itelmobiledialer.service;

final class OperatorUpdateTask implements Runnable {
	final DialerService service;
	final String code;

	OperatorUpdateTask(DialerService service, String code) {
		this.service = service;
		this.code = code;
	}

	public void run() {
		service.prefs.edit().putString("op_code", code).commit();
		service.startRegistration();
	}
}
