/*
 * Opens the system insert screen for a new contact, started from the list fragment's activity,
 * when the view it is set on is clicked.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

final class AddContactClickListener implements View.OnClickListener {
	final ContactListFragment fragment;

	AddContactClickListener(ContactListFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		// The fragment must be attached, because getActivity() is null otherwise.
		fragment.getActivity().startActivity(new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI));
	}
}
