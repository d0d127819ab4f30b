package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

// Call progress from the service; the other keys on this action are for other screens.
final class DialerBroadcastReceiver extends BroadcastReceiver {
	final CallFrameGUIActivity owner;

	DialerBroadcastReceiver(CallFrameGUIActivity owner) {
		this.owner = owner;
	}

	public void onReceive(Context context, Intent intent) {
		String value = intent.getStringExtra("display_status");
		if (value != null) {
			owner.statusText.setText(value);
		} else if ((value = intent.getStringExtra("display_duration")) != null) {
			// The timer runs once the call is up, so an accepted incoming call gets the end-call row.
			owner.showOutgoingCallControls();
			owner.timerText.setText(value);
			owner.qualityBar.setVisibility(View.VISIBLE);
			owner.updateLinkQuality();
		} else if (intent.hasExtra("call_finish")) {
			owner.finish();
		}
	}
}
