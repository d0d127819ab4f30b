/*
 * Per-row view tag: cached child views, the row's cursor position and its details Bundle.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

final class ContactRowHolder {
	TextView nameView;
	ImageView freeCallIcon;
	ImageView contactImage;
	ImageView presenceIcon;
	int position;
	Bundle details;
}
