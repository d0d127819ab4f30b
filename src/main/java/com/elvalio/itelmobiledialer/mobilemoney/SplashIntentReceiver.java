package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the screen when the service tells the screens to exit.
 */
final class SplashIntentReceiver extends BroadcastReceiver {

	final MoneyTransferActivity activity;

	SplashIntentReceiver(MoneyTransferActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("exit"))
			activity.finish();
	}
}
