/*
 * On each page change, restyles the three tab labels and then forwards the page position unchanged
 * to the owner's onPageSelected; scroll callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

// Highlights the tab of the selected page; without IM the subscribed tab is hidden and page 1 is favourites.
final class PhoneBookPageListener implements ViewPager.OnPageChangeListener {
	/**
	 * Both arrays are indexed by tab slot (0 all, 1 subscribed, 2 favourites), matching the tabs
	 * array in onPageSelected.
	 */
	private static final int[] PLAIN = { R.drawable.viewpager_tab_background_left, R.drawable.viewpager_tab_background_middle,
			R.drawable.viewpager_tab_background_right };
	private static final int[] SELECTED = { R.drawable.viewpager_tab_background_left_selected,
			R.drawable.viewpager_tab_background_middle_selected, R.drawable.viewpager_tab_background_right_selected };
	final PhoneBookFrargment owner;

	PhoneBookPageListener(PhoneBookFrargment owner) {
		this.owner = owner;
	}

	public void onPageSelected(int position) {
		// Maps a page to a tab slot: with the subscribed tab gone, page 1 becomes slot 2, the
		// favourites tab; page 0 is always slot 0.
		int tab = position > 0 && owner.subscribedTab.getVisibility() == View.GONE ? position + 1 : position;
		TextView[] tabs = { owner.allTab, owner.subscribedTab, owner.favouritesTab };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setBackgroundResource(i == tab ? SELECTED[i] : PLAIN[i]);
			// The selected slot gets white text on its selected drawable, and every other slot
			// gets black text on its plain one.
			tabs[i].setTextColor(owner.getResources().getColor(i == tab ? R.color.white : R.color.black));
		}
		// The owner receives the raw page position, not the tab slot.
		owner.onPageSelected(position);
	}

	public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int position) {
	}
}
