/*
 * Runs the video call screen through local broadcasts alone. It listens on the dialer's broadcast
 * action for status text and a finish signal, and it sends accept or reject on the GUI action. The
 * receiver is registered in onCreate and removed in onDestroy, so it lives only as long as the
 * activity.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

// Video call screen: the number, the call status, answer and end.
public class IncomingVideoCallAcitivity extends Activity {
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If one intent carries both extras, the finish extra wins and the status is ignored.
			if (intent.hasExtra("call_finish"))
				finish();
			else if (intent.hasExtra("display_status"))
				((TextView) findViewById(R.id.video_status)).setText(intent.getStringExtra("display_status"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_call_screen);
		((TextView) findViewById(R.id.video_number)).setText(getIntent().getStringExtra("number"));
		// Accept hides its own button after sending, so it cannot be sent twice.
		findViewById(R.id.video_accept).setOnClickListener(v -> {
			send("accept");
			v.setVisibility(View.GONE);
		});
		// End sends reject whether or not the call was answered.
		findViewById(R.id.video_end).setOnClickListener(v -> send("reject"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Package-visible, so the outgoing subclass shares it; every action travels as the "from_call"
	 * extra of the GUI broadcast.
	 */
	void send(String action) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("from_call", action));
	}
}
