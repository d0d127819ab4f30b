/*
 * Builds the rows of a sectioned top-up log list from a cursor, mixing header rows with entry
 * rows. getView chooses the layout from getItemViewType and reuses views through a LogViewHolder
 * stored in each view's tag. It then maps the list position to a cursor row through
 * positionOffsets and fills in the contact name, photo, time, status icon and amount.
 * setCursorByDate passes a new cursor to the parent together with the date column name, then
 * refreshes the list.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.text.DateFormat;
import java.util.Date;

final class TopUpLogAdapter extends SectionedCursorAdapter {

	final TopUpLogReportActivity activity;

	public TopUpLogAdapter(TopUpLogReportActivity topuplogreportactivity, String s) {
		super(null, s);
		activity = topuplogreportactivity;
	}

	/**
	 * Type 0 is an entry row and any other type is a header row. With an empty cursor nothing is
	 * bound, and the recycled view, which may be null, is returned as is.
	 */
	public final View getView(int position, View view, ViewGroup viewgroup) {
		View localView = view;
		int type = getItemViewType(position);
		LogViewHolder holder = null;
		if (cursor.getCount() > 0) {
			if (type == 0) {
				if (localView == null) {
					LayoutInflater inflater = activity.getLayoutInflater();
					localView = inflater.inflate(R.layout.mtu_log_items, null);
					holder = new LogViewHolder();
					holder.viewType = type;
					holder.name = (TextView) localView.findViewById(R.id.pcl_name);
					holder.statusIcon = (ImageView) localView.findViewById(R.id.pcl_type);
					holder.number = (TextView) localView.findViewById(R.id.pcl_number);
					holder.label = (TextView)localView.findViewById(R.id.pcl_time);
					holder.contactImage = (ImageView)localView.findViewById(R.id.contact_image);
					holder.amount = (TextView)localView.findViewById(R.id.pcl_duration);
					localView.setTag(holder);
				}
				else {
					holder = (LogViewHolder) localView.getTag();
					// When a recycled view's stored type differs from the requested one, the
					// holder's view references are looked up again and its type updated.
					if (holder.viewType != type) {
						holder.viewType = type;
						holder.name = (TextView) localView.findViewById(R.id.pcl_name);
						holder.statusIcon = (ImageView) localView.findViewById(R.id.pcl_type);
						holder.number = (TextView) localView.findViewById(R.id.pcl_number);
						holder.label = (TextView)localView.findViewById(R.id.pcl_time);
						holder.contactImage = (ImageView)localView.findViewById(R.id.contact_image);
						holder.amount = (TextView)localView.findViewById(R.id.pcl_duration);
					}
				}

				// Subtracting the offset stored for this position turns the list position into a
				// cursor row; for example, position 5 with an offset of 2 reads cursor row 3.
				int sectpos = (position - positionOffsets.get(position));
				cursor.moveToPosition(sectpos);

				String num = cursor.getString(cursor.getColumnIndex("number"));
				String amount = cursor.getString(cursor.getColumnIndex("amount"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				long time = cursor.getLong(cursor.getColumnIndex("date"));

				String name = ContactLookup.getContactName(activity, num);
				// With no contact name, the number takes the name slot and the second line shows
				// the unknown label.
				if (name == null || name.equals("")) {
					holder.name.setText(num);
					holder.number.setText(R.string.unknown);
				} else {
					holder.name.setText(name);
					holder.number.setText(num);
				}
				
				// The date column is read as epoch milliseconds, and only the short time of day is
				// displayed.
				holder.label.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));

				// Status 1 shows the success icon, 0 the failure icon, and any other value the
				// pending icon.
				if(status==1)
					holder.statusIcon.setBackgroundResource(R.drawable.ic_mtu_success);
				else if(status==0)
					holder.statusIcon.setBackgroundResource(R.drawable.ic_mtu_failure);
				else
					holder.statusIcon.setBackgroundResource(R.drawable.ic_mtu_pending);
				
				// Numbers without a contact photo fall back to the placeholder image.
				Uri img = ContactLookup.getContactPhotoUri(activity, num);

				if (img == null) {
					holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
				} else {
					holder.contactImage.setImageURI(img);
				}
				
				holder.amount.setText(activity.getString(R.string.amount_colon) + amount);
				
				holder.rowId = cursor.getLong(cursor.getColumnIndex("_id"));			
			} else {
				if (localView == null) {
					LayoutInflater inflater = activity.getLayoutInflater();
					localView = inflater.inflate(R.layout.mtu_log_header, null);
					holder = new LogViewHolder();
					holder.viewType = type;
					holder.label = (TextView) localView.findViewById(R.id.pcl_header);
					localView.setTag(holder);
				} else {
					holder = (LogViewHolder) localView.getTag();
					if (holder.viewType != type) {
						holder.viewType = type;
						holder.label = (TextView) localView.findViewById(R.id.pcl_header);
					}
				}
				// Header rows take their text from the headers entry for this list position.
				holder.label.setText(headers.get(position));
			}
		}
		return localView;
	}
	
	/**
	 * notifyDataSetChanged makes the list redraw from the new cursor's rows.
	 */
	public final void setCursorByDate(Cursor c){
		super.setCursor(c, "date");
		notifyDataSetChanged();
	}
}
