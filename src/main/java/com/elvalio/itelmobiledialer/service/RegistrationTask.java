package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

// One run per startRegistration, on its own thread. A refused login waits for new credentials, an
// operator code the lookup does not answer is asked for again, and an unreachable switch is tried
// again, each time after twice the delay (up to five minutes).
final class RegistrationTask implements Runnable {
	final DialerService service;

	RegistrationTask(DialerService service) {
		this.service = service;
	}

	public void run() {
		final DialerService s = service;
		if (s.sipProvider == null)
			s.sipProvider = new SIPProvider(s);
		s.lastRegistrationTime = System.currentTimeMillis();
		s.updateRegistrationImage(false);
		s.updateDisplayStatus(s.getStatusText(1));
		DialerService.registered = s.sipProvider.register();
		s.updateRegistrationImage(DialerService.registered);
		if (DialerService.registered) {
			s.retryDelay = 2000;
			s.updateDisplayStatus(s.getStatusText(3));
			DialerService.resetBalance(s);
			s.refreshContacts();
			// The first registration after a signup: the device keeps the account.
			if (DialerService.signupPending) {
				DialerService.signupPending = false;
				s.registerAccount();
			}
		} else if (s.sipProvider.refused)
			s.updateDisplayStatus(s.getStatusText(7));
		else if (s.sipProvider.switchAddress == null) {
			s.updateDisplayStatus(s.getStatusText(5));
			s.requestOperator();
		}
		else if (!DialerService.signupPending) {
			s.updateDisplayStatus(s.getStatusText(2));
			s.serviceHandler.postDelayed(() -> {
				if (DialerService.instance == s && !DialerService.registered)
					s.startRegistration();
			}, s.retryDelay);
			s.retryDelay = Math.min(2 * s.retryDelay, 300000);
		}
	}
}
