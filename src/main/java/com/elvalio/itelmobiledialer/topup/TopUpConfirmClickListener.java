/*
 * Each click on confirm starts a new TopUpAmountLoadTask, which gets this listener and through it
 * the confirming activity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;

final class TopUpConfirmClickListener implements View.OnClickListener {

	final ConfirmTopUpActivity activity;

	TopUpConfirmClickListener(ConfirmTopUpActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		new TopUpAmountLoadTask(this).execute("");
	}
}
