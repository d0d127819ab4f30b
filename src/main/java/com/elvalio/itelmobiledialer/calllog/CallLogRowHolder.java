/*
 * The views shared by call-log rows. CallLogViewHolder adds the rest.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.ImageView;
import android.widget.TextView;

class CallLogRowHolder {
	TextView nameText, numberText;
	ImageView contactImage;
}
