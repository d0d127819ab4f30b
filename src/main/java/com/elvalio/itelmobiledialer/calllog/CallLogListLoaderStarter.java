/*
 * Runnable form of initLoader for loader 0, with the list fragment as the callbacks, so the start
 * can be posted.
 */
package com.elvalio.itelmobiledialer.calllog;

final class CallLogListLoaderStarter implements Runnable {
	final CallLogListFragment fragment;

	CallLogListLoaderStarter(CallLogListFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
