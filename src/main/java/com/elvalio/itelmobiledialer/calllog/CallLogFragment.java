/*
 * Shows the call log in a list fed by a loader, and lets the user delete rows one at a time from a
 * context menu or in bulk from an edit mode with a select-all checkbox. The loader is started by a
 * runnable posted in onActivityCreated, and each finished load swaps the cursor into the adapter.
 * Package-visible fields are shared state: the adapter writes the scroll position and reads
 * editMode, selectedIds, rowCount and reachedEnd. Edit mode is left on resume and after a bulk
 * delete.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.ArrayList;

public final class CallLogFragment extends Fragment
implements LoaderManager.LoaderCallbacks, View.OnClickListener
{
	final int pageSize = 50;
	/**
	 * Rows in the latest load; onLoadFinished compares it with lastRowCount to tell whether the
	 * reload grew the list.
	 */
	int rowCount = 0;
	private int lastRowCount = 0;
	/**
	 * Static, so the bundle from the latest onCreateView or onActivityCreated is shared by every
	 * instance and read by the adapter when it inflates rows.
	 */
	static Bundle savedState = null;
	ListView listView = null;
	Handler handler = null;
	CallLogAdapter adapter;
	int firstVisible = 0;
	int scrollTop = 0;
	int loadCount = 1;
	/**
	 * Set when a reload returns no new rows; the adapter then stops restarting the loader at the
	 * last row.
	 */
	boolean reachedEnd = false;
	ArrayList selectedIds = null;
	private boolean pendingLoad = false;
	/**
	 * Read by toggleEditMode to refuse edit mode on an empty log; it is not assigned in this
	 * class.
	 */
	Cursor cursor = null;
	boolean editMode = false;
	private LinearLayout selectAllHeader;
	CheckBox selectAllBox;

	/**
	 * Dialing goes through the parent of the hosting activity, which must be a RootActivity or the
	 * cast throws.
	 */
	static void dial(CallLogFragment fragment, String number) {
		((RootActivity)fragment.getActivity().getParent()).dial(number);
	}

	public final void onLoadFinished(Loader loader, Object data) {
		adapter.swapCursor((Cursor) data);
		// Example: rowCount going from 50 to 100 restores the saved scroll position and keeps
		// paging on; a reload that still returns 100 sets reachedEnd.
		if (rowCount != lastRowCount) {
			listView.setSelectionFromTop(firstVisible, scrollTop);
			lastRowCount = rowCount;
			loadCount += 1;
			reachedEnd = false;
		} else {
			reachedEnd = true;
		}
	}

	private ViewGroup rootView = null;

	public final boolean onContextItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.delete_item:
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
			if (menuInfo != null) {
				// The row id from the menu info is passed as a one-element id string.
				CallLogDatabase.getInstance(getActivity()).deleteCallLogs("" + menuInfo.id);
			}
			return true;
		default:
			return super.onContextItemSelected(menuItem);
		}
	}

	public final void onLoaderReset(Loader loader) {
		// Drops the adapter's cursor so the released one is no longer read.
		adapter.swapCursor(null);
	}

	// Toggles edit mode; only enters it when there are call log rows.
	public final void toggleEditMode() {
		if (!editMode) {
			if (cursor.getCount() == 0)
				return;
			editMode = true;
			selectAllHeader.setVisibility(View.VISIBLE);
			selectAllBox.setChecked(false);
			// The activity's delete button shows ic_delete while editing; exitEditMode puts
			// ic_menu_delete back.
			getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
			// Rebinds the visible rows so their checkboxes appear.
			adapter.notifyDataSetChanged();
			return;
		}
		exitEditMode();
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		savedState = bundle;
		rootView = ((ViewGroup)inflater.inflate(R.layout.calllog_main, null));
		((Button)rootView.findViewById(R.id.take_action)).setOnClickListener(this);
		selectAllHeader = ((LinearLayout)rootView.findViewById(R.id.select_all_header));
		selectAllBox = ((CheckBox)rootView.findViewById(R.id.edit_option_select_all));
		selectAllBox.setOnClickListener(new CallLogSelectAllListener(this));
		selectedIds = new ArrayList();
		return rootView;
	}

	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.take_action:
			String selectedString = "";
			// Joins the ids with commas: ids 4, 7 and 9 give "4,7,9", and an empty selection gives
			// an empty string.
			for (int i = 0; i < selectedIds.size(); i++) {
				if (selectedString.length() == 0) {
					selectedString = "" + selectedIds.get(i);
				} else {
					selectedString = selectedString + "," + selectedIds.get(i);
				}
			}
			// Select-all deletes every entry and ignores the joined list.
			if (selectAllBox.isChecked()) {
				CallLogDatabase.getInstance(getActivity()).deleteAllCallLogs();
			} else {
				CallLogDatabase.getInstance(getActivity()).deleteCallLogs(selectedString);
			}
			selectAllHeader.setVisibility(View.GONE);
			selectAllBox.setChecked(false);
			adapter.notifyDataSetChanged();
			// Called last because it only acts while editMode is still true; it also restores the
			// delete icon.
			exitEditMode();
			break;
		}
	}

	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	public final void exitEditMode() {
		if (editMode) {
			editMode = false;
			selectAllHeader.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();
		}
	}

	public final Loader onCreateLoader(int id, Bundle args) {
		return new CallLogCursorLoader(this, getActivity());
	}

	public final void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		savedState = bundle;
		// Created on the thread running onActivityCreated, so tasks posted by the adapter run on
		// that thread.
		handler = new Handler();
		listView = ((ListView)rootView.findViewById(R.id.list_call_logs));
		adapter = new CallLogAdapter(this);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);
		// The loader is started from a posted runnable, after this callback has returned.
		handler.post(new CallLogLoaderStarter(this));
	}

	public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, view, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, contextMenu);
	}

	public final void onResume() {
		super.onResume();
		// Returning to the fragment always leaves edit mode.
		exitEditMode();
	}
}
