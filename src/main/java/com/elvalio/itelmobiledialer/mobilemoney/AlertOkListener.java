/*
 * InfoDialogListener for the fragment's activity, so the fragment must be attached when this is
 * built.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

final class AlertOkListener extends InfoDialogListener {

	AlertOkListener(MoneyTransferConfirmationFragment fragment, boolean closeAfter) {
		super(fragment.getActivity(), closeAfter);
	}
}
