/*
 * Exercises the instant-message screens as a user would: sending and receiving, emoticons, the
 * copy, forward and delete options, files, groups, chat history, profile pictures and the status
 * note. Before each test, online() adds accounts 1002 to 1004 through app.sw, stores op_code 77,
 * starts Launch and waits for SIPProvider.registered. Chats open the way the app opens them: a
 * broadcast makes the app start SendMessageActivity, and that intent is used to build the screen.
 * Results are checked in the messages, chatgroups and contacts tables through rows(). Static
 * fields such as SendMessageActivity.groupId and composeText are also checked.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.Launch;
import com.elvalio.itelmobiledialer.data.ChatMessage;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.FragmentHostActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.Notifier;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.io.File;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

// The chat screens as the user drives them, from the launcher with the stand-in switch.
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The database the app writes to; rows() reads it to check results and message() fills it
	 * before a chat opens.
	 */
	final CallLogDatabase db = CallLogDatabase.getInstance(context);
	Launch app;
	/**
	 * This user's number, used as the receiving side of incoming messages and as the first group
	 * member.
	 */
	final String me = Launch.USER;

	@After
	public void tearDown() {
		app.stop();
	}

	@Before
	public void online() throws Exception {
		// Accounts and the operator code are put in place before start() so they already exist
		// when the app starts and registers.
		app = new Launch();
		for (String u : new String[] { "1002", "1003", "1004" })
			app.sw.addAccount(u, "pw", "1.00");
		app.prefs.edit().putString("op_code", "77").commit();
		app.start();
		// Uses the local await below, so a registration that never happens fails the setup.
		await(() -> SIPProvider.registered);
	}

	/**
	 * Launch.await only reports whether the condition held; asserting on it turns a timeout into a
	 * test failure.
	 */
	static void await(BooleanSupplier condition) throws Exception {
		assertTrue(Launch.await(condition));
	}

	/**
	 * Counts the rows the query returns and closes the cursor; each "?" in sql is bound to args in
	 * order.
	 */
	int rows(String sql, String... args) {
		Cursor c = db.getReadableDatabase().rawQuery(sql, args);
		int n = c.getCount();
		c.close();
		return n;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		T a = Robolectric.buildActivity(type, intent).setup().get();
		await(() -> true);
		return a;
	}

	// Opens the chat as the app does: a screen asks the service with "startims".
	ActivityController<SendMessageActivity> opened(String number) throws Exception {
		// The service is asked through the dialer's local broadcast action with the number in the
		// startims extra; the activity the app then starts is picked up from the application's
		// shadow.
		android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startims", number));
		// A one-element array lets the lambda store the intent it finds, since a lambda may
		// capture only effectively final locals.
		Intent[] i = new Intent[1];
		await(() -> (i[0] = shadowOf(app.app).getNextStartedActivity()) != null);
		// Returns the controller rather than the activity so a test can drive the lifecycle
		// itself, as afterForwardAndBackTheFirstChatKeepsItsNumber does.
		return Robolectric.buildActivity(SendMessageActivity.class, i[0]).setup();
	}

	SendMessageActivity chat(String number) throws Exception {
		return opened(number).get();
	}

	/**
	 * Seeds an incoming-style row with the current time; callId and status are left at their
	 * defaults.
	 */
	void message(String number, String text) {
		ChatMessage m = new ChatMessage();
		m.number = number;
		m.content = text;
		m.timestamp = System.currentTimeMillis();
		db.insertMessage(m);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the work the click posted to the main thread before the caller checks anything.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void typedMessageReachesSwitchAndShows() throws Exception {
		SendMessageActivity chat = chat("1002");
		chat.messageInput.setText("hi :)");
		click(chat, R.id.button_send);
		// The switch's answer is checked in the stored row first, then in the list, then the
		// cleared input.
		await(() -> rows("SELECT * FROM messages WHERE number='1002' AND messagecontent='hi :)' AND deliverystatus=200") == 1);
		await(() -> chat.adapter.getCount() == 1);
		assertEquals("", chat.messageInput.getText().toString());
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		SendMessageActivity chat = chat("1002");
		// Any broadcast on the dialer action fails the test, so pressing send with no text typed
		// must post nothing to the service.
		BroadcastReceiver r = new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				fail();
			}
		};
		android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(r, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		click(chat, R.id.button_send);
	}

	@Test
	public void incomingMessageShowsReadInOpenChatAndNotifiesOtherwise() throws Exception {
		// Clears Notifier's static instance so this test does not reuse the one an earlier test
		// left behind.
		java.lang.reflect.Field n = Notifier.class.getDeclaredField("instance");
		n.setAccessible(true);
		n.set(null, null);
		SendMessageActivity chat = chat("1002");
		// A message for the chat that is open is shown and stored with read=1; the one from 1003,
		// whose chat is not open, must raise a notification tagged 1003 with id 1 and stay read=0.
		app.sw.message("1002", me, "hello");
		await(() -> chat.adapter.getCount() == 1);
		assertEquals(1, rows("SELECT * FROM messages WHERE number='1002' AND read=1"));
		app.sw.message("1003", me, "psst");
		ShadowNotificationManager notes = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		await(() -> notes.getNotification("1003", 1) != null);
		assertEquals(1, rows("SELECT * FROM messages WHERE number='1003' AND read=0"));
	}

	@Test
	public void emoticonIsInserted() throws Exception {
		SendMessageActivity chat = chat("1002");
		chat.messageInput.setText("ok ");
		click(chat, R.id.button_emoticon);
		// The emoticon pad is the first child of emoPadContainer; position 1 is expected to append
		// ":D" after the typed "ok ".
		GridView pad = (GridView) chat.emoPadContainer.getChildAt(0);
		pad.performItemClick(null, 1, 1);
		assertEquals("ok :D", chat.messageInput.getText().toString());
	}

	@Test
	public void optionsPopupCopiesForwardsAndDeletes() throws Exception {
		// Both rows are seeded before the chat opens, so list child 0 is "first" and child 1 is
		// "second".
		message("1002", "first");
		message("1002", "second");
		SendMessageActivity chat = chat("1002");
		await(() -> chat.messageList.getChildCount() == 2);
		chat.messageList.getChildAt(0).performLongClick();
		chat.optionsPopup.copyButton.performClick();
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("first", clip.getPrimaryClip().getItemAt(0).getText().toString());
		chat.messageList.getChildAt(1).performLongClick();
		chat.optionsPopup.forwardButton.performClick();
		// Forwarding starts a picker for result with request code 100 and keeps the message text
		// in the static composeText.
		assertEquals(100, shadowOf(chat).getNextStartedActivityForResult().requestCode);
		assertEquals("second", SendMessageActivity.composeText);
		chat.messageList.getChildAt(0).performLongClick();
		// Deleting child 0 removes "first" from both the list and the table, leaving only
		// "second".
		chat.optionsPopup.deleteButton.performClick();
		await(() -> chat.adapter.getCount() == 1);
		assertEquals(1, rows("SELECT * FROM messages WHERE messagecontent='second'"));
	}

	/**
	 * A contacts provider that forward() registers under ContactsContract.AUTHORITY: every query
	 * returns one row holding "1003" in each requested column, so any column the app reads as the
	 * picked number yields 1003. The projection must not be null, since its length sizes the row.
	 */
	public static class Contact extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(p);
			c.addRow(Collections.nCopies(p.length, "1003"));
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	// Forwards the chat's one message to the contact picked (1003); the chat the app opens for it.
	Intent forward(SendMessageActivity chat) throws Exception {
		// forward() expects the chat to hold exactly one message.
		await(() -> chat.adapter.getCount() == 1);
		chat.messageList.getChildAt(0).performLongClick();
		chat.optionsPopup.forwardButton.performClick();
		// Registered just before the picker result is delivered, so the app's query of the picked
		// URI reaches Contact.
		Robolectric.setupContentProvider(Contact.class, ContactsContract.AUTHORITY);
		// Hands the forward picker the result it asked for, with Phone.CONTENT_URI as the picked
		// data; the app answers by starting a chat for 1003, returned next.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
		return shadowOf(chat).getNextStartedActivity();
	}

	@Test
	public void afterForwardAndBackTheFirstChatKeepsItsNumber() throws Exception {
		message("1002", "first");
		ActivityController<SendMessageActivity> first = opened("1002");
		SendMessageActivity chat = first.get();
		// The second chat is only built here; it is set up after the first is paused and stopped,
		// in the order Android uses when a new screen covers an old one.
		ActivityController<SendMessageActivity> second = Robolectric.buildActivity(SendMessageActivity.class, forward(chat));
		first.pause().stop();
		assertEquals("1003", second.setup().get().getIntent().getStringExtra("number"));
		second.pause();
		// Going back runs this order: second paused, first restarted and resumed, second stopped
		// and destroyed. A new message from 1002 must then land in the first chat, marked read, so
		// the first chat still answers to 1002 and not to the 1003 opened on top.
		first.restart().resume();
		second.stop().destroy();
		app.sw.message("1002", me, "again");
		await(() -> chat.adapter.getCount() == 2);
		// Two read rows: "first", read when the chat opened, and "again".
		assertEquals(2, rows("SELECT * FROM messages WHERE number='1002' AND read=1"));
	}

	@Test
	public void forwardedChatShowsSend() throws Exception {
		message("1002", "first");
		SendMessageActivity chat = open(SendMessageActivity.class, forward(chat("1002")));
		assertEquals(View.VISIBLE, chat.sendButton.getVisibility());
	}

	@Test
	public void longChatOpensOnNewestMessage() throws Exception {
		// With 60 messages stored, the chat is expected to load 50 and scroll to the last one,
		// index 49.
		for (int i = 0; i < 60; i++)
			message("1002", "m" + i);
		SendMessageActivity chat = chat("1002");
		await(() -> chat.messageList.getLastVisiblePosition() == 49);
		assertEquals(50, chat.adapter.getCount());
	}

	// A file row left pending goes again, as a file, when its number shows online (here this user).
	@Test
	public void pendingFileIsResentAsFileAndMarkedSent() throws Exception {
		// The row is left pending with status -1 and callId "lost", and its content is "[file]:"
		// plus the file's path.
		File f = File.createTempFile("photo", ".jpg");
		ChatMessage m = new ChatMessage();
		m.number = me;
		m.content = "[file]:" + f;
		m.callId = "lost";
		m.status = -1;
		db.insertMessage(m);
		app.service.get().requestStatus(me);
		// Passes once two rows with callerid lost have status 200, one of them naming a file of
		// the same name under getExternalFilesDir.
		await(() -> rows("SELECT * FROM messages WHERE callerid='lost' AND deliverystatus=200 AND messagecontent=?",
				"[file]:" + new File(context.getExternalFilesDir(null), f.getName())) == 1
				&& rows("SELECT * FROM messages WHERE callerid='lost' AND deliverystatus=200") == 2);
	}

	@Test
	public void pickedFileIsSentAsFile() throws Exception {
		SendMessageActivity chat = chat("1002");
		click(chat, R.id.button_filetransfer);
		// The file-transfer button puts a list of choices in emoPadContainer; position 3 starts a
		// picker for result.
		ListView choices = (ListView) chat.emoPadContainer.getChildAt(0);
		choices.performItemClick(null, 3, 3);
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		File f = File.createTempFile("photo", ".jpg");
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// messagetype 0 and content ending in the file name show that the picked file went as a
		// file.
		await(() -> rows("SELECT * FROM messages WHERE number='1002' AND messagetype=0 AND messagecontent LIKE ?", "%" + f.getName()) == 1);
	}

	// The group "friends" of this user, 1003 and 1002, made from the chat with 1002 as the user does.
	SendMessageActivity newGroup() throws Exception {
		// 1003 is stored as a known number, and the people picker is then expected to list exactly
		// one row.
		db.addNumber("1003");
		SendMessageActivity chat = chat("1002");
		click(chat, R.id.textViewAddPeople);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		IMSPeopleSelectionActivity people = open(IMSPeopleSelectionActivity.class, pick);
		ListView list = (ListView) people.findViewById(R.id.people_list);
		await(() -> list.getChildCount() == 1);
		list.getChildAt(0).performClick();
		((EditText) people.findViewById(R.id.people_group_name)).setText("friends");
		click(people, R.id.people_done);
		// The picker's result goes back to the chat, which then starts the group's screen read on
		// the next line.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(people).getResultIntent());
		SendMessageActivity group = open(SendMessageActivity.class, shadowOf(chat).getNextStartedActivity());
		// Advances the main looper by 200 ms so delayed posts run, then waits until the static
		// groupId is set and input is enabled.
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		await(() -> SendMessageActivity.groupId != null && group.messageInput.isEnabled());
		return group;
	}

	@Test
	public void groupIsCreatedRenamedChangedAndLeft() throws Exception {
		SendMessageActivity group = newGroup();
		String id = SendMessageActivity.groupId;
		// Members are stored as one semicolon-separated string in the order me;1003;1002.
		assertEquals(1, rows("SELECT * FROM chatgroups WHERE groupid=? AND name='friends' AND members=?", id, me + ";1003;1002"));
		click(group, R.id.textViewChangeGroupName);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("pals");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> rows("SELECT * FROM chatgroups WHERE name='pals'") == 1);
		// Adds 1004 and then removes it; after each step the members LIKE '%1004' count is 1, then
		// 0.
		for (int button : new int[] { R.id.textViewAddPeople, R.id.textViewRemovePeople }) {
			click(group, button);
			shadowOf(group).receiveResult(shadowOf(group).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putStringArrayListExtra("selectednumbers", new ArrayList<String>(Arrays.asList("1004"))));
			boolean added = button == R.id.textViewAddPeople;
			await(() -> rows("SELECT * FROM chatgroups WHERE members LIKE '%1004'") == (added ? 1 : 0));
		}
		click(group, R.id.textViewLeaveChat);
		// Leaving hides the sending layout and stores membership 0 for the group.
		await(() -> group.findViewById(R.id.message_sending_layout).getVisibility() == View.GONE);
		assertEquals(1, rows("SELECT * FROM chatgroups WHERE membership=0"));
	}

	// The list hands a checked row's view to another contact while scrolling.
	@Test
	public void recycledPeopleRowKeepsTheSelection() throws Exception {
		db.addNumber("1003");
		db.addNumber("1004");
		SendMessageActivity chat = chat("1002");
		click(chat, R.id.textViewAddPeople);
		IMSPeopleSelectionActivity people = open(IMSPeopleSelectionActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
		ListView list = (ListView) people.findViewById(R.id.people_list);
		await(() -> list.getChildCount() == 2);
		// Row 0 is checked and its name read, then the same view is handed to getView as
		// convertView for position 1. The name is read before reuse because getView rebinds the
		// row, and the result must still hold only the first contact.
		View row = list.getChildAt(0);
		row.performClick();
		String picked = ((TextView) row.findViewById(R.id.name)).getText().toString();
		list.getAdapter().getView(1, row, list);
		click(people, R.id.people_done);
		assertEquals(Arrays.asList(picked), shadowOf(people).getResultIntent().getStringArrayListExtra("selectednumbers"));
	}

	// A rotation makes the new group's screen anew from the intent that asked for the group.
	@Test
	public void newGroupScreenMadeAnewMakesNoSecondGroup() throws Exception {
		SendMessageActivity group = newGroup();
		String id = SendMessageActivity.groupId;
		// After the screen is rebuilt from its intent, groupId must be unchanged and chatgroups
		// must still have a single row.
		group.recreate();
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		await(() -> SendMessageActivity.groupId != null);
		assertEquals(id, SendMessageActivity.groupId);
		assertEquals(1, rows("SELECT * FROM chatgroups"));
	}

	@Test
	public void videoCallFromMembersDialogHasVideoAccepted() throws Exception {
		// Registering camera 0 is what the video button's visibility is checked against.
		ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
		click(chat("1002"), R.id.contact_info_bar);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewContacts);
		await(() -> list.getChildCount() == 1);
		View video = list.getChildAt(0).findViewById(R.id.imageButtonVideoCall);
		assertEquals(View.VISIBLE, video.getVisibility());
		video.performClick();
		com.elvalio.itelmobiledialer.video.OutgoingVideoCallerAcitivity call = app.next();
		await(() -> Launch.text(call, R.id.video_status).equals("Video accepted"));
	}

	@Test
	public void historyListsConversationsAndDeletesSelected() throws Exception {
		message("1002", "to delete");
		message("1003", "to keep");
		FragmentHostActivity host = app.tab(3);
		ListView list = (ListView) host.findViewById(R.id.chat_history_list);
		await(() -> list.getChildCount() == 2);
		// The first edit click enters selection mode and the second deletes what was selected.
		// Rows are matched by the number in their HistoryViewHolder tag, since the list order is
		// not assumed.
		click(host, R.id.chat_history_edit);
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 2; i++) {
			HistoryViewHolder row = (HistoryViewHolder) list.getChildAt(i).getTag();
			if (row.number.equals("1002"))
				row.contentLayout.performClick();
		}
		click(host, R.id.chat_history_edit);
		await(() -> list.getChildCount() == 1);
		assertEquals(0, rows("SELECT * FROM messages WHERE number='1002'"));
	}

	/**
	 * An 8 by 8 PNG of one color: uploads are compared byte for byte, and pixel (4, 4) identifies
	 * the shown picture.
	 */
	static byte[] png(int color) {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void anothersPictureShowsInTheMembersDialogAndOwnIsUploaded() throws Exception {
		// 1002's picture is put in place before its message arrives, and the app is expected to
		// store its hash for 1002.
		app.sw.pictures.files.put("1002", png(Color.RED));
		app.sw.message("1002", me, "new picture");
		await(() -> db.getProfilePicHash("1002") != null);
		SendMessageActivity chat = chat("1002");
		click(chat, R.id.contact_info_bar);
		// The members dialog is found by its fragment tag "dialog".
		ListView members = (ListView) chat.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.listViewContacts);
		await(() -> members.getChildCount() == 1);
		ImageView picture = (ImageView) members.getChildAt(0).findViewById(R.id.imageViewContactImage);
		await(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(4, 4) == Color.RED);
		app.pad.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(3));
		FragmentHostActivity host = app.next();
		click(host, R.id.upload_image);
		byte[] mine = png(Color.BLUE);
		File f = File.createTempFile("mine", ".png");
		java.nio.file.Files.write(f.toPath(), mine);
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		await(() -> Arrays.equals(mine, app.sw.pictures.files.get(me)));
	}

	// A camera may answer with an empty intent; a cancel may reach a screen made anew while it ran.
	@Test
	public void cameraPhotoIsUploadedAndCancelWithoutOneIsTold() throws Exception {
		app.pad.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(3));
		FragmentHostActivity host = app.next();
		ImsStatusFragment status = (ImsStatusFragment) host.getFragmentManager().findFragmentById(android.R.id.content);
		// Calls the fragment directly with code 100, RESULT_CANCELED and a null intent, the case
		// of a cancel with no data.
		status.onActivityResult(100, Activity.RESULT_CANCELED, null);
		assertEquals("No image was selected", ShadowToast.getTextOfLatestToast());
		click(host, R.id.upload_image);
		byte[] mine = png(Color.GREEN);
		// The camera writes to status.imageUri, so the test writes the bytes there and answers
		// RESULT_OK with an empty intent; the upload must then come from imageUri.
		java.nio.file.Files.write(new File(status.imageUri.getPath()).toPath(), mine);
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		await(() -> Arrays.equals(mine, app.sw.pictures.files.get(me)));
	}

	@Test
	public void statusNoteIsSent() throws Exception {
		app.pad.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(3));
		FragmentHostActivity host = app.next();
		click(host, R.id.ims_status_layout);
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(note).getView()).setText("at the beach");
		note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> {
			// The status is requested again on every poll, since the note reaches the contacts
			// table only through a status answer; LIKE allows text after the note.
			app.service.get().requestStatus(me);
			return rows("SELECT * FROM contacts WHERE number=? AND presencenote LIKE 'at the beach%'", me) == 1;
		});
	}
}
