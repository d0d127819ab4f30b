/*
 * Lists a contact's phone numbers as plain one-line rows in the details activity and turns a row
 * tap into a choice stored on that activity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// Tapping a number picks it and opens the call/sms/ims row; back closes the row again.
final class ContactNumberAdapter extends ArrayAdapter<String> implements View.OnClickListener {
	final ShowDetailsActivity activity;

	ContactNumberAdapter(ShowDetailsActivity activity, Context context, ArrayList<String> numbers) {
		super(context, android.R.layout.simple_list_item_1, numbers);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// The listener is set on every returned view, recycled or new, so each row reaches onClick
		// whatever the list's own item-click setup is.
		v.setOnClickListener(this);
		return v;
	}

	public void onClick(View v) {
		// Rows come from simple_list_item_1, whose view is a TextView, so the cast holds and its
		// text is the number itself.
		activity.phoneNumber = ((TextView) v).getText().toString();
		activity.optionsLayout.setVisibility(View.VISIBLE);
		// List clicks stay off while the options row is shown, and this class never turns them
		// back on.
		activity.phoneNumberList.setClickable(false);
	}
}
