/*
 * Sets the background of the registration_status ImageView of a TopUpLogReportActivity to the
 * given drawable resource, as a Runnable that can be posted to the UI thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class SetLogReportStatusImageRunnable implements Runnable {

	final TopUpLogReportActivity activity;

	final int imageResId;

	SetLogReportStatusImageRunnable(TopUpLogReportActivity activity, int imageResId) {
		this.activity = activity;
		this.imageResId = imageResId;
	}

	@Override
	public final void run() {
		((ImageView) activity.findViewById(R.id.registration_status))
				.setBackgroundResource(imageResId);
	}

}
