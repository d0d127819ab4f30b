/*
 * Records the down point and the current drag point in ContactListFragment's static touch fields,
 * then asks the fragment to sync its side index. Both callbacks return true to claim the gesture.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ContactListFragment fragment;

	SideIndexGestureListener(ContactListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		ContactListFragment.touchStartX = e.getX();
		ContactListFragment.touchStartY = e.getY();
		fragment.syncSideIndex();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		// Uses e2, the current event, not the start event e1.
		ContactListFragment.touchX = e2.getX();
		ContactListFragment.touchY = e2.getY();
		fragment.syncSideIndex();
		return true;
	}
}
