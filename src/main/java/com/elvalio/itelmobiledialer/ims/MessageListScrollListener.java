package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

// Reaching the oldest row of a full page loads one page more; flinging pauses thumbnails.
final class MessageListScrollListener implements AbsListView.OnScrollListener {
	final SendMessageActivity owner;

	MessageListScrollListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void onScrollStateChanged(AbsListView view, int state) {
		owner.imageLoader.setWorkPaused(state == SCROLL_STATE_FLING);
	}

	public void onScroll(AbsListView view, int first, int visible, int total) {
		if (first == 0 && total > 0 && total == owner.currentLoad * owner.pageSize) {
			owner.currentLoad++;
			owner.scrollPending = true;
			owner.getSupportLoaderManager().restartLoader(0, null, owner);
		}
	}
}
