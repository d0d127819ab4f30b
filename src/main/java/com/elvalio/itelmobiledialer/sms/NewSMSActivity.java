package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

// SMS composer for the number in "to1".
public class NewSMSActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_sms_screen);
		((TextView) findViewById(R.id.sms_to)).setText(getIntent().getStringExtra("to1"));
	}
}
