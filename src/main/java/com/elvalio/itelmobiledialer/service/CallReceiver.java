package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallDurationFormatter;

// GSM dials: emergency numbers and the service's own call-through dial go through unchanged, the
// own dial handing VoIP back; another app's dial is taken over and placed by the service.
final class CallReceiver extends BroadcastReceiver {
	final DialerService service;

	CallReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		if (PhoneNumberUtils.isEmergencyNumber(number))
			return;
		if (DialerService.callThroughActive) {
			DialerService.callThroughActive = false;
			DialerService.voipEnabled = true;
		} else if (DialerService.voipEnabled && SIPProvider.registered) {
			setResultData(null);
			DialerService.dial(service,
					CallDurationFormatter.formatNumber(number, service.getUsername()), 0);
		}
	}
}
