package com.elvalio.itelmobiledialer.service;

import android.telephony.PhoneStateListener;

// Tracks GSM calls; a call-through call hands VoIP back once the phone is idle again.
final class CallStateListener extends PhoneStateListener {
	final DialerService service;

	CallStateListener(DialerService service) {
		this.service = service;
	}

	@Override
	public void onCallStateChanged(int state, String number) {
		DialerService.callInProgress = state != 0;
		if (state == 0 && DialerService.callThroughActive) {
			DialerService.callThroughActive = false;
			DialerService.voipEnabled = true;
		}
	}
}
