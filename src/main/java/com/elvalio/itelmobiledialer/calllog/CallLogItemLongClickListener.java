package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

// Not consuming the long press lets the list open its context menu for this row.
final class CallLogItemLongClickListener implements View.OnLongClickListener {
	CallLogItemLongClickListener(Object adapter) {
	}

	public boolean onLongClick(View view) {
		return false;
	}
}
