package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

// Touches on the index, in its own coordinates, go to the gesture detector; the letter bubble hides on release.
final class SideIndexTouchListener implements View.OnTouchListener {
	final ContactListFragment fragment;

	SideIndexTouchListener(ContactListFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onTouch(View v, MotionEvent e) {
		ContactListFragment.touchX = e.getX();
		ContactListFragment.touchY = e.getY();
		fragment.gestureDetector.onTouchEvent(e);
		if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)
			fragment.scrollText.setVisibility(View.INVISIBLE);
		return true;
	}
}
