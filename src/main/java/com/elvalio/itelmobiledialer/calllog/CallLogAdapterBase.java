package com.elvalio.itelmobiledialer.calllog;

import java.util.HashMap;

// Name and photo caches per number, filled by CallerNameTask and CallerImageTask.
abstract class CallLogAdapterBase extends android.support.v4.widget.e {
	final CallLogListFragment fragment;
	HashMap nameCache = new HashMap();
	HashMap imageCache = new HashMap();

	CallLogAdapterBase(CallLogListFragment fragment) {
		super(fragment.getActivity(), false);
		this.fragment = fragment;
	}
}
