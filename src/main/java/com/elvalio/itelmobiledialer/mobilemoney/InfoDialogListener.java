/*
 * Base for this module's dialog button listeners; subclasses only choose the activity and whether
 * it finishes.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes its dialog, and the screen too when closeAfter is set.
 */
class InfoDialogListener implements DialogInterface.OnClickListener {

	final Activity activity;
	private final boolean closeAfter;

	/**
	 * With no flag given, the dialog closes and the activity stays open.
	 */
	InfoDialogListener(Activity activity) {
		this(activity, false);
	}

	InfoDialogListener(Activity activity, boolean closeAfter) {
		this.activity = activity;
		this.closeAfter = closeAfter;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (closeAfter)
			activity.finish();
	}
}
