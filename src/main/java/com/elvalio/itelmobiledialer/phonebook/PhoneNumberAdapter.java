/*
 * Same number list as the activity version but for the details fragment: a tap stores the number
 * on the fragment and changes views found under the fragment's root view.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.ArrayList;

// Tapping a number picks it and opens the call/sms/ims row; back closes the row again.
final class PhoneNumberAdapter extends ArrayAdapter<String> implements View.OnClickListener {
	final ShowDetailsFragment fragment;

	PhoneNumberAdapter(ShowDetailsFragment fragment, Context context, ArrayList<String> numbers) {
		super(context, android.R.layout.simple_list_item_1, numbers);
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// The listener is set on every row view, recycled or new, so every tap reaches onClick.
		v.setOnClickListener(this);
		return v;
	}

	public void onClick(View v) {
		fragment.phoneNumber = ((TextView) v).getText().toString();
		// Views are looked up again on each click, so getView() must be non-null while rows can be
		// tapped.
		fragment.getView().findViewById(R.id.show_options_layout).setVisibility(View.VISIBLE);
		// Clicks on the phoneno view stay off while the options row is open.
		fragment.getView().findViewById(R.id.phoneno).setClickable(false);
	}
}
