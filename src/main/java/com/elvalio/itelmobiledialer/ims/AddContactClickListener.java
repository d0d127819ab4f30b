/*
 * Click listener for a member row that passes the adapter's owner and the row's number to
 * GroupMembersFragment.addToContacts.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class AddContactClickListener implements View.OnClickListener {
	final GroupMembersAdapter adapter;
	final String number;

	AddContactClickListener(GroupMembersAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	public void onClick(View v) {
		GroupMembersFragment.addToContacts(adapter.owner, number);
	}
}
