/*
 * Image button handler that only opens the fragment's chooser for the source of the new status
 * image.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class UploadImageClickListener implements View.OnClickListener {
	final ImsStatusFragment fragment;

	UploadImageClickListener(ImsStatusFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		ImsStatusFragment.showImageSourceChooser(fragment);
	}
}
