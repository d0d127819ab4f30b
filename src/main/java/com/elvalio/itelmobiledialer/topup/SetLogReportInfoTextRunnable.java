/*
 * Puts the given text into the info TextView of a TopUpLogReportActivity, as a Runnable that can
 * be posted to the thread that owns the views.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.TextView;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class SetLogReportInfoTextRunnable implements Runnable {

	final TopUpLogReportActivity activity;

	final CharSequence text;
	
	SetLogReportInfoTextRunnable(TopUpLogReportActivity activity, CharSequence text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run() {
		((TextView) activity.findViewById(R.id.info)).setText(text);
	}

}
