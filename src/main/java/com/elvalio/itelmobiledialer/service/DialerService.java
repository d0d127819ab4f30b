/*
 * Keeps the dialer's SIP registration running in the background, picks VoIP or call-through for
 * each outgoing call, stores chat messages, and reports every state change to the app's screens
 * through local broadcasts. onCreate registers receivers and observers, takes CPU and Wi-Fi locks,
 * and starts a background HandlerThread whose serviceHandler runs posted tasks one at a time in
 * posting order. onDestroy releases the same resources, quits that looper and joins its thread
 * before releaseResources closes the database. When the screen is off at a start command, an alarm
 * restarts the service 180 seconds later with the "stop_registration_and_unpublish" extra, and the
 * task that extra posts pauses registration. Static fields carry registration, call and signup
 * flags that other classes read and write.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.calllog.CallLogObserver;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.data.CallState2;
import com.elvalio.itelmobiledialer.data.ChatMessage;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivityWithSMS;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.media.MediaManager;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.itelmobiledialer.topup.TopUpClient;
import com.elvalio.itelmobiledialer.util.CallDurationFormatter;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.NumberUtil;
import com.elvalio.itelmobiledialer.util.Notifier;
import com.elvalio.itelmobiledialer.util.SettingsStore;
import com.elvalio.itelmobiledialer.video.IncomingVideoCallAcitivity;
import com.elvalio.itelmobiledialer.video.OutgoingVideoCallerAcitivity;
import com.elvalio.itelmobiledialer.video.VideoSupport;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.ArrayList;
import java.util.List;

public class DialerService extends Service {
	/**
	 * Cleared in onDestroy; startRegistration only refuses to start for lack of network while this
	 * is false.
	 */
	public static volatile boolean registered = false;
	public static volatile boolean networkReady = true;
	public static volatile boolean stopped = false;
	public static Object stateLock = new Object();
	public static boolean signupPending = false;
	public static boolean callInProgress = false;
	/**
	 * Set true when a call-through call is placed.
	 */
	public static boolean callThroughActive = false;
	public static Object queueLock = new Object();
	public static volatile List pendingMessages = new ArrayList();
	/**
	 * Set false when a call-through call is placed, so VoIP is marked off while that call goes
	 * over the carrier network.
	 */
	public static boolean voipEnabled = true;
	// The outgoing call's last status, for a call screen that opens after it was sent.
	public static volatile String callStatus;
	public static String appVersion;
	/**
	 * Set in onCreate before the database is opened with it, and cleared in onDestroy; endCall
	 * stops the service through this reference.
	 */
	static DialerService instance;
	public static volatile SettingsStore settingsStore;

	static boolean starting = false;
	private CallLogObserver callLogObserver;
	private ContentResolver contentResolver;
	private String operatorName;
	private String operatorWebsite;
	SIPProvider sipProvider;
	private MediaManager mediaManager;
	private PowerManager.WakeLock cpuWakeLock;
	private WifiManager.WifiLock wifiLock;
	private Notifier notifier;
	CallLogDatabase database;
	StunInfo stunInfo;
	SharedPreferences prefs;
	/**
	 * Created in onCreate on a background HandlerThread. Every post(...) in this class runs on
	 * that single thread, so posted tasks never overlap.
	 */
	ServiceHandler serviceHandler = null;
	private final IBinder binder = new ServiceBinder(this);
	private CallStateListener phoneListener = new CallStateListener(this);
	private RegistrationTask registrationTask = new RegistrationTask(
			this);
	private ArrayList cachedList = null;
	AlarmManager alarmManager = null;
	/**
	 * Built in onCreate with request code 9478 and FLAG_CANCEL_CURRENT. It starts this service
	 * with the "stop_registration_and_unpublish" extra, and onStartCommand turns that extra into a
	 * PauseRegistrationTask.
	 */
	PendingIntent pauseIntent = null;
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(
			this);
	BroadcastReceiver outgoingCallReceiver = new OutgoingCallReceiver(this);
	Runnable pauseTask = new PauseTask(this);
	Runnable resumeTask = new ResumeTask(this);
	Runnable stopTask = new StopTask(this);
	Runnable startTask = new StartTask(this);

	private BroadcastReceiver screenReceiver = new ScreenReceiver(this);
	private BroadcastReceiver dialerGuiReceiver = new DialerGuiReceiver(this);
	/**
	 * Passed to the CallLogObserver in onCreate, so the number, start time and type set in
	 * placeCallThroughCall are what that observer works with.
	 */
	private CallState2 callState = new CallState2();
	long lastRegistrationTime = 0;
	long lastPauseTime = 0;
	long retryDelay = 2 * 1000;
	private final ContentObserver contactsObserver = new ContactsObserver(this);

	private BroadcastReceiver callReceiver = new CallReceiver(this);
	private BroadcastReceiver shutdownReceiver = new ShutdownReceiver(
			this);

	MessageNotifier messageNotifier = new MessageNotifier(this);
	/**
	 * Set true only at the end of processStunResult.
	 */
	boolean stunProcessed = false;

	// Stops registration, notifies the screens to exit and stops the service,
	// unless a call is going on.
	static void pauseRegistration(DialerService service) {
		// While SIPProvider.inCall is set, the whole pause is skipped, so an alarm that fires
		// during a call leaves registration and the service running.
		if (service.sipProvider != null && !SIPProvider.inCall) {
			Log.d("DialerService", "Pausing registration...");
			service.sipProvider.stopRegistration();
			service.sipProvider.setRegistrationState(0);
			service.sipProvider.shutdown();
			service.updateRegistrationImage(false);
			// Status code 2 maps to the "unregistered" text in getStatusText.
			service.updateDisplayStatus(service.getStatusText(2));
			service.updateBalance("");
			try {
				// Together with the second sleep, this blocks the calling thread for 750 ms in
				// total before the service stops itself.
				Thread.sleep(500L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SIPProvider.registered = false;
			SIPProvider.published = false;
			// The splash and message screens both receive an "exit" extra, so screens listening on
			// those actions are told to close before the service stops.
			Intent splashIntent = new Intent("splash_intent");
			splashIntent.putExtra("exit", "exit");
			LocalBroadcastManager.getInstance(service).sendBroadcast(splashIntent);
			Intent messageIntent = new Intent(
					"com.elvalio.itelmobiledialer.messageintent");
			messageIntent.putExtra("exit", "exit");
			LocalBroadcastManager.getInstance(service).sendBroadcast(messageIntent);
			try {
				Thread.sleep(250L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// stopSelf leads to onDestroy, which unregisters everything and closes the database.
			service.stopSelf();
		}
	}

	static void openChat(DialerService service, String number) {
		// Without IM only the toast is shown; otherwise the chat opens when registered.
		if (!SIPProvider.getStunInfo().IM) {
			Toast.makeText(service, R.string.im_not_available,
					Toast.LENGTH_LONG).show();
		} else if (!SIPProvider.registered) {
			Toast.makeText(service, R.string.dialer_not_registered,
					Toast.LENGTH_LONG).show();
		} else {
			// The number is passed through CallDurationFormatter.formatNumber together with this
			// user's own username before the chat screen opens.
			Intent intent = new Intent(service, SendMessageActivity.class);
			intent.putExtra("number", CallDurationFormatter.formatNumber(number,
					service.getUsername()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
		}
	}

	static void startBackgroundThread(DialerService service) {
		new BackgroundThread(service).start();
	}

	/**
	 * Clears the shown balance at once. A new value is requested only when a SIP provider exists;
	 * without one the balance stays empty.
	 */
	static void resetBalance(DialerService service) {
		service.updateBalance("");
		if (service.sipProvider != null) {
			service.sipProvider.requestBalance();
		}
	}

	@Override
	public void onCreate() {

		// The order matters: instance is set before the database is opened with it. prefs is set
		// before startRegistration reads op_code through getOpCode and before
		// VideoSupport.loadSettings reads it.
		mediaManager = new MediaManager(this);
		signupPending = false;
		this.notifier = Notifier.getInstance(this);
		notifier.setService(this);
		instance = this;
		new StartupHelper(this).init();

		try {
			DialerService.appVersion = this.getPackageManager()
					.getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		this.database = CallLogDatabase.getInstance(instance);
		// Background-priority thread that hosts serviceHandler; onDestroy quits and joins it.
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		this.serviceHandler = new ServiceHandler(thread.getLooper());
		this.prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		new StartupAsyncTask(this).execute();

		alarmManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
		Intent i = new Intent(this, DialerService.class);
		i.putExtra("stop_registration_and_unpublish", "");

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with code 9478, so only the
		// newest pause request stays live.
		pauseIntent = PendingIntent.getService(this, 9478, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		((TelephonyManager) this.getSystemService("phone")).listen(
				this.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				this.dialerGuiReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		// System outgoing-call broadcasts reach callReceiver.
		registerReceiver(this.callReceiver, new IntentFilter(
				"android.intent.action.NEW_OUTGOING_CALL"));
		// This is the same action that placeCallThroughCall broadcasts, so this service's own
		// outgoingCallReceiver is told about each call-through call.
		registerReceiver(this.outgoingCallReceiver, new IntentFilter(
				"com.elvalio.itelmobiledialer.outgoingcall"));
		registerReceiver(this.shutdownReceiver, new IntentFilter(
				"android.intent.action.ACTION_SHUTDOWN"));
		IntentFilter screenFilter = new IntentFilter(
				"android.intent.action.SCREEN_ON");
		screenFilter.addAction("android.intent.action.SCREEN_OFF");
		registerReceiver(screenReceiver, screenFilter);
		// The true flag also reports changes to descendant URIs of the contacts table.
		getApplicationContext().getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);

		// Runs before contentResolver is assigned a few lines below, so it must not depend on that
		// field.
		startRegistration();

		contentResolver = getContentResolver();

		// registering with call log observer in order to keep track of call log
		// changes
		callLogObserver = new CallLogObserver(new Handler(), this, callState);
		// Watches the device call log, including descendant URIs, with the shared callState.
		contentResolver.registerContentObserver(Uri.parse("content://call_log/calls"), true, callLogObserver);

		// registering to get notification about connectivity change
		IntentFilter connectivityFilter = new IntentFilter();
		connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(this.connectivityReceiver, connectivityFilter);
		PowerManager powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
		try {
			// The partial wake lock keeps the CPU running for the service's whole life. If
			// creating or acquiring it throws, the error is logged and onDestroy's null and isHeld
			// checks skip the release.
			this.cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MobileDialer");
			this.cpuWakeLock.acquire();
		} catch (Exception e) {
			Log.e("MobileDialer", "CpuLock: ", e);
		}
		WifiManager wifiManager;
		try {
			wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// A full-mode Wi-Fi lock keeps the radio active while the screen is off; its failure
			// is handled the same way as the wake lock's.
			this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
			this.wifiLock.acquire();
		} catch (Exception e) {
			Log.e("MobileDialer", "WifiLock: ", e);
		}

		new Thread(new StartupTask(this)).start();
		// When video is not supported, video stays disabled and the user is told by a long toast;
		// no video settings are loaded.
		if (VideoSupport.isSupported()) {
			VideoSupport.enabled = true;
			VideoSupport.loadSettings(prefs);
		}
		else {
			VideoSupport.enabled = false;
			android.widget.Toast.makeText(
					this,
					R.string.video_calling_is_not_supported,
					android.widget.Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY restarts can deliver a null intent, so extras are read only when both the
		// intent and its bundle exist.
		if ((intent != null) && (intent.getExtras() != null)) {
			if (intent.hasExtra("stop_registration_and_unpublish")) {
				// The pause runs later on the handler thread, not inside this call.
				this.serviceHandler.post(new PauseRegistrationTask(this));
			}
			// A push both queues GotPushTask on the handler and is handed to GCMMessageReceiver
			// right away on the calling thread.
			if (intent.hasExtra("got_push")) {
				this.serviceHandler.post(new GotPushTask(this));
				GCMMessageReceiver.handlePush(intent);
			}
		}
		boolean screenOn = true;
		// On API 20 and above, the screen counts as on if any display reports a state other than
		// STATE_OFF. Older releases ask PowerManager.isScreenOn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
			screenOn = false;
			for (Display display : displayManager.getDisplays())
				if (display.getState() != Display.STATE_OFF) {
					screenOn = true;
					break;
				}
		} else {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (!powerManager.isScreenOn())
				screenOn = false;
		}
		// Every start command with the screen off pushes the pause 180 seconds further out,
		// because schedulePauseRegistration cancels the earlier alarm first.
		if (!screenOn) {
			Log.d("DialerService",
					"Screen is off. scheduling PauseRegistration");
			schedulePauseRegistration();
		}

		return Service.START_STICKY; // run until explicitly stopped.

	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		RootActivity.serviceDestroyed = true;
		// registered is static, so this clears the flag for every reader, not only this instance.
		this.registered = false;
		stopForeground(true);
		contentResolver.unregisterContentObserver(callLogObserver);
		instance = null;
		((TelephonyManager) getSystemService("phone")).listen(
				this.phoneListener, PhoneStateListener.LISTEN_NONE);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.dialerGuiReceiver);
		unregisterReceiver(this.connectivityReceiver);
		unregisterReceiver(this.callReceiver);
		unregisterReceiver(this.shutdownReceiver);
		unregisterReceiver(this.outgoingCallReceiver);
		unregisterReceiver(this.screenReceiver);
		getApplicationContext().getContentResolver().unregisterContentObserver(
				this.contactsObserver);
		// Both locks are released only if they were created and are still held.
		if ((this.wifiLock != null) && (this.wifiLock.isHeld()))
			this.wifiLock.release();
		if ((this.cpuWakeLock != null) && (this.cpuWakeLock.isHeld()))
			this.cpuWakeLock.release();
		// The worker drops its queued tasks and ends its current one before the database is closed.
		this.serviceHandler.getLooper().quit();
		try {
			// Waits for the handler thread to finish; an interrupt simply ends the wait.
			this.serviceHandler.getLooper().getThread().join();
		} catch (InterruptedException e) {
		}
		// Runs only after the handler thread is gone, so no posted task can still use the database
		// when it is closed.
		releaseResources();
		super.onDestroy();

	}

	/**
	 * Messages come from serviceHandler's pool and go back to that same handler through
	 * sendMessage.
	 */
	public final Message createMessage() {
		return this.serviceHandler.obtainMessage();
	}

	public final void sendMessage(Message message) {
		// A null message is ignored.
		if (message != null)
			this.serviceHandler.sendMessage(message);
	}

	/**
	 * Synchronized on the service, so two callers cannot run these checks at once. Unregistered
	 * with no network: splash is told the network is unavailable. Otherwise an op_code shorter
	 * than 2 characters (for example the default "") makes splash ask for an operator. Otherwise
	 * RegistrationTask runs on a new thread.
	 */
	final synchronized void startRegistration() {
		if (!this.registered && !CallDurationFormatter.isNetworkAvailable(this)) {
			this.broadcastSplash("newtork_unavialble", "");
		}
		else if (getOpCode().length() < 2) {
			requestOperator();
		} else {
			new Thread(this.registrationTask).start();
		}
	}

	/**
	 * Cancels any pending pause alarm, then sets a new wakeup alarm 180,000 ms ahead on the
	 * elapsed-realtime clock. For example, at elapsedRealtime 1,000,000 it fires at 1,180,000.
	 */
	public final void schedulePauseRegistration() {
		if (alarmManager != null) {
			alarmManager.cancel(pauseIntent);
			Log.d("AlarmManager", "Registration cancelled");
		}
		if (alarmManager != null) {
			// From KitKat on, set() may deliver the alarm late, so setExact is used to keep the
			// 180-second delay.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + 180 * 1000),
						this.pauseIntent);
			else {
				alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + 180 * 1000),
						this.pauseIntent);
			}
			Log.d("DialerService", "PauseRegistration scheduled");
		}
	}

	/**
	 * callStatus is cleared first, so a call screen that opens late does not show the previous
	 * call's status.
	 */
	final void placeVoipCall(String number) {
		Log.i("MobileDialer", number);
		callStatus = null;
		new OutgoingCallThread(this, number).start();

		// callType 0 opens the audio call screen; any other type opens the outgoing video screen
		// with the codec as text. With no SIP provider the call thread still starts, but no screen
		// opens.
		if (this.sipProvider != null && (this.sipProvider.callType == 0)) {
			this.startCallFrame("outgoing", number);
		}
		else if (this.sipProvider != null) {
			this.startVideoCall("outgoing", number,
					SIPProvider.getVideoCodec() + "");
		}
	}

	public final void startVideoCall(String direction, String number,
			String codecType) {
		// The incoming branch passes the codec type to the incoming video screen. The other branch
		// leaves the codec out and clears "homekeyexit" before starting the outgoing screen.
		if (direction == "incoming") {
			Intent intent = new Intent(this,
					IncomingVideoCallAcitivity.class);
			intent.putExtra("from_dialer", direction);
			intent.putExtra("number", number);
			intent.putExtra("codec_type", codecType);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this,
					OutgoingVideoCallerAcitivity.class);
			intent.putExtra("from_dialer", direction);
			intent.putExtra("number", number);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// commit writes synchronously, so the flag is stored before the activity starts.
			this.prefs.edit().putBoolean("homekeyexit", false).commit();
			startActivity(intent);
		}
	}

	/**
	 * Does nothing unless the operator's stun info allows call-through.
	 */
	final void placeCallThroughCall(String number) {
		if (SIPProvider.getStunInfo().CALLTHROUGH) {
			this.callState.number = number;
			this.callState.startTime = System.currentTimeMillis();
			// Type 3 and the start time are stored in callState, which the CallLogObserver also
			// holds.
			this.callState.type = 3;
			callThroughActive = true;
			voipEnabled = false;
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// The dialed digits come from NumberUtil.getDialNumber, which gets the stored
			// preferences as well as the number.
			Uri telUri = Uri.parse("tel:"
					+ NumberUtil.getDialNumber(number, prefs));
			sendBroadcast(new Intent(
					"com.elvalio.itelmobiledialer.outgoingcall"));
			callIntent.setData(telUri);

			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The carrier call starts 300 ms later from the handler thread, after the
			// outgoing-call broadcast above has gone out.
			this.serviceHandler.postDelayed(
					new DelayedCallTask(this, callIntent), 300L);
		}
	}

	/**
	 * Needs both sipProvider and stunInfo; processStunResult sets stunInfo right before calling
	 * this. The top-up server host is the switch's address, and the port comes from the stun info.
	 */
	public final void sendTopUpRequest() {
		TopUpClient.sendTopUpRequest(getUsername(), getPassword(), sipProvider.switchAddress
				.getAddress().getHostAddress(), stunInfo.mobileTopUpServerPort);
		return;
	}

	final void releaseResources() {
		// The cache is cleared before the shared database instance is closed.
		CallLogDatabase.getInstance(this).clearCache();
		CallLogDatabase.getInstance(this).close();
		new CleanupThread(this).start();
	}

	public final void startCallFrame(String direction, String number) {

		Intent intent = new Intent(this, CallFrameGUIActivity.class);
		intent.putExtra("from_dialer", direction);
		intent.putExtra("number", number);

		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// "homekeyexit" is cleared synchronously before the call screen starts, as in the outgoing
		// video branch.
		this.prefs.edit().putBoolean("homekeyexit", false).commit();
		startActivity(intent);
	}

	public final void handleIncomingMessage(String callId,
			com.elvalio.itelmobiledialer.newMessaging.Message paramMessage) {
		// The first message of an unknown group creates that group locally with type 0 and joins
		// it through the SIP provider.
		if ((paramMessage.getGroupId().length() != 0)
				&& (!this.database.groupExists(paramMessage.getGroupId()))) {
			CallLogDatabase localCallLogDatabase1 = this.database;

			paramMessage.getCallID();

			localCallLogDatabase1.addGroup(paramMessage.getGroupId(),
					paramMessage.getGroupName(), paramMessage.getGroupMembers(),
					0);
			sipProvider.joinGroup(paramMessage.getGroupId());
		}
		SendMessageActivity.newMessageReceived = true;
		ChatMessage localChatMessage = new ChatMessage();
		localChatMessage.content = paramMessage.getMsgContent().toString();
		localChatMessage.number = paramMessage.getFromUser().toString();
		localChatMessage.status = 200;
		localChatMessage.timestamp = paramMessage.getTimeStamp();
		localChatMessage.direction = 1;
		localChatMessage.groupId = paramMessage.getGroupId();
		// Marked read only when the chat screen is resumed on this same conversation. For a
		// one-to-one message that means the sender matches the open number, ignoring case. For a
		// group message it means the group id matches the open group.
		if ((SendMessageActivity.resumed)
				&& (((localChatMessage.groupId.length() == 0) && (localChatMessage.number
						.equalsIgnoreCase(SendMessageActivity.number))) || (localChatMessage.groupId
						.equalsIgnoreCase(SendMessageActivity.groupId))))
			localChatMessage.read = 1;
		else
			localChatMessage.read = 0;
		localChatMessage.callId = callId;
		// An empty group id means a one-to-one message; any other value goes to the group message
		// table.
		if (paramMessage.getGroupId().length() == 0) {
			this.database.insertMessage(localChatMessage);
		} else {

			CallLogDatabase localCallLogDatabase2 = this.database;
			localCallLogDatabase2.insertGroupMessage(localChatMessage);

		}

		// After storing, splash is told to show the tab badge, and the notification runs on the
		// handler thread.
		broadcastSplash("show_tab_notification", "");
		messageNotifier.setMessage(localChatMessage.number, localChatMessage.content,
				localChatMessage.groupId);
		this.serviceHandler.post(this.messageNotifier);

	}

	/**
	 * Stored as sent by this user (direction 0), already read, with status -1. The content is the
	 * given text, not a value read from the message object.
	 */
	public final void saveOutgoingMessage(
			com.elvalio.itelmobiledialer.newMessaging.Message paramMessage,
			String paramString) {
		ChatMessage localChatMessage = new ChatMessage();
		localChatMessage.content = paramString;
		localChatMessage.number = paramMessage.getUser();
		localChatMessage.timestamp = paramMessage.getTimeStamp();
		localChatMessage.direction = 0;
		localChatMessage.read = 1;
		localChatMessage.status = -1;
		localChatMessage.callId = paramMessage.getCallID();
		localChatMessage.groupId = paramMessage.getGroupId();
		if (paramMessage.getGroupId().length() != 0) {
			this.database.insertGroupMessage(localChatMessage);
		} else {
			this.database.insertMessage(localChatMessage);
		}
	}

	public final void postPresenceStatus(String status) {
		this.serviceHandler.post(new SendStatusTask(this, status));
	}

	public final void updateInfo(String param) {
		this.broadcastDialpad("com.elvalio.itelmobiledialer.message.update_info",param);
	}

	public final void updateDisplayStatus(String param) {
		this.broadcastDialpad("com.elvalio.itelmobiledialer.message.update_display_status",
				param);
	}

	public final void updateRegistrationImage(boolean paramBoolean) {
		Intent localIntent = new Intent(
				"com.elvalio.dialer.dialpad_intent_filter");
		localIntent.putExtra(
				"com.elvalio.itelmobiledialer.message.update_registration_image",
				paramBoolean);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

	public final void updateNumber() {
		this.broadcastDialpad("com.elvalio.itelmobiledialer.message.update_number", "");
	}

	public final void stopMediaPlayback() {
		this.mediaManager.stop();
	}

	public final void setMediaMuted(boolean paramBoolean) {
		this.mediaManager.setMuted(paramBoolean);
	}

	public final void updateBalance(String param) {
		this.broadcastDialpad("com.elvalio.itelmobiledialer.message.update_balance", param);
		Log.d("DialerService", "called update blance: " + param);
	}

	public final void updateDialedNumber(String param) {
		broadcastDialpad("com.elvalio.itelmobiledialer.message.update_number",
				param);
	}

	public final void setOperatorName(String param) {
		this.operatorName = param;
	}

	public final void updateOperatorWebsite() {
		this.broadcastDialpad(
				"com.elvalio.itelmobiledialer.message.update_operator_website",
				"");
	}

	public final void resetText() {
		broadcastDialpad("com.elvalio.itelmobiledialer.message.reset_text", "");
	}

	public final void requestOperator() {
		this.broadcastSplash("get_operator", "");
	}

	/**
	 * Every update meant for the dial pad goes through this one action; the first argument is the
	 * extra key and the second its value.
	 */
	private void broadcastDialpad(String param, String anotherParam) {
		Intent localIntent = new Intent(
				"com.elvalio.dialer.dialpad_intent_filter");
		localIntent.putExtra(param, anotherParam);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

	/**
	 * Sends call-screen updates (duration, status, end of call, video answer, stun done) on a
	 * separate action.
	 */
	private void broadcastFromDialer(String param, String anotherParam) {
		Intent localIntent = new Intent(
				"com.elvalio.dialer.broadcastfromdialer");
		localIntent.putExtra(param, anotherParam);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

	public final void saveNumber(String number) {
		// The user's own number and empty input are never saved.
		if (!number.equals(this.getUsername())
				&& (number.length() > 0)) {
			this.database.addNumber(number);
		}
		return;
	}

	public final void updateStatus(String number, int state,
			String note) {
			
			// The contact's status is always stored. If that contact's chat is open, the chat also
			// gets the numeric state, and the message screens then get a general "changestatus"
			// flag.
			this.database.updateContactStatus(number, state, note);
			if (number.equals(SendMessageActivity.number)) {
			Intent localIntent = new Intent(
			"com.elvalio.itelmobiledialer.messageintent");
			localIntent.putExtra("status_changed", state);
			LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
			}
			Intent localIntent = new Intent(
			"com.elvalio.itelmobiledialer.messageintent");
			localIntent.putExtra("changestatus", true);
			LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
		
		return;
	}

	private void broadcastMessage(String param, String anotherParam) {
		Intent localIntent = new Intent(
				"com.elvalio.itelmobiledialer.messageintent");
		localIntent.putExtra(param, anotherParam);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

	public final void confirmSignupPin() {
		// Relies on savePinReceived having stored TEMP_PIN first; if it is missing, an empty
		// password is stored. Signup is then told it succeeded.
		String tempPin = this.prefs.getString("TEMP_PIN", "");
		this.prefs.edit().putString("password", tempPin).commit();
		this.broadcastSignup("requesttype", "success");
	}

	public final void signupFailed() {
		this.broadcastSignup("requesttype", "failed");
	}

	public final void signupSmsAck() {
		this.broadcastSignup("requesttype", "sms_ack");
	}

	private void broadcastSignup(String param, String anotherParam) {
		Intent localIntent = new Intent(
				"com.elvalio.itelmobiledialer.signupintent");
		localIntent.putExtra(param, anotherParam);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

	private void broadcastSplash(String param, String anotherParam) {
		Intent localIntent = new Intent("splash_intent");
		localIntent.putExtra(param, anotherParam);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

	public final void stopDialogue() {
		this.broadcastFromDialer("stop_dialogue", "");
	}

	public final void endCall() {
		broadcastFromDialer("call_finish", "Call End");
		// A service started by a push stops itself when the call ends, and the flag is cleared so
		// this happens only once.
		if (GCMMessageReceiver.startedByPush) {
			GCMMessageReceiver.startedByPush = false;
			instance.stopSelf();
		}

	}

	public final void updateCallDuration(String param) {
		this.broadcastFromDialer("display_duration", param);
	}

	public final void updateCallStatus(String param) {
		// Saved so a call screen that opens after this broadcast can still read the last status.
		callStatus = param;
		this.broadcastFromDialer("display_status", param);
	}

	public final String getSwitchIp() {
		return this.prefs.getString("switch_ip", "0.0.0.0");
	}

	public final byte[] getIvr() {
		// An absent "ivr" yields an empty array. The bytes use the platform default charset.
		return this.prefs.getString("ivr", "").getBytes();
	}

	public final int getSwitchPort() {
		// The default "0" gives port 0; stored text that is not a number makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(this.prefs.getString("switch_port", "0"));
	}

	public final String getUsername() {
		return this.prefs.getString("username", "");
	}

	public final String getPassword() {
		return this.prefs.getString("password", "");
	}

	public final String getPhone() {
		return this.prefs.getString("phone", "");
	}

	private String getAccess() {
		return this.prefs.getString("access", "");
	}

	public final String getOpCode() {
		return this.prefs.getString("op_code", "");
	}

	public final void processStunResult() {
		boolean doAutoProvision = false;
		String username = getUsername();
		String password = getPassword();
		String access = getAccess();
		this.stunInfo = SIPProvider.getStunInfo();
		sendTopUpRequest();

		// Auto-provisioning applies only while no signup is pending and the username or password
		// is missing. For example, with signupPending false, username "" and any password, the
		// flag is true.
		doAutoProvision = false | !this.signupPending;
		doAutoProvision &= ((username == null) || (username.length() == 0)
				|| (password == null) || (password.length() == 0));

		if (doAutoProvision) {
			// The signup screen opens only when the operator allows auto-provisioning and VoIP.
			// The SMS version is used when at least one signup number is listed.
			if (this.stunInfo.AUTO_PROVISION && stunInfo.VOIP) {
				Intent intent;
				if (stunInfo.signupNumbers.size() > 0) {
					 intent = new Intent(this,
							SignupActivityWithSMS.class);
				} else
					intent = new Intent(this, SignupActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			// Marks signup as pending, so a later stun result does not open the signup screen a
			// second time.
			this.signupPending = true;
			doAutoProvision = true;
		}

		if (doAutoProvision) {
			// With no credentials yet, registration is stopped until signup finishes.
			this.sipProvider.stopRegistration();
		}

		Intent localIntent = new Intent("splash_intent");
		localIntent.putExtra("operator_name", this.operatorName);
		localIntent.putExtra("operator_website", this.operatorWebsite);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
		broadcastFromDialer("broadcast_message_stun_processed", "");
		// Splash gets the operator details and the call screens get a stun-processed notice before
		// this flag is set.
		stunProcessed = true;

	}

	public final void notifyMessage(String number, String content,
			String groupId) {
		// notify only when the message does not belong to the open conversation
		if ((!SendMessageActivity.resumed)
				|| ((groupId.length() != 0 || !number
						.equalsIgnoreCase(SendMessageActivity.number))
				&& !groupId
						.equalsIgnoreCase(SendMessageActivity.groupId))) {
			this.notifier = Notifier.getInstance(this);
			this.notifier.showMessageNotification(number, content);

		}

	}

	public final void requestStatus(String number) {
		// Status requests are queued only while presence is enabled.
		if (SIPProvider.presenceEnabled)
			this.serviceHandler.post(new PresenceTask(this, number));
	}

	public final void updateRateDuration(String param) {
		broadcastDialpad("rate_duration", param);
	}

	public final String getGcmRegistrationId() {
		return this.prefs.getString("gcm_registration_id", "");
	}

	public final String getStoredUsername() {
		return this.prefs.getString("username", "");
	}

	public final void saveAccess(String access) {
		// Only the first access value is kept; later calls are ignored while one is stored.
		if (this.getAccess().length() == 0) {
			this.prefs.edit().putString("access", access).commit();
		}
	}

	public final void updateProfilePicHash(String hash) {
		// A download is queued only when the hash changes. The new hash is stored right away,
		// before the queued download has run.
		if (!hash.equals(this.prefs.getString("mypichash", ""))) {
			Log.i("MobileDialer", "in downloaing pro pic");
			this.serviceHandler.post(new ProPicTask(this));
			this.prefs.edit().putString("mypichash", hash).commit();
		}
	}

	public final void updateProfilePic(String number, String hash) {
		// Compares with the hash stored for that contact, so an unchanged picture is not fetched
		// again.
		if (!hash.equals(this.database.getProfilePicHash(number))) {
			Log.i("MobileDialer", "in downloaing pro pic");
			this.serviceHandler.post(new DownloadPicTask(this, number,
					hash));
		}
	}

	public final void createGroupChat(String actor,
			String callId, String groupId, String groupName,
			String members, int groupType) {
		Intent intent = new Intent(
				"com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra("com.elvalio.itelmobiledialer.message.group_created", groupId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		this.database.addGroup(groupId, groupName, members, groupType);

		// When this user created the group, a plain "created" event is logged. Otherwise the event
		// names the actor, using the contact name when one is found and the raw number when not.
		if (actor.equals(this.getUsername())) {
			this.database.addGroupEvent(callId, groupId, "Group has been created");

		} else {
			String name = ContactLookup.getContactName(this, actor);
			if (name == null) {
				name = actor;
			}
			this.database.addGroupEvent(callId, groupId, name
					+ " has added you to the group");
		}
	}

	public final void updateGroupInfo(String groupId, String name,
			String members, int groupType, int membership) {
		Intent intent = new Intent(
				"com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra("update_group_info", groupId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		this.database.updateGroup(groupId, name, members, groupType,
				membership);
	}

	public final void updateGroupMembers(String groupId) {
		this.broadcastMessage("update_group_members", groupId);
	}

	public final void notifyGroupLeft(String groupId) {
		this.broadcastMessage("group_left", groupId);
	}

	public final void notifyGroupJoined(String groupId) {
		this.broadcastMessage("group_joined", groupId);
	}

	public final void notifyGroupName(String groupId) {
		this.broadcastMessage("update_group_name", groupId);
	}

	public final void registerAccount() {
		// The account is added only when both username and password are stored; its account type
		// is this package's name.
		if ((!getUsername().equals("")) && (!this.getPassword().equals(""))) {
			Account localAccount = new Account(this.getUsername(),
					this.getPackageName());
			AccountManager.get(this).addAccountExplicitly(localAccount,
					this.getPassword(), null);
		}
	}

	public final void savePinReceived(String username, String pin) {
		// An empty or null username keeps the stored one, but the PIN is always saved for
		// confirmSignupPin.
		if ((username != null) && (username.length() != 0)) {
			this.prefs.edit().putString("username", username).commit();
		}
		this.prefs.edit().putString("TEMP_PIN", pin).commit();
		this.broadcastSignup("requesttype", "pin_received");
	}

	public final void refreshAccount() {
		this.serviceHandler.post(new RefreshAccountTask(this));
	}

	public final void refreshContacts() {
		this.serviceHandler.post(new RefreshContactsTask(this));
	}

	public final void postOperatorUpdate(String opCode) {
		this.serviceHandler.post(new OperatorUpdateTask(this, opCode));
	}

	public final void updateVideoAccept(int accepted) {
		// Only 1 counts as accepted; any other value shows the refused text.
		updateCallStatus(getString(accepted == 1 ? R.string.video_accepted : R.string.video_refused));
		this.broadcastFromDialer("video_accept", String.valueOf(accepted));
	}

	public final void retryFailedMessages(String paramString) {
		// Each failed row for this number is rebuilt as an outgoing one-to-one message with status
		// -1 and sent again. Without a SIP provider the rows are read but nothing is sent.
		Cursor localCursor = this.database.getFailedMessages(paramString);
		if (localCursor != null) {
			Log.d("DialerService", "Failed File Count for " + paramString
					+ " is : " + localCursor.getCount());
			if (localCursor.moveToFirst()) {
				do
					try {
						ChatMessage chatMessage = new ChatMessage();
						chatMessage.timestamp = localCursor.getLong(localCursor
								.getColumnIndex("date"));
						chatMessage.number = paramString;
						chatMessage.groupId = "";
						chatMessage.read = 1;
						chatMessage.content = localCursor.getString(localCursor
								.getColumnIndex("messagecontent"));
						chatMessage.direction = 0;
						chatMessage.callId = localCursor.getString(localCursor
								.getColumnIndex("callerid"));
						chatMessage.status = -1;
						if (this.sipProvider != null)
							this.sipProvider.messageSender.send(chatMessage);
					} catch (Exception localException) {
						localException.printStackTrace();
					}
				while (localCursor.moveToNext());
			}
			localCursor.close();
		}
	}

	/**
	 * Turns a status code into display text; codes outside 1 to 22 give "". For example,
	 * pauseRegistration passes 2 and gets the unregistered text.
	 */
	public final String getStatusText(int paramInt) {
		String str = "";
		switch (paramInt) {
		case 1:
			str = getString(R.string.registering);
			break;
		case 2:
			str = getString(R.string.unregistered);
			break;
		case 3:
			str = getString(R.string.registered);
			break;
		case 6:
			str = getString(R.string.incoming_call);
			break;
		case 7:
			str = getString(R.string.invalid_login);
			break;
		case 4:
			str = getString(R.string.connected);
			break;
		case 5:
			str = getString(R.string.invalid_code);
			break;
		case 8:
			str = getString(R.string.call_progressing);
			break;
		case 9:
			str = getString(R.string.group_has_been_created);
			break;
		case 10:
			str = getString(R.string.someone_has_added_you_to_this_group);
			break;
		case 11:
			str = getString(R.string.you_have_left_the_group);
			break;
		case 12:
			str = getString(R.string.someone_has_added_someone_to_group);
			break;
		case 13:
			str = getString(R.string.you_have_changed_group_name);
			break;
		case 14:
			str = getString(R.string.someone_has_changed_group_name);
			break;
		case 15:
			str = getString(R.string.you_have_added_someone_to_this_group);
			break;
		case 16:
			str = getString(R.string.someone_has_removed_you_from_the_group);
			break;
		case 17:
			str = getString(R.string.you_left_the_group);
			break;
		case 18:
			str = getString(R.string.someone_left_group);
			break;
		case 19:
			str = getString(R.string.you_have_removed_someone_from_group);
			break;
		case 20:
			str = getString(R.string.someone_has_removed_someone_from_the_group);
			break;
		case 21:
			str = getString(R.string.balance_colon);
			break;
		case 22:
			str = getString(R.string.opcode);
		default:
			break;
		}
		return str;
	}

	// Chooses VoIP or call-through depending on the operator settings and the
	// user's preference for the current network type.
	static void dial(DialerService service, String number, int callType) {
		// Without a SIP provider the state stays READY, so the routing below still runs.
		int state = CallState.READY;
		try {
			if (service.sipProvider != null) {
				state = service.sipProvider.getCallState();
				service.sipProvider.callType = callType;
			}
			switch (state) {
			case CallState.READY:
				// Plain VoIP when there is a network, call-through is off and VoIP is allowed.
				// With both off, nothing is dialed.
				if (CallDurationFormatter.isNetworkAvailable(service)
						&& !SIPProvider.getStunInfo().CALLTHROUGH
						&& SIPProvider.getStunInfo().VOIP) {
					service.placeVoipCall(number);
					break;
				}
				if (SIPProvider.getStunInfo().CALLTHROUGH) {
					// Call-through is forced when the provider exists but is not registered, or
					// when there is no network.
					if ((service.sipProvider != null && !SIPProvider.registered)
							|| !CallDurationFormatter.isNetworkAvailable(service)) {
						service.placeCallThroughCall(number);
						break;
					}
					// Otherwise the user's choice for the current network decides, and the stored
					// default for both Wi-Fi and mobile is VoIP. Example: on Wi-Fi with "wifion"
					// unset, VoIP is used; if neither network type matches, nothing is dialed.
					if (CallDurationFormatter.isWifiConnected(service)
							&& service.prefs.getInt("wifion", R.id.wifi_on_voip) == R.id.wifi_on_voip) {
						service.placeVoipCall(number);
						break;
					}
					if (CallDurationFormatter.isWifiConnected(service)
							&& service.prefs.getInt("wifion", R.id.wifi_on_voip) == R.id.wifi_on_call_through) {
						service.placeCallThroughCall(number);
						break;
					}
					if (CallDurationFormatter.isMobileNetworkConnected(service)
							&& service.prefs.getInt("gon", R.id.g_on_voip) == R.id.g_on_voip) {
						service.placeVoipCall(number);
						break;
					}
					if (CallDurationFormatter.isMobileNetworkConnected(service)
							&& service.prefs.getInt("gon", R.id.g_on_voip) == R.id.g_on_call_through) {
						service.placeCallThroughCall(number);
					}
				}
				break;
			// In call state 1 no new call is placed; CallStateThread is started instead.
			case 1:
				new CallStateThread(service).start();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void openSms(DialerService service, String number) {
		// Needs registration and a known SMS server. Port 0 shows the missing-SMS prompt, and a
		// null server address does nothing.
		if (!SIPProvider.registered) {
			Toast.makeText(service, R.string.dialer_not_registered,
					Toast.LENGTH_LONG).show();
		} else if (service.sipProvider != null
				&& service.sipProvider.smsServerAddress != null) {
			if (service.sipProvider.smsServerAddress.getPort() == 0) {
				Toast.makeText(service,
						service.getText(R.string.sms_missing_prompt),
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(service, NewSMSActivity.class);
				intent.putExtra("to1", number);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(intent);
			}
		}
	}
}
