package com.elvalio.itelmobiledialer.calllog;

import java.util.HashMap;
import android.support.v4.widget.CursorAdapter;

// Name and photo caches per number, filled by CallerNameTask and CallerImageTask.
abstract class CallLogAdapterBase extends CursorAdapter {
	final CallLogListFragment fragment;
	HashMap nameCache = new HashMap();
	HashMap imageCache = new HashMap();

	CallLogAdapterBase(CallLogListFragment fragment) {
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}
}
