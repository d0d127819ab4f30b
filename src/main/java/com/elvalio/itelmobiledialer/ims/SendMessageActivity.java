/*
 * Runs one chat screen, either with a single number or with a group, and the messages come from a
 * loader into MessageAdapter. Outgoing text, files and group changes leave as local broadcasts
 * with action "com.elvalio.itelmobiledialer.dialerguiintent", and an extra key names each
 * operation. Camera, gallery and file chooser activities are started with request codes 101 to
 * 104, and onActivityResult sends the resulting path through sendFile. The static number, groupId
 * and isGroup are shared by every instance, so each screen saves its own copy at pause and
 * restores it at start. onLoadFinished decides scrolling from messageSent, scrollPending and the
 * page counters.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.asyncloading.AsyncImageLoader2;
import com.elvalio.itelmobiledialer.asyncloading.DensityUtils;
import com.elvalio.itelmobiledialer.asyncloading.ExternalStorageUtils;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoaderConfig;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallDurationFormatter;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.ContactNumberResolver;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.itelmobiledialer.util.ForegroundStateHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

public class SendMessageActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks,
		PopupWindow.OnDismissListener, EmoticonSelectListener, MediaPickListener, AudioRecordListener {
	/**
	 * sendMessage sets this before broadcasting. The next non-null load reads it to scroll to the
	 * newest message and always clears it.
	 */
	public static boolean messageSent = false;
	/**
	 * Static, so it reflects whichever instance last ran onResume or onPause. onDestroy reads it
	 * to decide whether to clear number.
	 */
	public static boolean resumed = false;
	public static boolean newMessageReceived = false;

	/**
	 * These fields are static, so every instance shares them. The latest onCreate overwrites them,
	 * onStart puts back this screen's, and onDestroy empties number unless another chat resumed.
	 */
	public static String groupId, number = "";
	/**
	 * Set true only when the intent has no "number" but has "selectednumbers". If neither extra is
	 * present it keeps its previous static value.
	 */
	public static boolean isGroup = false;
	// This screen's number, groupId and isGroup, kept at pause and put back at start.
	private Object[] mine;
	/**
	 * Passed as the "compose" extra when a new chat is opened for a picked contact.
	 */
	public static String composeText = "";
	public static Long selectedMessageId;
	public static String draftText = "";

	public static Long lastTimestamp;

	/**
	 * Converted to pixels by DensityUtils.dpToPx and subtracted from the screen width to give
	 * maxBubbleWidth.
	 */
	private static float bubbleMarginDp = 150;
	/**
	 * When set, onDismiss clears it and starts the system contact picker with request code 100.
	 */
	public static boolean pendingContactPick = false;

	MessageAdapter adapter;
	// These are used for popup menu in Message activity
	Rect tempRect;
	Rect anchorRect;
	/**
	 * Computed in onCreate as 40 dp converted to pixels and negated; popupOffsetY is likewise
	 * minus 190 dp, and popupMargin is plus 5 dp.
	 */
	int popupOffsetX;
	int popupOffsetY;
	int popupMargin;
	int popupSpacing;
	public MessageOptionsPopup optionsPopup;
	String groupName;
	/**
	 * Maps each normalized number to a display name. When no contact name is found, the number
	 * maps to itself.
	 */
	HashMap contactNames;
	HashSet seenNumbers;
	Bitmap placeholderImage, videoPlaceholder, filePlaceholder;
	private Bitmap audioPlaceholder;
	/**
	 * One quarter of the display width, so a 1080-pixel-wide display gives 270.
	 */
	int thumbSize; // Thumbnail size in pixels
	CallLogDatabase callLogDb;
	/**
	 * The cursor count saved when a scroll was posted. A page change whose loadedCount equals it
	 * jumps to the end instead.
	 */
	private int lastCount = 0;
	int loadedCount = 0;
	/**
	 * previousLoad copies currentLoad after every non-null load, so a difference between them
	 * marks a page change since the last load.
	 */
	int currentLoad = 1;
	private int previousLoad = 1;
	/**
	 * One page of messages; onLoadFinished compares loadedCount against it.
	 */
	final int pageSize = 50;
	boolean showingLatest = false;
	/**
	 * Id of the button whose pad was opened last. togglePad uses it to tell a second press of the
	 * same button from a different button.
	 */
	int activeButtonId;
	int layoutMode;
	private int screenWidth;
	int maxBubbleWidth;
	int screenHeight;
	/**
	 * The same container as the local emopad in onCreate; togglePad swaps the pad fragments inside
	 * it.
	 */
	FrameLayout emoPadContainer;
	AsyncImageLoader2 imageLoader;
	CountDownTimer timer;

	/**
	 * Created in onCreate on the main thread. updateTitle and updateActiveIndicator post through
	 * it, so callers on other threads can change views.
	 */
	private Handler handler;
	ListView messageList = null;

	private LinearLayout showOptionsLayout = null;
	private ImageView pendingIcon = null;
	ImageView stateIcon = null;
	TextView nameText = null;
	private TextView numberText = null;
	private LinearLayout contactInfoBar = null;

	ImageButton sendButton = null;
	private ImageButton fileTransferButton;
	private ImageButton emoticonButton = null;
	ImageButton soundButton = null;
	ImageView menuButton;
	View optionsLayout;
	EditText messageInput = null;
	private boolean busy = false;
	private volatile boolean running = true;
	/**
	 * Both default to true and are overwritten in onCreate only when a groupId exists. A stored
	 * value of 1 means allowed.
	 */
	private boolean canAddMembers = true;
	private boolean canRemove = true;

	final private int requestLimit = 100;
	/**
	 * Normalized member numbers of a new group. updateParticipants reads its length and needs it
	 * set.
	 */
	String[] selectedNumbers = null;
	private String composeDraft = "";
	Map cache = new HashMap();

	/**
	 * Registered for "com.elvalio.itelmobiledialer.messageintent" in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver receiver = new DialerBroadcastReceiver(this);
	ImagePicker imagePicker;
	/**
	 * Static, so the photo path survives between starting the camera and receiving result 101.
	 * Result 103 overwrites it with the video path.
	 */
	private static String capturedPath = null;
	int visiblePosition = 0;
	boolean scrollPending = false;

	@Override
	public final Loader onCreateLoader(int id, Bundle args) {
		// Every id gets the same loader type; onCreate asks for id 0.
		return new MessageCursorLoader(this, this);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		// A null cursor leaves the adapter and all scroll state untouched, including messageSent.
		Cursor c = (Cursor) data;
		if (c != null) {
			adapter.setCursor(c);
			// visiblePosition is capped at one page: a loadedCount of 30 gives 30 and marks the
			// latest messages as shown, while 120 gives 50 and clears that mark.
			if (loadedCount < pageSize) {
				visiblePosition = loadedCount;
				showingLatest = true;
			} else {
				visiblePosition = pageSize;
				showingLatest = false;
			}
			Log.d("Position", "" + visiblePosition);

			// The list scrolls only when scrollPending is set. A just-sent message wins over a
			// page change; a page change jumps to the end only when loadedCount equals the
			// count stored after the previous jump.
			if (scrollPending) {
				if (messageSent) {
					messageList.post(new ScrollToLatestTask(this));

					// Stored so a later page change can compare loadedCount with this count.
					lastCount = c.getCount();
				} else if (currentLoad != previousLoad) {
					if (loadedCount != lastCount) {
						messageList.post(new ScrollToPositionTask(this));

						lastCount = c.getCount();
					} else {
						showingLatest = true;

						messageList.post(new ScrollToEndTask(this));
					}
				} else if (currentLoad == previousLoad) {
					if (loadedCount == previousLoad) {
						showingLatest = true;
					}
				}
			}
			// Cleared after each non-null load, so a later load caused by anything other than
			// sending does not scroll to the newest message.
			messageSent = false;
			previousLoad = currentLoad;
		}
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// Drops the adapter's cursor when the loader discards it.
		adapter.setCursor(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.elvalio.mobiledialer.rainbow_telecom.storm.R.layout.ims_message);
		// The keyboard stays hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		handler = new Handler();

		callLogDb = CallLogDatabase.getInstance(this);

		// These are static fields, so this overwrites the values of any other open chat until that
		// chat's onStart restores them.
		groupId = getIntent().getStringExtra("groupid");
		groupName = getIntent().getStringExtra("groupname");
		if (groupName == null || groupName.length() == 0) {
			groupName = "Group";
		}
		number = getIntent().getStringExtra("number");
		number = callLogDb.normalizeNumber(number);

		boolean createGroup = getIntent().getBooleanExtra("create_group", false);

		// For opening popup window in Message Activity
		popupOffsetX = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.getResources()
				.getDisplayMetrics());
		popupOffsetY = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, this.getResources()
				.getDisplayMetrics());
		popupMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.getResources()
				.getDisplayMetrics());
		optionsPopup = new MessageOptionsPopup(this);
		optionsPopup.setOnDismissListener(this);

		contactNames = new HashMap();
		// The raw extra is read again. A null value marks a group opened through
		// "selectednumbers"; a non-null value is normalized below.
		number = getIntent().getStringExtra("number");
		if (number == null) {
			selectedNumbers = getIntent().getStringArrayExtra("selectednumbers");
			if (selectedNumbers != null) {
				isGroup = true;
				String[] numbers = new String[selectedNumbers.length];
				Log.d("MobileDialer", "Group members ");
				// Each member is normalized into a new array that then replaces selectedNumbers.
				for (int i = 0; i < selectedNumbers.length; i++) {
					numbers[i] = callLogDb.normalizeNumber(selectedNumbers[i]);
					Log.d("MobileDialer", "" + numbers[i]);
				}
				selectedNumbers = numbers;
			}
		} else {
			isGroup = false;
			number = callLogDb.normalizeNumber(number);
		}

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Below API 13 (HONEYCOMB_MR2) the width comes from Display.getWidth; from 13 on it comes
		// from getSize. The height and the thumbnail width below use the same split.
		if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			screenWidth = display.getWidth();
		} else {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
		}
		Display display1 = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			screenHeight = display1.getHeight();
		} else {
			Point size = new Point();
			display1.getSize(size);
			screenHeight = size.y;
		}
		maxBubbleWidth = screenWidth - DensityUtils.dpToPx(bubbleMarginDp, this);

		showOptionsLayout = (LinearLayout) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.show_options_layout);
		showOptionsLayout.setVisibility(View.GONE);
		final FrameLayout emopad = (FrameLayout) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.emo_pad_container);
		emopad.setVisibility(View.GONE);
		messageInput = (EditText) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.message_out);
		messageInput.setOnEditorActionListener(new SendOnEditorActionListener(this));
		// Only a one-to-one chat with SIPProvider's FILE_TRANSFER flag gets the text watcher. In
		// that mode the send button is hidden further down, and the watcher handles the empty and
		// typed states.
		if (SIPProvider.getInstance().FILE_TRANSFER && !isGroup) {
			messageInput.addTextChangedListener(new MessageTextWatcher(this));
		}
		messageList = (ListView) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.message_list);
		messageList.requestFocus();
		adapter = new MessageAdapter(this);

		messageList.setAdapter(adapter);
		// Starts or reconnects loader 0 with this activity as callbacks; results arrive in
		// onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, this);

		sendButton = (ImageButton) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.button_send);
		sendButton.setOnClickListener(new SendClickListener(this));
		emoPadContainer = (FrameLayout) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.emo_pad_container);
		fileTransferButton = (ImageButton) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.button_filetransfer);
		fileTransferButton.setOnClickListener(new FileTransferClickListener(this));
		emoticonButton = (ImageButton) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.button_emoticon);
		emoticonButton.setOnClickListener(new EmoticonClickListener(this));

		soundButton = (ImageButton) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.button_sound);
		soundButton.setOnClickListener(new SoundClickListener(this));

		stateIcon = (ImageView) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.state);
		nameText = (TextView) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.name);
		numberText = (TextView) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.number);

		if (isGroup) {
			stateIcon.setVisibility(View.GONE);
		}

		// A registration state of 1 shows online, and anything else shows offline. The presence
		// check below replaces this icon when presence is 1 to 4 and leaves it otherwise.
		int registrationState = callLogDb.getRegistrationState(number);
		if (registrationState == 1) {
			stateIcon.setImageResource(android.R.drawable.presence_online);
		} else {
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		}

		if (isGroup) {
			updateParticipants();
			// A group without an id has not been created yet, so typing is disabled and a wait
			// hint is shown.
			if (groupId == null) {
				nameText.setText(groupName);
				messageInput.setEnabled(false);
				messageInput.setHint("Please wait...");
			} else {
				groupName = CallLogDatabase.getInstance(this).getGroupName(groupId);
				nameText.setText(groupName);
			}

		} else {
			// Shows the contact name with the number under it; without a name, it shows the number
			// and "unknown".
			String name = ContactLookup.getContactName(this, number);

			if (name != null && !name.equals("")) {
				nameText.setText(name);
				numberText.setText(number);
				contactNames.put(number, name);
			} else {
				nameText.setText(number);
				numberText.setText(com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.unknown);
				contactNames.put(number, number);
			}
		}

		int presence = callLogDb.getPresence(number);

		// Presence codes: 1 online, 4 offline, 2 busy, 3 away
		if (presence == 1) {
			stateIcon.setImageResource(android.R.drawable.presence_online);
		} else if (presence == 4) {
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		} else if (presence == 2) {
			stateIcon.setImageResource(android.R.drawable.presence_busy);
		} else if (presence == 3) {
			stateIcon.setImageResource(android.R.drawable.presence_away);
		}

		contactInfoBar = (LinearLayout) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.contact_info_bar);
		contactInfoBar.setOnClickListener(new ContactInfoClickListener(this));

		menuButton = (ImageView) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.imageViewMenu);
		menuButton.setOnClickListener(new MenuClickListener(this));

		// for group menus
		optionsLayout = findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.include_options_layout);

		TextView textViewAddPeople = (TextView) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.textViewAddPeople);

		TextView textViewLeaveChat = (TextView) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.textViewLeaveChat);

		TextView textViewRemovePeople = (TextView) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.textViewRemovePeople);

		TextView textViewChangeGroupName = (TextView) findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.textViewChangeGroupName);

		// A one-to-one chat keeps only the add-people entry, which turns the chat into a new group
		// through request 1001.
		if (!isGroup) {
			textViewLeaveChat.setVisibility(View.GONE);
			textViewRemovePeople.setVisibility(View.GONE);
			textViewChangeGroupName.setVisibility(View.GONE);
		}

		// Permissions are stored per group as integers, and only 1 grants them.
		if (groupId != null) {
			int dbcanAdd = CallLogDatabase.getInstance(this).getAddMembersPermission(groupId);
			if (dbcanAdd == 1) {
				canAddMembers = true;
			} else {
				canAddMembers = false;
			}
			int dbcanRemove = CallLogDatabase.getInstance(this).getRemovePermission(groupId);
			if (dbcanRemove == 1) {
				canRemove = true;
			} else {
				canRemove = false;
			}

		}

		// Without remove permission, both the menu button and the whole sending area are hidden.
		// showMenuAndSendingLayout shows them again.
		if (canRemove == false) {
			menuButton.setVisibility(View.GONE);
			findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.message_sending_layout).setVisibility(View.GONE);
		}

		// This flag hides the remove-people entry, not the add-people one.
		if (canAddMembers == false) {
			textViewRemovePeople.setVisibility(View.GONE);
		}

		optionsLayout = findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.include_options_layout);
		textViewAddPeople.setOnClickListener(new AddPeopleClickListener(this));
		textViewRemovePeople.setOnClickListener(new RemovePeopleClickListener(this));
		textViewLeaveChat.setOnClickListener(new LeaveChatClickListener(this));
		textViewChangeGroupName.setOnClickListener(new ChangeGroupNameClickListener(this));

		// Decoded once here and reused for the image, video, file and audio bubbles.
		placeholderImage = BitmapFactory.decodeResource(this.getResources(),
				com.elvalio.mobiledialer.rainbow_telecom.storm.R.drawable.placeholder_medium);
		videoPlaceholder = BitmapFactory.decodeResource(this.getResources(),
				com.elvalio.mobiledialer.rainbow_telecom.storm.R.drawable.video_placeholder);
		filePlaceholder = BitmapFactory.decodeResource(this.getResources(),
				com.elvalio.mobiledialer.rainbow_telecom.storm.R.drawable.ic_file_icon_big);
		audioPlaceholder = BitmapFactory.decodeResource(this.getResources(),
				com.elvalio.mobiledialer.rainbow_telecom.storm.R.drawable.ic_audio_file_icon);

		Display display2 = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int displayWidth;
		if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			displayWidth = display2.getWidth();
		} else {
			Point size = new Point();
			display2.getSize(size);
			displayWidth = size.x;
		}
		thumbSize = displayWidth / 4;

		messageList.setOnScrollListener(new MessageListScrollListener(this));

		ImageLoaderConfig config = new ImageLoaderConfig(this, "thumbs");
		// Ten percent of the maximum heap, expressed in kilobytes. A 256 MB heap gives 268435456 ×
		// 0.1 / 1024 = 26214.4, which rounds to 26214.
		config.memCacheSize = Math.round(0.1f * Runtime.getRuntime().maxMemory() / 1024);
		imageLoader = new AsyncImageLoader2(this, thumbSize);
		// The loading image, cache registration and cache initialization are set in this order,
		// before any thumbnail is requested.
		imageLoader.setLoadingImage(placeholderImage);
		imageLoader.addImageCache(getSupportFragmentManager(), config);
		imageLoader.initCache();

		// The "changestatus" broadcast uses the action just registered, so every receiver for that
		// action gets it, this screen's included.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
		Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
		i.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		// Both updates are posted through handler, so they take effect after onCreate returns.
		updateTitle(ITelMobileDialerGUI.statusTitle);
		updateActiveIndicator(SIPProvider.registered);

		layoutMode = CallDurationFormatter.getLayoutMode(this);

		// Group setup runs 100 ms later on the main thread instead of inside onCreate.
		if (createGroup) {
			handler.postDelayed(new DelayedGroupSetup(this), 100);
		}

		seenNumbers = new HashSet();

		// Exactly one input mode is shown. File-transfer mode hides send, and otherwise the file
		// and sound buttons are hidden.
		if (SIPProvider.getInstance().FILE_TRANSFER && !isGroup) {
			sendButton.setVisibility(View.GONE);
		} else {
			fileTransferButton.setVisibility(View.GONE);
			soundButton.setVisibility(View.GONE);
		}

		// Text handed over (a forward) goes in after that, so the text watcher shows send.
		if (getIntent().hasExtra("compose")) {
			composeDraft = getIntent().getStringExtra("compose");
			messageInput.setText(composeDraft);
		}
	}

	@Override
	protected void onStart() {
		// mine is null on the first start. Later starts restore this screen's target before
		// super.onStart, so anything triggered from there sees the right chat.
		if (mine != null) {
			number = (String) mine[0];
			groupId = (String) mine[1];
			isGroup = (Boolean) mine[2];
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Set before super.onResume so the flag is already true while the resume completes.
		resumed = true;
		super.onResume();
		showOptionsLayout.setVisibility(View.GONE);
		ForegroundStateHelper.onActivityResumed();
		imageLoader.setStopped(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		// Snapshots the static target fields, which another chat screen may overwrite while this
		// one is paused.
		mine = new Object[] { number, groupId, isGroup };
		// Image loading stops and the cache is flushed at pause; onResume restarts the loader.
		imageLoader.setWorkPaused(false);
		imageLoader.setStopped(true);
		imageLoader.flushCache();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Tells ForegroundStateHelper the user is leaving the app; onResume reports the return.
		ForegroundStateHelper.onActivityLeft();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		if (!resumed) // another chat resumed first
			number = "";
		super.onDestroy();
		// The image cache is closed after super.onDestroy, so it is still open while the activity
		// tears down.
		imageLoader.closeCache();
	}

	// Resolves the group members' names and shows the participant count
	final void updateParticipants() {
		String names = "";
		for (int i = 0; i < selectedNumbers.length; i++) {
			String name = ContactLookup.getContactName(this, selectedNumbers[i]);
			String separator;
			if (i < selectedNumbers.length - 1) {
				separator = ", ";
			} else {
				separator = "";
			}
			// Members without a contact name are stored under their own number in contactNames.
			if (name != null && !name.equals("")) {
				names = names + name + separator;
				contactNames.put(selectedNumbers[i], name);
			} else {
				names = names + selectedNumbers[i] + separator;
				contactNames.put(selectedNumbers[i], selectedNumbers[i]);
			}
		}
		// The participant count is shown in the number field. An empty member list hides the
		// message input.
		numberText.setText(selectedNumbers.length + " participants");
		if (selectedNumbers.length <= 0) {
			messageInput.setVisibility(View.GONE);
		} else {
			messageInput.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the emoticon pad first, then the options layout, and only then leaves the
		// screen.
		if (emoPadContainer.getVisibility() == View.VISIBLE) {
			emoPadContainer.setVisibility(View.GONE);
		} else if (showOptionsLayout.getVisibility() == View.VISIBLE) {
			showOptionsLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onEmoticonSelected(int position) {
		Emoticon emoticon = (Emoticon) EmoticonList.emoticons.get(position);

		// Appends the emoticon text at the end of the current input. setTextKeepState keeps the
		// view's state, such as the selection.
		messageInput.setTextKeepState(messageInput.getText() + emoticon.text);

	}

	@Override
	public void onMediaPicked(int id) {
		// Ids map as follows: 0 is a photo (request 101), 1 is a video (103), 3 is the file
		// chooser (102) and 2 is a gallery pick (104). Id 4 does nothing.
		if (id == 0) {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {
				// Create the File where the photo should go
				File photoFile = null;
				try {
					// The prefix uses the pattern yyyyMMdd_HHmmss in GMT, so names do not depend
					// on the device time zone.
					SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
					timeStampFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
					String timeStamp = timeStampFormat.format(new Date());
					String imageFileName = "JPEG_" + timeStamp + "_";

					File storageDir;
					// Uses the public Pictures directory when available, otherwise "Pictures"
					// under the external storage root. mkdir creates only that last folder.
					if (ExternalStorageUtils.hasPublicStorageDirectory())
					{
						storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						if (!storageDir.exists()) {
							storageDir.mkdir();
						}
					} else
					{
						storageDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
						if (!storageDir.exists()) {
							storageDir.mkdir();
						}
					}

					// createTempFile inserts generated characters between the prefix and ".jpg",
					// so two photos taken in the same second still get distinct files.
					photoFile = File.createTempFile(imageFileName, /* prefix */
							".jpg", /* suffix */
							storageDir /* directory */
					);
					capturedPath = photoFile.getAbsolutePath();
				} catch (IOException ex) {
					Log.e("MobileDialer", String.valueOf(ex));
				}

				// If creating the file threw, the camera is never started and capturedPath keeps
				// its previous value.
				if (photoFile != null) {
					// The camera writes the full image to this file; result 101 then reads
					// capturedPath rather than the returned intent.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					startActivityForResult(takePictureIntent, 101);
				}
			}
		} else if (id == 1) {
			Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			if (takeVideoIntent.resolveActivity(this.getPackageManager()) != null) {
				startActivityForResult(takeVideoIntent, 103);
			}
		} else if (id == 4) {
		} else if (id == 3) {
			Intent intent = new Intent(SendMessageActivity.this, FileChooserActivity.class);
			startActivityForResult(intent, 102);
		} else if (id == 2) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// A missing gallery activity is caught and printed instead of crashing the screen.
			try {
				startActivityForResult(intent, 104);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAudioRecorded(String path) {
		// A null path means nothing was recorded and is ignored. Otherwise the pad closes before
		// the file goes out.
		if (path != null) {
			Log.d("MobileDialer", "Audio file path " + path);
			emoPadContainer.setVisibility(View.GONE);
			sendFile(path);
		}
	}

	void toggleOptions() {
		// Called from onPrepareOptionsMenu, so each menu request flips the group options between
		// shown and hidden.
		if (optionsLayout.getVisibility() == View.GONE) {
			optionsLayout.setVisibility(View.VISIBLE);
		} else {
			optionsLayout.setVisibility(View.GONE);
		}

	}

	private void sendFile(String path) {
		// Nothing is sent while SIP registration is down; a toast is shown instead. The file goes
		// out as "outgoingfile" with [normalized number, path].
		if (SIPProvider.registered) {
			sendDialerIntent("outgoingfile", callLogDb.normalizeNumber(number), path);
		} else {
			Toast.makeText(SendMessageActivity.this, com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.dialer_not_registered,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The extra key names the action, and its value is the two-element array [first, second].
	 */
	private void sendDialerIntent(String key, String first, String second) {
		// Sent through LocalBroadcastManager, so only receivers inside this app process see it.
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra(key, new String[] { first, second });
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	void showMenuAndSendingLayout() {
		// Reverses the hiding done in onCreate when remove permission is missing.
		menuButton.setVisibility(View.VISIBLE);
		findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.message_sending_layout).setVisibility(View.VISIBLE);
	}

	// Shows the pad for the pressed button, or hides it when the same button is pressed again
	void togglePad(View view) {
		// A different button while the pad is open replaces the fragment in place. Each open
		// commits a new fragment instance under its tag.
		if (activeButtonId == view.getId() && emoPadContainer.getVisibility() == View.VISIBLE) {
			emoPadContainer.setVisibility(View.GONE);
		} else {
			activeButtonId = view.getId();
			emoPadContainer.setVisibility(View.VISIBLE);
			if (view.getId() == com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.button_emoticon) {
				getSupportFragmentManager().beginTransaction()
						.replace(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.emo_pad_container, new EmoPadFragment(),
								"emopadfragment").commit();
			} else if (view.getId() == com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.button_filetransfer) {
				getSupportFragmentManager().beginTransaction()
						.replace(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.emo_pad_container, new FileTransferFragment(),
								"filetransferfragment").commit();
			} else if (view.getId() == com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.button_sound) {
				getSupportFragmentManager().beginTransaction()
						.replace(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.emo_pad_container, new SoundRecorderFragment(),
								"soundrecorderfragment").commit();
			}
		}
	}

	void changeGroupName(String name) {
		// The title changes locally at once, without waiting for the group rename broadcast to be
		// processed.
		sendDialerIntent("changegroupname", groupId, name);
		groupName = name;
		nameText.setText(name);
	}

	void sendDialerExtra(String key, String value) {
		// Unlike sendDialerIntent, the extra's value is a single string, not a two-element array.
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	// Replaces any open dialog with the group members dialog
	void showMembersDialog(String[] members) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment previous = getSupportFragmentManager().findFragmentByTag("dialog");
		if (previous != null) {
			transaction.remove(previous);
		}
		// The transaction goes on the back stack, so Back removes the dialog.
		transaction.addToBackStack(null);
		GroupMembersFragment.newInstance(members, groupName, groupId).show(transaction, "dialog");
	}

	void createGroup(String[] members, String name) {
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// Members are joined with ";" into one string and sent with the group name as a
		// two-element array under "creategroup".
		i.putExtra("creategroup", new String[] { CallDurationFormatter.join(";", members), name });
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	void sendMessage() {
		String message = messageInput.getText().toString();
		if (SIPProvider.registered) {
			// Empty input sends nothing and leaves messageSent unchanged.
			if (!messageInput.getText().toString().equals("")) {
				messageSent = true;
				// Without a group id the text goes to the single number; otherwise it goes to the
				// group id.
				if (groupId == null) {
					sendDialerIntent("outgoingmessage", callLogDb.normalizeNumber(number), message);
				} else {
					sendDialerIntent("outgoinggroupmessage", groupId, message);
				}
				// The input is cleared only after a send. When registration is down the text stays
				// and a toast explains why.
				messageInput.setText("");
			}
		} else {
			Toast.makeText(this, com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.dialer_not_registered,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 returns picked members. A group adds them with a ";"-joined list, while a
		// one-to-one chat closes and reopens as a new group.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> pickedNumbers = data.getStringArrayListExtra("selectednumbers");
				String newGroupName = data.getStringExtra("groupname");
				if (isGroup) {
					sendDialerIntent("addgroupmember",
							groupId,
							CallDurationFormatter.join(";",
									pickedNumbers.toArray(new String[pickedNumbers.size()])));
				} else {
					finish();

					// The current partner is added so the new group also contains this chat's
					// number.
					pickedNumbers.add(number);
					Log.d("MobileDialer", "Selected numbers " + pickedNumbers);

					// The new screen gets create_group, so its onCreate schedules
					// DelayedGroupSetup.
					Intent groupActivityIntent = new Intent(this, SendMessageActivity.class);
					groupActivityIntent.putExtra("selectednumbers",
							pickedNumbers.toArray(new String[pickedNumbers.size()]));
					groupActivityIntent.putExtra("groupname", newGroupName);
					groupActivityIntent.putExtra("create_group", true);
					startActivity(groupActivityIntent);
				}
			}
		} else if (requestCode == 1002) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> selectednumberstoRemove = data.getStringArrayListExtra("selectednumbers");
				sendDialerIntent("removegroupmember",
						groupId,
						CallDurationFormatter.join(";",
								selectednumberstoRemove.toArray(new String[selectednumberstoRemove.size()])));
			}
		} else if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				String pickedNumber = ContactNumberResolver.getInstance().getNumber(this.getApplicationContext(), data.getData());
				if (pickedNumber != null) {
					Intent openSpecialMessageIntent = new Intent(this, SendMessageActivity.class);
					openSpecialMessageIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					// All non-digits are stripped, so "(555) 010-2000" becomes "5550102000". The
					// current composeText is carried over as the draft.
					openSpecialMessageIntent.putExtra("number", pickedNumber.replaceAll("\\D", ""));
					openSpecialMessageIntent.putExtra("compose", composeText);
					startActivity(openSpecialMessageIntent);
				} else {
					Toast.makeText(this, com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.no_number_found, Toast.LENGTH_LONG).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.no_contacts_selected, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 101) { // MediaStore.ACTION_IMAGE_CAPTURE
			if (resultCode == RESULT_OK) {
				if (capturedPath != null) {
					String dstPath = capturedPath;
					// The new photo is handed to the media scanner so the gallery lists it. A
					// failure here is logged and the file is still sent.
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					try {
						mediaScanIntent.setData(Uri.fromFile(new File(dstPath)));
						sendBroadcast(mediaScanIntent);
					} catch (Exception e) {
						Log.e("MobileDialer", "Eexption in adding Image or video to gallery");
						e.printStackTrace();
					}
					Log.d("MobileDialer", "On activity result ok for image capture");
					Log.d("MobileDialer", "Current photo path : " + capturedPath);
					sendFile(capturedPath);
				} else {
					Toast.makeText(this, com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this.getApplicationContext(), com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.image_capture_cancelled,
						Toast.LENGTH_SHORT).show();
				// A cancelled capture deletes the temp file created before the camera started.
				deleteQuietly(capturedPath);
				Log.d("MobileDialer", "Image capture canceled");
			}
		} else if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// The chooser's URI is turned into a file path; the path is sent and also shown in
				// a toast.
				String path = FilePathResolver.getPath(this, uri);
				sendFile(path);
				Toast.makeText(this, path, Toast.LENGTH_SHORT).show();

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.file_selection_cancelled, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 103) { // MediaStore.ACTION_VIDEO_CAPTURE
			if (resultCode == RESULT_OK) {
				Log.d("MobileDialer", "On activity result ok for Video capture");
				// A video is not pre-created, so its path comes from the MediaStore DATA column of
				// the returned URI.
				capturedPath = getDataPath(this, data.getData());
				Log.d("MobileDialer", "Current video path " + capturedPath);
				sendFile(capturedPath);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this.getApplicationContext(), com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.video_capture_cancelled,
						Toast.LENGTH_SHORT).show();
				Log.d("MobileDialer", "Video capture canceled");
			}
		}

		else if (requestCode == 104) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				Log.d("MobileDialer", "Uri " + uri);
				String path = FilePathResolver.getPath(this, uri);
				Log.d("MobileDialer", "File path " + path);
				// Only a non-empty path that FilePathResolver reports as local is sent; anything
				// else shows a toast.
				if (path != null && path.length() != 0 && FilePathResolver.isLocal(path)) {
					sendFile(path);
				} else {
					Toast.makeText(this, com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.selected_file_is_not_locally_stored, Toast.LENGTH_LONG)
							.show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.image_selection_cancelled, Toast.LENGTH_SHORT).show();
			}
		}
		// Checked after every request code. A "Return Action" of "PickFromMultipleContactsForText"
		// opens a chat for "NumberPicked" with digits only and the current composeText.
		if (data != null) {
			if (data.hasExtra("Return Action")) {
				if (data.getStringExtra("Return Action").equals("PickFromMultipleContactsForText")) {
					String numPicked = data.getStringExtra("NumberPicked");
					Intent openSpecialMessageIntent = new Intent(this, SendMessageActivity.class);
					openSpecialMessageIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					openSpecialMessageIntent.putExtra("number", numPicked.replaceAll("\\D", ""));
					openSpecialMessageIntent.putExtra("compose", composeText);
					startActivity(openSpecialMessageIntent);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		toggleOptions();
		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public void onDismiss() {
		// Dismissing the popup starts the contact picker only when the flag was set; the result
		// returns as request 100.
		if (pendingContactPick) {
			pendingContactPick = false;
			Intent contactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactsIntent, 100);
		}
	}

	public final void updateTitle(final String title) {
		// Posted through handler so the title view is changed on the main thread.
		handler.post(new TitleUpdater(this, title));
	}

	public final void updateActiveIndicator(boolean enabled) {
		// true picks the active drawable and false the inactive one; the icon is set on the main
		// thread.
		final int drawableId = enabled ? com.elvalio.mobiledialer.rainbow_telecom.storm.R.drawable.active : com.elvalio.mobiledialer.rainbow_telecom.storm.R.drawable.inactive;

		handler.post(new ActiveIndicatorUpdater(this, drawableId));
	}

	/**
	 * A null view, or a NullPointerException from getLocationOnScreen, gives null. Otherwise a
	 * view at (20, 300) that is 200 × 50 gives the rect (20, 300, 220, 350).
	 */
	public static Rect getScreenRect(View view) {
		Rect rect = null;
		int[] location = new int[2];
		if (view != null) {
			try {
				view.getLocationOnScreen(location);
			} catch (NullPointerException e) {
				return rect;
			}
			rect = new Rect();
			rect.left = location[0];
			rect.top = location[1];
			rect.right = rect.left + view.getWidth();
			rect.bottom = rect.top + view.getHeight();
		}
		return rect;
	}

	/**
	 * A null path does nothing. The result of delete is ignored, and any exception is only
	 * printed.
	 */
	private static void deleteQuietly(String path) {
		if (path != null) {
			try {
				File file = new File(path);
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the DATA column of the first row for the URI and returns it. The cursor is closed in
	 * finally on every exit.
	 */
	private static String getDataPath(Context context, Uri uri) {
		Cursor cursor = null;
		String column = MediaStore.MediaColumns.DATA;
		String[] projection = { column };
		try {
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			int index_DATA = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			cursor.moveToFirst();
			return cursor.getString(index_DATA);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
