package com.elvalio.itelmobiledialer.dialer;

import android.telephony.SmsManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

// The operator checks the number by an SMS from the phone to its signup number; the switch
// acknowledges it ("sms_ack") and sends the PIN.
public class SignupActivityWithSMS extends SignupActivity {
	@Override
	void requestPin(String number) {
		SmsManager.getDefault().sendTextMessage(SIPProvider.getStunInfo().signupNumbers.get(0).toString(), null,
				number, null, null);
		super.requestPin(number);
	}
}
