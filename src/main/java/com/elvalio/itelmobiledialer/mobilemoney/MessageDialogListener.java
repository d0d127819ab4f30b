/*
 * Closes its dialog only; the fragment's activity is never finished.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

final class MessageDialogListener extends InfoDialogListener {

	MessageDialogListener(TransferInputFragment fragment) {
		super(fragment.getActivity());
	}
}
