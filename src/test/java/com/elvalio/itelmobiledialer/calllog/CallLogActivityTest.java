/*
 * Drives the call log screen under Robolectric against the real call log database and a fake
 * contacts provider. It covers row binding, paging, deleting in edit mode and from the context
 * menu, the tab strip, and tap-to-dial. Two tests start the whole app through Launch against the
 * loopback switch, and one of them places a real call and finds it in the log.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.elvalio.itelmobiledialer.Launch;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			if (u.getLastPathSegment().equals("555") && p[0].equals("display_name")) c.addRow(new Object[] { "Alice" });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	CallLogDatabase db = CallLogDatabase.getInstance(RuntimeEnvironment.getApplication());
	CallLogActivity activity;
	CallLogFragment log;

	/**
	 * The provider is registered before setup, so the first binding can find Alice. The
	 * RootActivity parent gives the activity the tab host it has in the app.
	 */
	void open() {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		ActivityController<CallLogActivity> c = Robolectric.buildActivity(CallLogActivity.class);
		shadowOf(c.get()).setParent(Robolectric.buildActivity(RootActivity.class).get());
		activity = c.setup().get();
		log = activity.firstTabFragment;
		settle();
	}

	/**
	 * Lets loaders and posted work finish: 40 rounds of idling the main looper with 10 ms sleeps,
	 * about 400 ms in all.
	 */
	static void settle() {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) {}
		}
	}

	/**
	 * Binds a fresh view for the position, then settles so that any asynchronous work started by
	 * binding finishes before the holder is read.
	 */
	CallLogViewHolder row(int position) {
		View v = log.adapter.getView(position, null, log.listView);
		settle();
		return (CallLogViewHolder) v.getTag();
	}

	void insert(int n) {
		long now = System.currentTimeMillis();
		// Numbers run 555, 556, and so on, each 1 ms older than the last, so 555 is newest and
		// listed first. Every row has type 0 and 65 s duration, which shows as 01:05.
		for (int i = 0; i < n; i++) db.insertCallLog("" + (555 + i), 0, now - i, 65);
	}

	void delete() {
		log.getView().findViewById(R.id.take_action).performClick();
		settle();
	}

	@Test
	public void rowShowsContactNameAndDuration() {
		insert(1);
		open();
		CallLogViewHolder h = row(0);
		assertEquals("Alice", h.nameText.getText().toString());
		assertEquals("555", h.numberText.getText().toString());
		assertEquals("01:05", h.durationText.getText().toString());
	}

	@Test
	public void callPlacedFromTheLauncherShowsInTheLog() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Launch app = new Launch();
		try {
			app.prefs.edit().putString("op_code", "77").commit();
			app.start();
			// Registration with the loopback switch must finish before dialing.
			assertTrue(Launch.await(() -> Launch.text(app.pad, R.id.dialpad_status).equals("Registered")));
			app.root.dial("555");
			CallFrameGUIActivity call = app.next();
			// Waits for at least one second of talk time, so the logged duration is not zero.
			assertTrue(Launch.await(() -> Launch.text(call, R.id.timertview).matches("00:0[1-9]")));
			call.findViewById(R.id.endcall_button).performClick();
			// The call must be fully ended before the log tab is opened.
			assertTrue(Launch.await(call::isFinishing));
			activity = app.tab(1);
			log = activity.firstTabFragment;
			settle();
			CallLogViewHolder h = row(0);
			// The call just ended, so its row is the newest and falls under the Today header.
			assertEquals("Today", h.headerText.getText().toString());
			assertEquals("Alice", h.nameText.getText().toString());
			// Outgoing calls show the platform's outgoing-call icon as the row background.
			assertEquals(android.R.drawable.sym_call_outgoing, shadowOf(h.typeIcon.getBackground()).getCreatedFromResId());
			assertTrue(h.durationText.getText().toString().matches("00:0[1-9]"));
		} finally {
			app.stop();
		}
	}

	@Test
	public void bindingTheLastRowLoadsTheNextPage() {
		// 120 rows with 50-row pages: binding the last loaded row (49) fetches exactly one more
		// page, so the count goes from 50 to 100 rather than to 120.
		insert(120);
		open();
		assertEquals(50, log.adapter.getCount());
		row(49);
		assertEquals(100, log.adapter.getCount());
	}

	@Test
	public void editModeDeletesTickedRows() {
		insert(3);
		open();
		// The delete button opens edit mode when the log has rows.
		activity.findViewById(R.id.delete_call_log).performClick();
		assertTrue(log.editMode);
		// Ticks 556, the middle row; only ticked rows are deleted, which leaves 555 and 557 in
		// order.
		row(1).selectBox.setChecked(true);
		delete();
		assertFalse(log.editMode);
		assertEquals(2, log.adapter.getCount());
		// Column 1 of the adapter's cursor holds the number.
		assertEquals("555", ((Cursor) log.adapter.getItem(0)).getString(1));
		assertEquals("557", ((Cursor) log.adapter.getItem(1)).getString(1));
	}

	@Test
	public void selectAllDeletesEveryRow() {
		insert(3);
		open();
		activity.findViewById(R.id.delete_call_log).performClick();
		// Select-all ticks every loaded row, collecting all three ids.
		log.selectAllBox.performClick();
		assertEquals(3, log.selectedIds.size());
		delete();
		assertEquals(0, log.adapter.getCount());
		// Checks the database itself, not only the adapter.
		assertEquals(0, db.getCallLogs(10).getCount());
	}

	@Test
	public void contextMenuDeletesTheLongPressedRow() {
		insert(2);
		open();
		// The menu info carries the id of row 0, the newest (555), as a long press on it would.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, log.adapter.getItemId(0));
		// Goes through the activity's menu dispatch with an item whose getMenuInfo returns that
		// info.
		activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.delete_item) {
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
		});
		settle();
		assertEquals(1, log.adapter.getCount());
		assertEquals("556", ((Cursor) log.adapter.getItem(0)).getString(1));
	}

	@Test
	public void editModeStaysClosedOnEmptyLog() {
		// On an empty log, the delete button must not enter edit mode.
		open();
		activity.findViewById(R.id.delete_call_log).performClick();
		assertFalse(log.editMode);
	}

	@Test
	public void tabsListTheLogAndLightUp() {
		// One row of type 1 and one of type 2; the third tab is expected to list both.
		db.insertCallLog("1", 1, 1, 0);
		db.insertCallLog("2", 2, 2, 0);
		open();
		activity.findViewById(R.id.right_tab).performClick();
		settle();
		assertEquals(2, activity.thirdTabFragment.adapter.getCount());
		// The selected tab's text turns opaque white (0xFFFFFFFF).
		assertEquals(0xFFFFFFFF, activity.rightTab.getCurrentTextColor());
	}

	@Test
	public void tapOnRowDialsThroughTheTabHost() {
		insert(1);
		open();
		final String[] dialled = new String[1];
		// Captures the startcall extra that a row tap sends on the GUI action.
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) { dialled[0] = i.getStringExtra("startcall"); }
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		row(0).itemLayout.performClick();
		settle();
		assertEquals("555", dialled[0]);
	}

	@Test
	public void pageChangeLeavesEditModeAndResetsTheIcon() throws Exception {
		// Inserted before start, so the log has a row and edit mode can open.
		insert(1);
		Launch app = new Launch();
		try {
			app.start();
			activity = app.tab(1);
			log = activity.firstTabFragment;
			settle();
			View delete = activity.findViewById(R.id.delete_call_log);
			delete.performClick();
			assertTrue(log.editMode);
			// Switching to the middle tab must close edit mode and put the delete icon back.
			activity.findViewById(R.id.middle_tab).performClick();
			assertFalse(log.editMode);
			assertEquals(android.R.drawable.ic_menu_delete, shadowOf(delete.getBackground()).getCreatedFromResId());
		} finally {
			app.stop();
		}
	}
}
