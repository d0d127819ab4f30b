/*
 * InfoDialogListener on the transfer activity, which also finishes the activity when closeAfter is
 * true.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

final class AlertDialogListener extends InfoDialogListener {

	AlertDialogListener(MoneyTransferActivity activity, boolean closeAfter) {
		super(activity, closeAfter);
	}
}
