/*
 * Opens the system contact editor for the contact shown in the details fragment, and does nothing
 * while the fragment holds no contact id.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

final class EditClickListener implements View.OnClickListener {
	final ShowDetailsFragment fragment;

	EditClickListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		if (fragment.contactId != null)
			fragment.getActivity().startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Contacts.CONTENT_URI, fragment.contactId)));
	}
}
