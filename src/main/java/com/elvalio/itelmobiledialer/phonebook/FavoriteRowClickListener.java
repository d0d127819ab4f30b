/*
 * Each favourites row gets its own listener carrying that row's name, id and position. A click
 * checks the row when the two-pane details fragment is present, then sends the name and id to the
 * fragment's details listener.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class FavoriteRowClickListener implements View.OnClickListener {
	final FavoriteAdapter adapter;
	final String name;
	final long contactId;
	final int position;

	FavoriteRowClickListener(FavoriteAdapter adapter, String name, long contactId, int position) {
		this.adapter = adapter;
		this.name = name;
		this.contactId = contactId;
		this.position = position;
	}

	public void onClick(View v) {
		FavoriteFragment f = adapter.fragment;
		if (((FragmentActivity) f.getActivity()).getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null)
			f.favoriteList.setItemChecked(position, true);
		// Unlike the contacts list, this Bundle carries only "name" and "_id" and no lookup key.
		Bundle b = new Bundle();
		b.putString("name", name);
		b.putLong("_id", contactId);
		f.contactSelectedListener.showDetails(b);
	}
}
