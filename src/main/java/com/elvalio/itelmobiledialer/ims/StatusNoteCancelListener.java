/*
 * Cancels the status-note dialog; the fragment's status text is not touched.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

final class StatusNoteCancelListener implements DialogInterface.OnClickListener {
	final ImsStatusFragment fragment;

	StatusNoteCancelListener(ImsStatusFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
