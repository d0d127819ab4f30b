package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

// Rows _id, number, name, presencestate, presencenote of the dialog's numbers.
final class MembersLoader extends WatchedCursorLoader {
	final GroupMembersFragment owner;

	MembersLoader(GroupMembersFragment owner, Context context) {
		super(context);
		this.owner = owner;
	}

	Cursor query() {
		return owner.contactStore.getContacts((String[]) owner.numbers.toArray(new String[0]));
	}
}
