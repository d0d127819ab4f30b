package com.elvalio.itelmobiledialer.util;

import android.support.v4.widget.CursorAdapter;
import android.widget.AbsListView;

public final class ScrollStateListener implements AbsListView.OnScrollListener
{
	private final CursorAdapter adapter;
	private int state;

	public ScrollStateListener(CursorAdapter adapter)
	{
		this.adapter = adapter;
	}

	public int getScrollState()
	{
		return state;
	}

	// Photos are held back during a fling; when it ends the rows are bound again to show them.
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		boolean flung = state == SCROLL_STATE_FLING;
		state = scrollState;
		if (flung && scrollState != SCROLL_STATE_FLING)
			adapter.notifyDataSetChanged();
	}

	public void onScroll(AbsListView view, int first, int visible, int total)
	{
	}
}
