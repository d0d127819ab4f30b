package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Picks a phone number from the contacts; the result comes back under the request code.
 */
class ContactPickerListener implements View.OnClickListener {

	final TransferInputFragment fragment;
	private final int requestCode;

	ContactPickerListener(TransferInputFragment fragment) {
		this(fragment, 12321);
	}

	ContactPickerListener(TransferInputFragment fragment, int requestCode) {
		this.fragment = fragment;
		this.requestCode = requestCode;
	}

	public final void onClick(View view) {
		fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), requestCode);
	}
}
