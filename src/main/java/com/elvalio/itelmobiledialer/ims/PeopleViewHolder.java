/*
 * View references for one people-selection row, including its checkbox.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class PeopleViewHolder {
	TextView name, status, notification;
	ImageView stateIcon, contactImage;
	CheckBox checkBox;
}
