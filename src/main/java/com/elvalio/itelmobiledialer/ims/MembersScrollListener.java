/*
 * Pauses the fragment's image loading while the members list flings and resumes it on any other
 * scroll state; scroll positions are ignored.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

final class MembersScrollListener implements AbsListView.OnScrollListener {
	final GroupMembersFragment owner;

	MembersScrollListener(GroupMembersFragment owner) {
		this.owner = owner;
	}

	public void onScrollStateChanged(AbsListView view, int state) {
		owner.imageLoader.setPauseWork(state == SCROLL_STATE_FLING);
	}

	public void onScroll(AbsListView view, int first, int visible, int total) {
	}
}
