/*
 * Builds the dialpad tab and fills it from cached static text and the SIP registration flag, then
 * keeps it current from local broadcasts on the dialpad action until it is destroyed. The call
 * button hands the trimmed number to the hosting RootActivity, and the options menu opens one of
 * five screens by item id.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.ims.ImsStatusFragment;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;
import com.elvalio.itelmobiledialer.topup.TopUpLogReportActivity;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

// Dialpad tab: number and call button; status, balance, registration and info from the service.
public class ITelMobileDialerGUI extends Activity {
	/**
	 * Static so that a recreated tab shows the last status and info at once, before any new
	 * broadcast arrives.
	 */
	public static String statusTitle = "", infoText = "";
	private TextView status, balance, info, number;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first extra is read, so each broadcast must carry a single key.
			String key = intent.getExtras().keySet().iterator().next();
			String value = intent.getExtras().get(key) + "";
			// Matches on the part after the last dot, so "x.update_balance" gives
			// "update_balance"; a key with no dot is used whole, because lastIndexOf returns -1.
			switch (key.substring(key.lastIndexOf('.') + 1)) {
			case "update_registration_image": showRegistration(intent.getBooleanExtra(key, false)); break;
			case "update_display_status": status.setText(statusTitle = value); break;
			case "update_info":
			case "rate_duration": info.setText(infoText = value); break;
			case "update_balance": balance.setText(value); break;
			case "update_number": number.setText(value); break;
			case "reset_text": number.setText("");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialpad_screen);
		status = (TextView) findViewById(R.id.dialpad_status);
		balance = (TextView) findViewById(R.id.dialpad_balance);
		info = (TextView) findViewById(R.id.info);
		number = (TextView) findViewById(R.id.dialpad_number);
		status.setText(statusTitle);
		info.setText(infoText);
		showRegistration(SIPProvider.registered);
		findViewById(R.id.dialpad_call).setOnClickListener(v -> {
			String n = number.getText().toString().trim();
			// An empty or blank number does nothing; the cast holds because this activity runs as
			// a RootActivity tab.
			if (n.length() > 0)
				((RootActivity) getParent()).dial(n);
		});
		// Registered for the activity's whole life, not just while it is visible, so a background
		// tab still gets updates.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	void showRegistration(boolean registered) {
		findViewById(R.id.registration_status).setBackgroundResource(registered ? R.drawable.active : R.drawable.inactive);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 0, Menu.NONE, R.string.dialpad_menu_topup);
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.dialpad_menu_topup_log);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.dialpad_menu_money_transfer);
		menu.add(Menu.NONE, 3, Menu.NONE, R.string.dialpad_menu_chat_status);
		menu.add(Menu.NONE, 4, Menu.NONE, R.string.dialpad_menu_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Indexed by item id, so the order must match ids 0 to 4 as given in onCreateOptionsMenu;
		// the fragment extra only matters to FragmentHostActivity.
		Class<?>[] screens = { MobileTopUpActivity.class, TopUpLogReportActivity.class, MoneyTransferActivity.class,
				FragmentHostActivity.class, SettingsActivity.class };
		startActivity(new Intent(this, screens[item.getItemId()]).putExtra("fragment", ImsStatusFragment.class.getName()));
		return true;
	}
}
