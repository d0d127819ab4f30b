/*
 * In the details activity, flips the shown contact's star through FavouriteClickListener.toggle,
 * then refreshes the activity's star icon.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

final class FavouriteButtonListener implements View.OnClickListener {
	final ShowDetailsActivity activity;

	FavouriteButtonListener(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		FavouriteClickListener.toggle(activity, activity.contactId);
		activity.updateFavouriteIcon();
	}
}
