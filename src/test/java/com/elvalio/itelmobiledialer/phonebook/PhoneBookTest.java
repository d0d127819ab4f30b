/*
 * Drives the phone book screens under Robolectric against a contacts provider holding 23 names in
 * alphabetical order. AsyncTasks run inline, and the main looper is idled after each action. Some
 * tests build the activity directly; others start the whole app through Launch and open tab 2, and
 * tearDown stops the app for those. page() finds pager pages by tag inside the container whose id
 * is in book. row() builds one adapter row, and details() taps a row and fetches the details
 * fragment it adds.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.Launch;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import operator.SmsServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
	static final String NAMES = "Al Amy Ann Ava Bea Ben Bo Cal Cy Dan Dee Don Eli Eve Fay Gus Hal Ian Ivy Jo Kim Leo Max";
	final Context ctx = RuntimeEnvironment.getApplication();
	PhoneBookContainerActivity activity;
	Launch app;
	FakeContacts contacts;

	@Before
	public void setUp() {
		// Running AsyncTask bodies on the calling thread makes contact loads finish before the
		// next assert, so counts can be checked right after idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// IM starts off so page 1 is the plain favourites fragment; the IM test switches it on
		// itself.
		SIPProvider.getInstance().IM = false;
		// Registers FakeContacts under the contacts authority, so the app's ContactsContract
		// queries read these rows.
		contacts = Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		// Numbers are handed out in list order from +1 555-0100. Index 1 gets 0101, index 2 gets
		// 0102 and index 4 gets 0104, and later tests rely on these.
		int n = 100;
		for (String name : NAMES.split(" "))
			contacts.add(name, "+1 555-0" + n++);
	}

	@After
	public void tearDown() {
		// Only tests that started the whole app set app; tests that only built the activity leave
		// it null.
		if (app != null)
			app.stop();
	}

	static void idle() {
		// Work posted to the main looper does not run until the looper is idled, so every UI step
		// is followed by this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	PhoneBookContainerActivity open() {
		activity = Robolectric.buildActivity(PhoneBookContainerActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * This field is not final because the large-landscape test swaps in the two-pane container id;
	 * JUnit's fresh instance per test resets it.
	 */
	int book = R.id.fragment_container;

	android.app.Fragment page(int i) {
		// Pager pages are child fragments of the container's fragment, tagged "page" plus their
		// index.
		return activity.getFragmentManager().findFragmentById(book).getChildFragmentManager().findFragmentByTag("page" + i);
	}

	static View row(ListView list, int pos) {
		// Asks the adapter for a new view with no recycled one, so the row reflects current data
		// even if the list was never laid out.
		return list.getAdapter().getView(pos, null, list);
	}

	ShowDetailsFragment details(ListView list, int pos) {
		// The click runs the row's own listener; the details fragment is added by tag and is found
		// only after the looper runs.
		row(list, pos).performClick();
		idle();
		return (ShowDetailsFragment) activity.getFragmentManager().findFragmentByTag("showDetailsFragment");
	}

	// Robolectric's activity shadow finishes on back, so the stack is popped as the framework's back would.
	void back() {
		activity.getFragmentManager().popBackStackImmediate();
		idle();
	}

	@Test
	public void listInSectionsAndSideIndexJumpsToLetter() {
		open();
		ContactListFragment f = (ContactListFragment) page(0);
		// There is one row per name and no separate header rows; section headers live inside the
		// rows.
		assertEquals(23, f.contactList.getCount());
		// Index 4 is the first name with B, so its row shows the B header. Index 5 has the same
		// letter, so its header is hidden.
		TextView header = (TextView) row(f.contactList, 4).findViewById(R.id.header);
		assertEquals("B" + View.VISIBLE, header.getText().toString() + header.getVisibility());
		assertEquals(View.GONE, row(f.contactList, 5).findViewById(R.id.header).getVisibility());
		// The side index is treated as 13 equal slots. Touching at 3.5 slots lands mid fourth
		// slot, which must show D and scroll to index 9, the first D name.
		float slot = f.sideIndex.getHeight() / 13f;
		f.sideIndex.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, slot * 3.5f, 0));
		idle();
		assertEquals("D", f.scrollText.getText().toString());
		assertEquals(9, f.contactList.getFirstVisiblePosition());
	}

	@Test
	public void searchNarrowsAndEmptySearchShowsAll() {
		open();
		ContactListFragment f = (ContactListFragment) page(0);
		f.searchText.setText("B");
		idle();
		// Three names begin with B; clearing the text must bring all 23 back.
		assertEquals(3, f.contactList.getCount());
		f.searchText.setText("");
		idle();
		assertEquals(23, f.contactList.getCount());
	}

	@Test
	public void switchUserShowsFreeCallMarkAndPresence() throws Exception {
		app = new Launch();
		// The switch gets an account for the number given to index 4, plus a published busy
		// status, so that contact counts as an app user with presence.
		app.sw.addAccount("+15550104", "pw", "0.00");
		app.sw.publish("+15550104", "busy\nmeeting");
		app.prefs.edit().putString("op_code", "77").commit();
		app.start();
		// Waits until the stored presence for that number is 2, the value the busy status must
		// produce, before the tab is opened.
		assertTrue(Launch.await(() -> CallLogDatabase.getInstance(ctx).getPresence("+15550104") == 2));
		activity = app.tab(2);
		idle();
		ListView list = ((ContactListFragment) page(0)).contactList;
		ContactRowHolder bea = (ContactRowHolder) row(list, 4).getTag();
		// The row at index 4 shows the free-call icon and the busy presence icon. Index 5 has no
		// switch account, so it gets the transparent icon and its presence icon is hidden.
		assertEquals(R.drawable.ic_phonebook_inaani, shadowOf(bea.freeCallIcon.getDrawable()).getCreatedFromResId());
		assertEquals(android.R.drawable.presence_busy, shadowOf(bea.presenceIcon.getDrawable()).getCreatedFromResId());
		ContactRowHolder ben = (ContactRowHolder) row(list, 5).getTag();
		assertEquals(R.drawable.ic_phonebook_transparent, shadowOf(ben.freeCallIcon.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, ben.presenceIcon.getVisibility());
	}

	@Test
	public void starringAddsToFavouritesAndUnstarringRemoves() {
		open();
		// Opens the details of index 2 and taps its star; back returns to the pager so page 1
		// reloads.
		details(((ContactListFragment) page(0)).contactList, 2).getView().findViewById(R.id.fav).performClick();
		back();
		ListView favourites = ((FavoriteFragment) page(1)).favoriteList;
		assertEquals(1, favourites.getCount());
		ShowDetailsFragment d = details(favourites, 0);
		// The one favourite must be that same contact, which the provider is expected to give id
		// 3.
		assertEquals(3L, (long) d.contactId);
		d.getView().findViewById(R.id.fav).performClick();
		back();
		assertEquals(0, ((FavoriteFragment) page(1)).favoriteList.getCount());
	}

	@Test
	public void detailsButtonsReachTheServiceFromTheLauncher() throws Exception {
		app = new Launch();
		// A fixed loopback SMS address is enough here, since only the started activities are
		// checked, not delivery.
		app.sw.info.setProperty("sms", "127.0.0.1:9");
		app.prefs.edit().putString("op_code", "77").commit();
		app.start();
		assertTrue(Launch.await(() -> SIPProvider.registered));
		activity = app.tab(2);
		idle();
		View v = details(((ContactListFragment) page(0)).contactList, 1).getView();
		ListView numbers = (ListView) v.findViewById(R.id.phoneno);
		String sent = "";
		// Each pass taps the first number to show the options panel, then presses one of the three
		// buttons and records the activity that starts.
		for (int id : new int[] { R.id.call_button, R.id.ims_button, R.id.sms_button }) {
			row(numbers, 0).performClick();
			assertEquals(View.VISIBLE, v.findViewById(R.id.show_options_layout).getVisibility());
			v.findViewById(id).performClick();
			Intent[] started = new Intent[1];
			assertTrue(Launch.await(() -> (started[0] = shadowOf(app.app).getNextStartedActivity()) != null));
			Intent i = started[0];
			// The regex keeps only the simple class name, followed by the number and to1 extras.
			// The SMS composer gets the number in to1, the other two screens in number, with + and
			// separators removed.
			sent += i.getComponent().getClassName().replaceAll(".*\\.", "") + i.getStringExtra("number") + i.getStringExtra("to1") + " ";
		}
		assertEquals("CallFrameGUIActivity15550101null SendMessageActivity15550101null NewSMSActivitynull15550101 ", sent);
	}

	@Test
	public void smsFromDetailsReachesTheSmsServer() throws Exception {
		// SmsServer keeps each message it receives in received, which is read after stop().
		SmsServer sms = new SmsServer(0);
		app = new Launch();
		app.sw.info.setProperty("sms", sms.address());
		app.prefs.edit().putString("op_code", "77").commit();
		app.start();
		assertTrue(Launch.await(() -> SIPProvider.registered));
		activity = app.tab(2);
		idle();
		// Contacts at index 1 and 2, numbers ending 0101 and 0102, each get one message.
		for (int c = 1; c < 3; c++) {
			View v = details(((ContactListFragment) page(0)).contactList, c).getView();
			row((ListView) v.findViewById(R.id.phoneno), 0).performClick();
			v.findViewById(R.id.sms_button).performClick();
			NewSMSActivity composer = app.next();
			// The first send has an empty body and must be refused with a toast; the second has
			// text and closes the composer once sent.
			composer.findViewById(R.id.sms_send).performClick();
			assertEquals("Enter a number and a message", ShadowToast.getTextOfLatestToast());
			((TextView) composer.findViewById(R.id.sms_text)).setText("Hi " + c);
			composer.findViewById(R.id.sms_send).performClick();
			assertTrue(Launch.await(composer::isFinishing));
			assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());
			back();
		}
		sms.stop();
		// Messages must arrive in send order, with digit-only numbers.
		assertEquals("[15550101 Hi 1, 15550102 Hi 2]", sms.received.toString());
	}

	@Test
	public void withImTheSubscribedPageListsAppUsersAndFavouritesTabIsThird() {
		SIPProvider.getInstance().IM = true;
		// Storing the index-4 number as an app user makes it the only entry on the subscribed
		// page.
		CallLogDatabase.getInstance(ctx).addNumber("+1 555-0104");
		open().findViewById(R.id.favourites_tab).performClick();
		idle();
		// With IM on, page 1 holds the subscribed users and favourites move to page 2. Page 2's
		// tab button then shows the right-hand selected background.
		assertTrue(page(1) instanceof SubscribedNumbersFragment);
		ListView users = (ListView) page(1).getView();
		assertEquals("Bea", ((TextView) row(users, 0).findViewById(R.id.tvName)).getText().toString());
		assertTrue(page(2).isVisible());
		assertEquals(R.drawable.viewpager_tab_background_right_selected,
				shadowOf(activity.findViewById(R.id.favourites_tab).getBackground()).getCreatedFromResId());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void largeLandscapeShowsTappedContactOrFavouriteBesideTheList() throws Exception {
		app = new Launch();
		app.start();
		activity = app.tab(2);
		idle();
		// In xlarge landscape the pager sits in phonebook_fragment beside a fixed details pane, so
		// page() must look there.
		book = R.id.phonebook_fragment;
		ListView list = ((ContactListFragment) page(0)).contactList;
		View pane = activity.getFragmentManager().findFragmentById(R.id.showdetails_fragment).getView();
		TextView name = (TextView) pane.findViewById(R.id.display_name);
		ImageView photo = (ImageView) pane.findViewById(R.id.contact_image);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Writes an 8x8 PNG into the index-4 contact's photo column directly through the
		// provider's database.
		contacts.db.execSQL("UPDATE contacts SET photo=? WHERE display_name='Bea'", new Object[] { png.toByteArray() });
		// No idle is needed: in two-pane mode the tap fills the existing pane at once and checks
		// the tapped row.
		row(list, 4).performClick();
		assertEquals("Bea", name.getText().toString());
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);
		assertEquals(4, list.getCheckedItemPosition());
		pane.findViewById(R.id.fav).performClick();
		// The first contact has no photo, so the pane falls back to the placeholder image.
		row(list, 0).performClick();
		assertEquals("Al", name.getText().toString());
		assertEquals(R.drawable.pic_phonebook_no_image, shadowOf(photo.getDrawable()).getCreatedFromResId());
		// The star pressed on the pane made the index-4 contact a favourite, so it is the only
		// favourites row.
		activity.findViewById(R.id.favourites_tab).performClick();
		idle();
		ListView favourites = ((FavoriteFragment) page(1)).favoriteList;
		row(favourites, 0).performClick();
		assertEquals("Bea", name.getText().toString());
		assertEquals(0, favourites.getCheckedItemPosition());
		row((ListView) pane.findViewById(R.id.phoneno), 0).performClick();
		// The first back only closes the open number options; the second finishes the activity.
		activity.onBackPressed();
		assertEquals(View.GONE, pane.findViewById(R.id.show_options_layout).getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
