package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// A push wakes the service, which registers so the call or message behind it can arrive.
public class GCMMessageReceiver extends BroadcastReceiver {
	static boolean startedByPush;

	static void handlePush(Intent intent) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		startedByPush = DialerService.instance == null;
		context.startService(new Intent(context, DialerService.class).putExtra("got_push", ""));
	}
}
