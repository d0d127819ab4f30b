/*
 * Binds each call-log cursor row to a list item: a date header when the row's day differs from the
 * row before, the time, a call-type icon, a formatted duration and an edit-mode checkbox. Name and
 * photo are not looked up while binding. Instead, tasks are posted on the fragment's handler and
 * fill the holder later, sharing the number-keyed caches held here. Binding also feeds paging. It
 * records the list's scroll position in the fragment and restarts the loader when the last loaded
 * row is bound and the fragment has not marked the end as reached.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.CallDurationFormatter;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallLogAdapter extends CursorAdapter
{
	final CallLogFragment fragment;
	/**
	 * Number-to-name and number-to-bitmap caches filled by the posted lookup tasks; null results
	 * are stored too, so a number without a contact is looked up only once.
	 */
	HashMap nameCache = new HashMap();
	HashMap imageCache = new HashMap();

	public CallLogAdapter(CallLogFragment callLogFragment) {
		// Starts with no cursor and no auto-requery; rows arrive when the fragment swaps in a
		// loaded cursor.
		super(callLogFragment.getActivity(), null, false);
		fragment = callLogFragment;
	}

	// True when the row's date differs from the previous row's, so a date header is shown.
	private static boolean startsNewDay(Cursor cursor) {
		// Moves the cursor one row back and then restores it, because the caller keeps reading the
		// current row afterwards. At position 0 the move fails, the previous date stays empty and
		// a header is shown. A call at 23:50 followed by one at 00:10 the next day also formats to
		// different days and gets a header.
		int pos = cursor.getPosition();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
		String currentRowDate = dateFormat.format(cursor.getLong(cursor.getColumnIndex("date")));
		String previousRowDate = "";
		if (cursor.moveToPosition(pos - 1)) {
			previousRowDate = dateFormat.format(cursor.getLong(cursor.getColumnIndex("date")));
		}
		cursor.moveToPosition(pos);
		return (previousRowDate.equalsIgnoreCase("")) || (!currentRowDate.equalsIgnoreCase(previousRowDate));
	}

	public final boolean areAllItemsEnabled() {
		return false;
	}

	public final void bindView(View view, Context context, Cursor cursor) {
		final CallLogViewHolder holder;
		String duration;
		int type;
		long date;
		if (cursor != null) {
			holder = (CallLogViewHolder)view.getTag();
			// Recomputed on every bind because recycled views carry the value from the row they
			// showed before.
			holder.showHeader = startsNewDay(cursor);
			// Saved so onLoadFinished can put the list back at the same place after a reload swaps
			// the cursor.
			fragment.firstVisible = fragment.listView.getFirstVisiblePosition();
			View firstChild = fragment.listView.getChildAt(0);
			fragment.scrollTop = firstChild == null ? 0 : firstChild.getTop();
			if (fragment.editMode) {
				holder.selectBox.setVisibility(View.VISIBLE);
			} else {
				holder.selectBox.setVisibility(View.GONE);
				holder.selectBox.setChecked(false);
			}

			// Paging trigger: with rowCount 50, binding position 49 restarts loader 0, unless the
			// previous reload added no rows.
			if ((cursor.getPosition() == fragment.rowCount - 1) && (!fragment.reachedEnd)) {
				fragment.getLoaderManager().restartLoader(0, null, fragment);
			}

			String dayLabel;
			if (holder.showHeader) {
				holder.headerLayout.setVisibility(View.VISIBLE);
				SimpleDateFormat dateFormatter = new SimpleDateFormat("dd, MMM yyyy");
				dayLabel = dateFormatter.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
				// Days are compared as formatted strings, so a call earlier today gets the today
				// label and one from the previous calendar day gets the yesterday label; older
				// days keep the dd, MMM yyyy text.
				if (dayLabel.equals(dateFormatter.format(new Date()))) {
					dayLabel = fragment.getString(R.string.today);
					holder.headerText.setText(dayLabel);
				} else if (dayLabel.equals(dateFormatter.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
					dayLabel = fragment.getString(R.string.yesterday);
					holder.headerText.setText(dayLabel);
				} else {
					holder.headerText.setText(dayLabel);
				}
			} else {
				holder.headerLayout.setVisibility(View.GONE);
			}

			String number = cursor.getString(cursor.getColumnIndex("number"));
			duration = cursor.getString(cursor.getColumnIndex("duration"));
			type = cursor.getInt(cursor.getColumnIndex("type"));
			date = cursor.getLong(cursor.getColumnIndex("date"));
			holder.id = cursor.getLong(cursor.getColumnIndex("_id"));
			// holder.id is boxed to Long for contains, so it matches only if the list holds Long
			// values.
			if (fragment.selectedIds.contains(holder.id)) {
				holder.selectBox.setChecked(true);
			} else {
				holder.selectBox.setChecked(false);
			}
			// Only the time of day is shown here; the day is carried by the header.
			holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
			// Type codes: 1 incoming, 0 outgoing, 2 missed, 3 call-through with the app's own
			// icon.
			if (type == 1) {
				holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
			}else if (type == 0) {
				holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
			}else if (type == 2) {
				holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
			}else if (type == 3) {
				holder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
			}

			// Posted instead of run here, so the lookups run on the handler's thread after binding
			// returns and then write into this holder.
			fragment.handler.post(new CallLogNameTask(this, number, holder));
			fragment.handler.post(new CallLogImageTask(this, number, holder));

			if (type == 3) {
				// Duration is a numeric string; a non-numeric value makes parseLong throw.
				// Call-through rows (type 3) use their own formatter.
				holder.durationText.setText(CallDurationFormatter.formatCallThroughDuration(Long.parseLong(duration)));
			} else {
				holder.durationText.setText(CallDurationFormatter.formatDuration(Long.parseLong(duration)));
			}

			// Listeners are recreated on every bind so they capture this row's number and holder
			// rather than those of the row the recycled view showed before.
			holder.itemLayout.setOnClickListener(new CallLogItemClickListener(this, number, holder));
			holder.itemLayout.setOnLongClickListener(new CallLogItemLongClickListener(this));
			holder.selectBox.setOnCheckedChangeListener(new CallLogItemCheckListener(this));
		}
	}

	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		CallLogViewHolder holder = new CallLogViewHolder();
		// Inflates with the fragment's static saved state; the holder keeps the child views so
		// bindView reaches them through the tag without searching again.
		View itemView = fragment.getLayoutInflater(CallLogFragment.savedState).inflate(R.layout.calllog_items, null);
		holder.selectBox = ((CheckBox)itemView.findViewById(R.id.item_select));
		holder.itemLayout = ((LinearLayout)itemView.findViewById(R.id.log_item));
		holder.showHeader = startsNewDay(cursor);
		holder.headerText = ((TextView)itemView.findViewById(R.id.header));
		holder.nameText = ((TextView)itemView.findViewById(R.id.pcl_name));
		holder.typeIcon = ((ImageView)itemView.findViewById(R.id.pcl_type));
		holder.numberText = ((TextView)itemView.findViewById(R.id.pcl_number));
		holder.timeText = ((TextView)itemView.findViewById(R.id.pcl_time));
		holder.contactImage = ((ImageView)itemView.findViewById(R.id.contact_image));
		holder.headerLayout = ((LinearLayout)itemView.findViewById(R.id.header_spec));
		holder.durationText = ((TextView)itemView.findViewById(R.id.pcl_duration));
		itemView.setTag(holder);
		return itemView;
	}
}
