package com.elvalio.itelmobiledialer.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

// Tracks GSM calls; a call-through call hands VoIP back once the phone is idle again.
final class CallStateListener extends PhoneStateListener {
	final DialerService service;

	CallStateListener(DialerService service) {
		this.service = service;
	}

	@Override
	public void onCallStateChanged(int state, String number) {
		DialerService.callInProgress = state != TelephonyManager.CALL_STATE_IDLE;
		if (state == TelephonyManager.CALL_STATE_IDLE && DialerService.callThroughActive) {
			DialerService.callThroughActive = false;
			DialerService.voipEnabled = true;
		}
	}
}
