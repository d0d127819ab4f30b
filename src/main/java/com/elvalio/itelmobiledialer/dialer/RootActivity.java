/*
 * Sets up four tabs, each an activity intent, keeps a handle on the chats tab label to flag new
 * messages, and starts DialerService. Service events reach onSplash through a local receiver that
 * is registered in onCreate and removed in onDestroy. A static flag lets onResume restart the
 * service after it has gone. The operator code can be asked for in a dialog and is passed to the
 * service through a short bind.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.ImsHistoryFragment;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.ServiceBinder;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

/**
 * Launcher: tabs for the dialpad, call log, phonebook and chats; starts the service and answers
 * its splash_intent broadcasts.
 */
public class RootActivity extends TabActivity {
	/**
	 * Public and static, so it can be set without a reference to this activity; it is cleared
	 * before each startService, so one stop leads to one restart.
	 */
	public static boolean serviceDestroyed;
	private TextView chatTab;
	private final BroadcastReceiver splashReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onSplash(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TabHost tabs = getTabHost();
		addTab(tabs, R.string.root_tab_dialpad, new Intent(this, ITelMobileDialerGUI.class));
		addTab(tabs, R.string.root_tab_call_log, new Intent(this, CallLogActivity.class));
		addTab(tabs, R.string.root_tab_phonebook, new Intent(this, PhoneBookContainerActivity.class));
		chatTab = addTab(tabs, R.string.root_tab_chats, new Intent(this, FragmentHostActivity.class).putExtra("fragment",
				ImsHistoryFragment.class.getName()));
		// Opening the chats tab, index 3, restores its plain label and clears the new-message mark
		// that onSplash sets.
		tabs.setOnTabChangedListener(tag -> {
			if (tabs.getCurrentTab() == 3)
				chatTab.setText(R.string.root_tab_chats);
		});
		LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));
		serviceDestroyed = false;
		startService(new Intent(this, DialerService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The service stopped while this screen stayed (e.g. after a call that a push started).
		if (serviceDestroyed) {
			serviceDestroyed = false;
			startService(new Intent(this, DialerService.class));
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
		super.onDestroy();
	}

	/**
	 * The label string doubles as the tab tag, so two tabs with the same label would share a tag.
	 */
	private TextView addTab(TabHost tabs, int label, Intent intent) {
		TextView title = new TextView(this);
		title.setText(label);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 24, 0, 24);
		tabs.addTab(tabs.newTabSpec(getString(label)).setIndicator(title).setContent(intent));
		return title;
	}

	/**
	 * Only the first extra found in this order is acted on, so an intent with both exit and
	 * operator_name just finishes; show_tab_notification is dropped while the chats tab is
	 * current.
	 */
	void onSplash(Intent intent) {
		if (intent.hasExtra("exit"))
			finish();
		else if (intent.hasExtra("get_operator"))
			askOperator();
		else if (intent.hasExtra("newtork_unavialble"))
			Toast.makeText(this, R.string.root_network_unavailable, Toast.LENGTH_LONG).show();
		else if (intent.getStringExtra("operator_name") != null)
			setTitle(intent.getStringExtra("operator_name"));
		else if (intent.hasExtra("show_tab_notification") && getTabHost().getCurrentTab() != 3)
			chatTab.setText(R.string.root_tab_chats_new);
	}

	// An empty code is refused and asked for again.
	void askOperator() {
		// The dialog cannot be cancelled, so only OK closes it; a blank code shows a toast and
		// opens a fresh dialog.
		final EditText code = new EditText(this);
		new AlertDialog.Builder(this).setTitle(R.string.opcode).setView(code).setCancelable(false)
				.setPositiveButton(R.string.ok_button, (dialog, which) -> {
					String text = code.getText().toString().trim();
					if (text.length() == 0) {
						Toast.makeText(this, R.string.invalid_code, Toast.LENGTH_SHORT).show();
						askOperator();
					} else
						postOperatorUpdate(this, text);
				}).show();
	}

	// Hands the operator code to the service, which stores it and registers again.
	static void postOperatorUpdate(Context context, final String code) {
		// The application context keeps the binding valid after the calling activity finishes, as
		// SignupActivity does right after calling this.
		final Context app = context.getApplicationContext();
		app.bindService(new Intent(app, DialerService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				((ServiceBinder) binder).getService().postOperatorUpdate(code);
				// Unbinds right after the single call; BIND_AUTO_CREATE creates the service if it
				// is not running.
				app.unbindService(this);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Sends the number as startcall on a local broadcast; nothing here starts the call directly.
	 */
	public void dial(String number) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startcall", number));
	}

	public void handleBackPressed() {
		// Sends the whole task to the background instead of finishing, so the tabs keep their
		// state.
		moveTaskToBack(true);
	}
}
