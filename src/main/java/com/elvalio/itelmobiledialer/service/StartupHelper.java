/*
 * init builds a SettingsStore on the service and keeps it in the static
 * DialerService.settingsStore field.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.SettingsStore;

final class StartupHelper {
	final DialerService service;

	StartupHelper(DialerService service) {
		this.service = service;
	}

	void init() {
		DialerService.settingsStore = new SettingsStore(service);
	}
}
