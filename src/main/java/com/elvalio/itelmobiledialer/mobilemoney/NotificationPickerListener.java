/*
 * Contact picker whose result returns under its own request code, distinct from the default one.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

final class NotificationPickerListener extends ContactPickerListener {

	NotificationPickerListener(TransferInputFragment fragment) {
		super(fragment, 12323);
	}
}
