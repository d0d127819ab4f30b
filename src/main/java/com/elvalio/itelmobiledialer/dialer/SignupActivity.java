/*
 * Runs in two steps keyed on the PIN field's visibility: first the number is saved and a PIN
 * requested, then the number and typed PIN are confirmed. Both requests run on a new thread, and
 * replies come back on the signupintent local broadcast, where success hands the stored operator
 * code to the service and closes the screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

// Signup without credentials: the phone number gets a PIN, the confirmed PIN becomes the password.
public class SignupActivity extends Activity {
	TextView number, pin;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("requesttype");
			if (type.equals("success")) {
				RootActivity.postOperatorUpdate(SignupActivity.this,
						getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("op_code", ""));
				finish();
			} else if (type.equals("failed"))
				Toast.makeText(SignupActivity.this, R.string.signup_failed, Toast.LENGTH_LONG).show();
			else {
				// Any other reply means a PIN was issued: the field appears, prefilled from
				// TEMP_PIN, which switches the button to confirm mode.
				pin.setVisibility(View.VISIBLE);
				pin.setText(getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("TEMP_PIN", ""));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_screen);
		number = (TextView) findViewById(R.id.signup_number);
		pin = (TextView) findViewById(R.id.signup_pin);
		findViewById(R.id.signup_button).setOnClickListener(v -> {
			final String n = number.getText().toString().trim(), p = pin.getText().toString().trim();
			final boolean confirm = pin.getVisibility() == View.VISIBLE;
			// A blank number, or a blank PIN in confirm mode, is ignored without feedback.
			if (n.length() == 0 || confirm && p.length() == 0)
				return;
			// Saved before either request, whether or not that request later succeeds.
			getSharedPreferences("MobileDialer", MODE_PRIVATE).edit().putString("phone", n).commit();
			new Thread(() -> {
				if (confirm)
					SIPProvider.getInstance().confirmSignupPin(n, p);
				else
					requestPin(n);
			}).start();
		});
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Overridden by SignupActivityWithSMS, which sends its SMS before this request.
	 */
	void requestPin(String number) {
		SIPProvider.getInstance().requestSignupPin(number);
	}
}
