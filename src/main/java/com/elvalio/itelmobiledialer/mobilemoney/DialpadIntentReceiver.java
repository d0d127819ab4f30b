/*
 * Each extra is checked on its own, so one broadcast may update the info text, the registration
 * image, or both.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the service's header updates: the info text and the registration image.
 */
final class DialpadIntentReceiver extends BroadcastReceiver {

	final MoneyTransferActivity activity;

	DialpadIntentReceiver(MoneyTransferActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("com.elvalio.itelmobiledialer.message.update_info"))
			activity.setInfoText(intent.getStringExtra("com.elvalio.itelmobiledialer.message.update_info"));
		if (intent.hasExtra("com.elvalio.itelmobiledialer.message.update_registration_image"))
			activity.setRegistrationStatus(intent.getBooleanExtra("com.elvalio.itelmobiledialer.message.update_registration_image", false));
	}
}
