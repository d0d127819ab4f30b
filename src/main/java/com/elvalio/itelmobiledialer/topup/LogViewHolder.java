/*
 * Caches one list row's views together with its view type and row id.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;
import android.widget.TextView;

final class LogViewHolder {
	int viewType;
	TextView name, number, label, amount;
	ImageView statusIcon, contactImage;
	long rowId;
}
