package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.data.ChatMessage;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.FragmentHostActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.Notifier;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.io.File;
import java.util.*;
import java.util.concurrent.Callable;

import operator.SwitchServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

// The chat screens as the user drives them; the service and the stand-in switch where a job needs them.
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	final Context context = RuntimeEnvironment.getApplication();
	final CallLogDatabase db = CallLogDatabase.getInstance(context);
	SwitchServer operator;
	ServiceController<DialerService> service;

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
			operator.stop();
		}
	}

	void online() throws Exception {
		operator = new SwitchServer("77", 0, 0);
		for (String u : new String[] { "1001", "1002", "1003", "1004" })
			operator.addAccount(u, "pw", "1.00");
		operator.start();
		context.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", "77").putString("lookup_server", "127.0.0.1:" + operator.lookupPort())
				.putString("username", "1001").putString("password", "pw").commit();
		service = Robolectric.buildService(DialerService.class).create();
		await(() -> SIPProvider.registered);
	}

	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(30);
		}
		assertTrue(condition.call());
	}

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

	static SendMessageActivity chat(String number) throws Exception {
		return open(SendMessageActivity.class, new Intent().putExtra("number", number));
	}

	void message(String number, String text) {
		ChatMessage m = new ChatMessage();
		m.number = number;
		m.content = text;
		m.timestamp = System.currentTimeMillis();
		db.insertMessage(m);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void typedMessageReachesSwitchAndShows() throws Exception {
		online();
		SendMessageActivity chat = chat("1002");
		chat.messageInput.setText("hi :)");
		click(chat, R.id.button_send);
		await(() -> rows("SELECT * FROM messages WHERE number='1002' AND messagecontent='hi :)' AND deliverystatus=200") == 1);
		await(() -> chat.adapter.getCount() == 1);
		assertEquals("", chat.messageInput.getText().toString());
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		SIPProvider.registered = true;
		BroadcastReceiver r = new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				fail();
			}
		};
		android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(r, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		click(chat("1002"), R.id.button_send);
		SIPProvider.registered = false;
	}

	@Test
	public void incomingMessageShowsReadInOpenChatAndNotifiesOtherwise() throws Exception {
		java.lang.reflect.Field n = Notifier.class.getDeclaredField("instance");
		n.setAccessible(true);
		n.set(null, null);
		online();
		SendMessageActivity chat = chat("1002");
		operator.message("1002", "1001", "hello");
		await(() -> chat.adapter.getCount() == 1);
		assertEquals(1, rows("SELECT * FROM messages WHERE number='1002' AND read=1"));
		operator.message("1003", "1001", "psst");
		ShadowNotificationManager notes = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		await(() -> notes.getNotification("1003", 1) != null);
		assertEquals(1, rows("SELECT * FROM messages WHERE number='1003' AND read=0"));
	}

	@Test
	public void emoticonIsInserted() throws Exception {
		SendMessageActivity chat = chat("1002");
		chat.messageInput.setText("ok ");
		click(chat, R.id.button_emoticon);
		GridView pad = (GridView) chat.emoPadContainer.getChildAt(0);
		pad.performItemClick(null, 1, 1);
		assertEquals("ok :D", chat.messageInput.getText().toString());
	}

	@Test
	public void optionsPopupCopiesForwardsAndDeletes() throws Exception {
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
		assertEquals(100, shadowOf(chat).getNextStartedActivityForResult().requestCode);
		assertEquals("second", SendMessageActivity.composeText);
		chat.messageList.getChildAt(0).performLongClick();
		chat.optionsPopup.deleteButton.performClick();
		await(() -> chat.adapter.getCount() == 1);
		assertEquals(1, rows("SELECT * FROM messages WHERE messagecontent='second'"));
	}

	@Test
	public void pickedFileIsSentAsFile() throws Exception {
		online();
		SendMessageActivity chat = chat("1002");
		click(chat, R.id.button_filetransfer);
		ListView choices = (ListView) chat.emoPadContainer.getChildAt(0);
		choices.performItemClick(null, 3, 3);
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		File f = File.createTempFile("photo", ".jpg");
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		await(() -> rows("SELECT * FROM messages WHERE number='1002' AND messagetype=0 AND messagecontent LIKE ?", "%" + f.getName()) == 1);
	}

	@Test
	public void groupIsCreatedRenamedChangedAndLeft() throws Exception {
		online();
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
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(people).getResultIntent());
		SendMessageActivity group = open(SendMessageActivity.class, shadowOf(chat).getNextStartedActivity());
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		await(() -> SendMessageActivity.groupId != null && group.messageInput.isEnabled());
		String id = SendMessageActivity.groupId;
		assertEquals(1, rows("SELECT * FROM chatgroups WHERE groupid=? AND name='friends' AND members='1001;1003;1002'", id));
		click(group, R.id.textViewChangeGroupName);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("pals");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> rows("SELECT * FROM chatgroups WHERE name='pals'") == 1);
		for (int button : new int[] { R.id.textViewAddPeople, R.id.textViewRemovePeople }) {
			click(group, button);
			shadowOf(group).receiveResult(shadowOf(group).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putStringArrayListExtra("selectednumbers", new ArrayList<String>(Arrays.asList("1004"))));
			boolean added = button == R.id.textViewAddPeople;
			await(() -> rows("SELECT * FROM chatgroups WHERE members LIKE '%1004'") == (added ? 1 : 0));
		}
		click(group, R.id.textViewLeaveChat);
		await(() -> group.findViewById(R.id.message_sending_layout).getVisibility() == View.GONE);
		assertEquals(1, rows("SELECT * FROM chatgroups WHERE membership=0"));
	}

	@Test
	public void historyListsConversationsAndDeletesSelected() throws Exception {
		message("1002", "to delete");
		message("1003", "to keep");
		FragmentHostActivity host = open(FragmentHostActivity.class, new Intent().putExtra("fragment", ImsHistoryFragment.class.getName()));
		ListView list = (ListView) host.findViewById(R.id.chat_history_list);
		await(() -> list.getChildCount() == 2);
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

	@Test
	public void statusNoteIsSent() throws Exception {
		online();
		FragmentHostActivity host = open(FragmentHostActivity.class, new Intent().putExtra("fragment", ImsStatusFragment.class.getName()));
		click(host, R.id.ims_status_layout);
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(note).getView()).setText("at the beach");
		note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> {
			service.get().requestStatus("1001");
			return rows("SELECT * FROM contacts WHERE number='1001' AND presencenote LIKE 'at the beach%'") == 1;
		});
	}
}
