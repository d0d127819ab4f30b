package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

// SMS composer for the number in "to1": Send gives the text to the operator's SMS server, tells
// whether it was sent and closes when it was.
public class NewSMSActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_sms_screen);
		final TextView to = (TextView) findViewById(R.id.sms_to), text = (TextView) findViewById(R.id.sms_text);
		to.setText(getIntent().getStringExtra("to1"));
		findViewById(R.id.sms_send).setOnClickListener(v -> {
			final String number = to.getText().toString(), body = text.getText().toString();
			if (number.length() == 0 || body.length() == 0) {
				Toast.makeText(this, R.string.sms_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			new Thread(() -> {
				final boolean sent = SIPProvider.getInstance().sendSms(number, body);
				runOnUiThread(() -> {
					Toast.makeText(this, sent ? R.string.sms_sent : R.string.sms_failed, Toast.LENGTH_SHORT).show();
					if (sent)
						finish();
				});
			}).start();
		});
	}
}
