/*
 * Binder that gives its holder the DialerService it was built with, through getService.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.Binder;

public final class ServiceBinder extends Binder {
	final DialerService service;

	ServiceBinder(DialerService service) {
		this.service = service;
	}

	public DialerService getService() {
		return service;
	}
}
