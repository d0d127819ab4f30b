/*
 * Returns from the confirmation page to the input page; the fragment's activity must be a
 * MoneyTransferActivity or the cast fails.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;

	BackButtonListener(MoneyTransferConfirmationFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View view) {
		((MoneyTransferActivity) fragment.getActivity()).showInputFragment();
	}
}
