/*
 * Runnable form of initLoader for loader 0, with CallLogFragment as the callbacks, so the start
 * can be posted.
 */
package com.elvalio.itelmobiledialer.calllog;

final class CallLogLoaderStarter implements Runnable {
	final CallLogFragment fragment;

	CallLogLoaderStarter(CallLogFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
