package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

// VoIP or call-through on Wi-Fi and on mobile data: each group stores its checked button's id under
// its tag (wifion, gon), which DialerService.dial reads.
public class SettingsActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen);
		prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		show(R.id.wifi_choice, R.id.wifi_on_voip);
		show(R.id.g_choice, R.id.g_on_voip);
	}

	private void show(int id, int voip) {
		RadioGroup group = (RadioGroup) findViewById(id);
		group.check(prefs.getInt((String) group.getTag(), voip));
		group.setOnCheckedChangeListener(this);
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		prefs.edit().putInt((String) group.getTag(), checkedId).commit();
	}
}
