package com.elvalio.itelmobiledialer.topup;

import android.view.View;

final class TopUpConfirmHolder implements View.OnClickListener {

	final ConfirmTopUpActivity activity;

	TopUpConfirmHolder(ConfirmTopUpActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		new TopUpAmountLoadTask(this).execute("");
	}
}
