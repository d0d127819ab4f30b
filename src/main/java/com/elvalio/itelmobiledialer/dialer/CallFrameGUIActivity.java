/*
 * Runs the screen shown during a single incoming or outgoing VoIP call, and sends every call
 * action to the dialer over a local broadcast. onCreate sets the buttons for the platform version
 * and the call direction, then acquires the wake lock, the Wi-Fi lock and the proximity listener.
 * onDestroy releases all three. User input (buttons, dialpad, hardware keys, toggles and seek
 * bars) goes out through sendDialerBroadcast as a single key/value extra. Updates from the dialer
 * arrive on a separate broadcast action handled by dialerReceiver. Bluetooth routing can detour
 * through the system enable dialog and a headset profile proxy before the dialer is told to start
 * it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.MediaLinkState;
import com.elvalio.itelmobiledialer.media.MediaQualityMonitor;
import com.elvalio.itelmobiledialer.media.MediaSessionState;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.DtmfTonePlayer;
import com.elvalio.itelmobiledialer.util.ForegroundStateHelper;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

@SuppressLint("NewApi")
public class CallFrameGUIActivity extends Activity implements SensorEventListener {
	private final boolean pendingFlag = false;
	TextView statusText;
	private int statusCode = 1;
	TextView timerText;

	private TextView nameText;
	private TextView numberText;
	private TextView enterNumberText;
	private ImageView contactImage;
	private ToggleButton muteButton;
	ToggleButton bluetoothButton;
	private ToggleButton speakerButton;
	private ToggleButton soundButton;
	private LinearLayout muteButtonBack;
	private LinearLayout bluetoothButtonBack;
	private LinearLayout speakerButtonBack;
	private LinearLayout soundButtonBack;
	BluetoothHeadset bluetoothHeadset;
	private SensorManager sensorManager;
	PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	BluetoothAdapter bluetoothAdapter = null;
	private Sensor proximitySensor;
	private LinearLayout endCallButtonSpace;
	private LinearLayout acceptDeclineButtonSpace;
	boolean resumeBluetoothPending = false;
	int bluetoothState = 0;

	private BluetoothDevice bluetoothDevice = null;

	private BluetoothProfile.ServiceListener bluetoothServiceListener;
	LinearLayout qualityBar;
	TextView linkQualityText;
	ImageView linkQualityImage;
	DtmfTonePlayer dtmfTonePlayer;
	private Handler handler;
	private ImageView soundControlButton;
	private boolean controlPanelOpen = false;
	private ViewGroup soundControlPanel;
	private SeekBar inControlBar;
	private SeekBar outControlBar;

	private MultiDirectionSlidingDrawer dialpadDrawer;
	ImageView dialpadHandle;

	String inControlViewId = "in_control_1";
	String outControlViewId = "out_control_1";

	int spareCountA;
	int spareCountB;
	private int savedVolumeStream;
	/**
	 * Static and volatile, so code outside this activity, on any thread, reads the latest speaker
	 * state; setSpeaker keeps it in step with each start_speaker/stop_speaker broadcast.
	 */
	public static volatile boolean speakerOn;
	int pendingKeyCount = 0;
	private final int limit = 5;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resets static state shared with the media code so a new call screen does not inherit the
		// previous call's values.
		speakerOn = false;
		pendingKeyCount = 0;
        MediaSessionState.state = 0;
        MediaLinkState.state = 0;

		// Saved so onDestroy can give the volume keys back whatever stream they controlled before
		// this screen changed it.
		savedVolumeStream = getVolumeControlStream();

		setContentView(R.layout.callframe);

		handler = new Handler();

		qualityBar = (LinearLayout) findViewById(R.id.quality_bar);
		qualityBar.setVisibility(View.INVISIBLE);
		linkQualityText = (TextView) findViewById(R.id.link_quality);
		linkQualityImage = (ImageView) findViewById(R.id.link_quality_image);
		soundControlButton = (ImageView) findViewById(R.id.sound_control_button);
		
		soundControlPanel = (LinearLayout)findViewById(R.id.sound_control_panel);

		dialpadDrawer = (MultiDirectionSlidingDrawer)findViewById(R.id.dialpad_drawer);
		dialpadHandle = (ImageView)findViewById(R.id.handle);

		dialpadDrawer.setOnDrawerOpenListener(new DialpadDrawerOpenListener(this));
		dialpadDrawer.setOnDrawerCloseListener(new DialpadDrawerCloseListener(this));

		endCallButtonSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
		acceptDeclineButtonSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);
		statusText = (TextView) findViewById(R.id.statustview);
		timerText = (TextView) findViewById(R.id.timertview);
		numberText = (TextView) findViewById(R.id.numtview);
		nameText = (TextView) findViewById(R.id.nametview);

		enterNumberText = (TextView)findViewById(R.id.enternumber);
		contactImage = (ImageView) findViewById(R.id.contact_image);

		muteButton = (ToggleButton) findViewById(R.id.mute_button);
		muteButton.setOnCheckedChangeListener(new MuteCheckedListener(this));
		bluetoothButton = (ToggleButton) findViewById(R.id.bluetooth_button);
		bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckedListener(this));

		speakerButton = (ToggleButton) findViewById(R.id.speaker_button);
		speakerButton.setOnCheckedChangeListener(new SpeakerCheckedListener(this));
		soundButton = (ToggleButton) findViewById(R.id.sound_button);
		soundButton.setOnCheckedChangeListener(new SoundCheckedListener(this));

		muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
		bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
		speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
		soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);

		inControlBar = (SeekBar)findViewById(R.id.in_control);
		inControlBar.setOnSeekBarChangeListener(new InControlSeekListener(this));

		outControlBar = (SeekBar)findViewById(R.id.out_control);
		outControlBar.setOnSeekBarChangeListener(new OutControlSeekListener(this));		

		linkQualityText.setVisibility(View.GONE);
		linkQualityImage.setVisibility(View.GONE);

		// Pre-Gingerbread shows only mute and sound. Gingerbread up to Honeycomb shows mute and
		// Bluetooth. Honeycomb and later show mute, speaker and Bluetooth. Each button and its
		// background layout are switched together.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			muteButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.GONE);

			muteButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.GONE);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			muteButton.setVisibility(View.VISIBLE);	
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);

			muteButtonBack.setVisibility(View.VISIBLE);	
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		}
		else {
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.VISIBLE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);

			muteButtonBack.setVisibility(View.VISIBLE);	
			speakerButtonBack.setVisibility(View.VISIBLE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		}

		dtmfTonePlayer = new DtmfTonePlayer();

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
		endCallButtonSpace.setVisibility(View.GONE);

		// Inbound channel: the dialer posts to this action. Outbound messages use a different
		// action in sendDialerBroadcast, so this receiver does not see the screen's own commands.
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, 
				new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
				
		Intent intent = getIntent();

		String fromDialer = intent.getStringExtra("from_dialer");

		if (fromDialer != null) {
            // Incoming calls point the volume keys at the ringer stream and show accept/decline.
            // Outgoing calls switch to the voice-call stream and the single end-call button. Any
            // other value or a missing extra keeps the accept/decline layout set just above.
            if (fromDialer.compareTo("incoming") == 0) {
                statusText.setText(getString(R.string.incoming_call));
                setVolumeControlStream(AudioManager.STREAM_RING);
                findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
                findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);
            }
            else if (fromDialer.compareTo("outgoing") == 0) {
                statusText.setText(DialerService.callStatus != null ? DialerService.callStatus : getString(R.string.calling));
                showOutgoingCallControls();
            }
        }

		String phoneNumber = intent.getStringExtra("number");
		numberText.setText(phoneNumber);

		// Falls back to the unknown-caller string when the lookup finds no name.
		String contactName = ContactLookup.getDisplayName(this, phoneNumber);

        contactName = (contactName != null) ? contactName : getString(R.string.unknown);
		
		nameText.setText(contactName);

		Bitmap picture = ContactLookup.getContactPhoto(this, phoneNumber);

		// Tries a decoded bitmap first and then a photo URI. If both are null, the image keeps
		// whatever the layout set.
		if (picture == null) {
			Uri uri = ContactLookup.getContactPhotoUri(this, phoneNumber);
			if (uri != null)
				contactImage.setImageURI(uri);
		} else {
			contactImage.setImageBitmap(picture);
		}

		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		
		// If creating the lock throws, wakeLock stays null; the null checks here and in onDestroy
		// let the screen go on without it.
		try {
			wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP 
					| PowerManager.SCREEN_DIM_WAKE_LOCK, "MobileDialer");
		}
		catch (Exception e) {

		}

		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// A call already answered from a dialogue is accepted at once, before the sensor listener
		// and locks are set up.
		boolean fromDialogue = intent.getBooleanExtra("fromDialogue", false);
		if (fromDialogue){
			acceptCall();
		}

		// Proximity events are delivered on this activity's handler, so onSensorChanged runs on
		// the thread that created it and may touch views.
		sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL, handler);

		if (wakeLock != null) {
			wakeLock.acquire();
		}

		// Lets the call screen appear over the lock screen, turns the display on and keeps it on
		// while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
			// A full-mode Wi-Fi lock keeps the radio awake for the call's network traffic;
			// onDestroy releases it only if it is still held.
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
			wifiLock.acquire();
		}
		catch (Exception e) {
			Log.e("MobileDialer", "WifiLock: ", e);
		}
	}

	public void onClick(View v) {

		// Dispatches by view id. Each dialpad key does three things: it sends the DTMF character
		// to the dialer, appends it to the on-screen digits, and plays the local tone. Digits pass
		// their own value as the tone, while star and hash use the ToneGenerator S and P DTMF
		// constants.
		switch (v.getId()) {
			case R.id.endcall_button:
				endCall();
				break;
			case R.id.accept_button:
				acceptCall();
				break;
			case R.id.decline_button:
				endCall();
				break;
			case R.id.sound_control_button:
			// The gain button and the panel's close button share one toggle, so either one opens
			// or closes the same panel and flips controlPanelOpen once.
			case R.id.close_button:
				if (controlPanelOpen) {
					soundControlButton.setImageResource(R.drawable.gain_off);
					soundControlPanel.setVisibility(View.GONE);
				}
				else {
					soundControlButton.setImageResource(R.drawable.gain_on);
					soundControlPanel.setVisibility(View.VISIBLE);
				}
				controlPanelOpen = !controlPanelOpen;						
				break;
			case R.id.cp_one:
				sendDialerBroadcast("send_dtmf", "1");
				enterNumberText.setText(enterNumberText.getText().toString()+"1");
				dtmfTonePlayer.playTone(1);				
				break;
			case R.id.cp_two:
				sendDialerBroadcast("send_dtmf", "2");
				enterNumberText.setText(enterNumberText.getText().toString()+"2");
				dtmfTonePlayer.playTone(2);				
				break;
			case R.id.cp_three:
				sendDialerBroadcast("send_dtmf", "3");
				enterNumberText.setText(enterNumberText.getText().toString()+"3");
				dtmfTonePlayer.playTone(3);				
				break;
			case R.id.cp_four:
				sendDialerBroadcast("send_dtmf", "4");
				enterNumberText.setText(enterNumberText.getText().toString()+"4");
				dtmfTonePlayer.playTone(4);				
				break;
			case R.id.cp_five:
				sendDialerBroadcast("send_dtmf", "5");
				enterNumberText.setText(enterNumberText.getText().toString()+"5");
				dtmfTonePlayer.playTone(5);				
				break;
			case R.id.cp_six:
				sendDialerBroadcast("send_dtmf", "6");
				enterNumberText.setText(enterNumberText.getText().toString()+"6");
				dtmfTonePlayer.playTone(6);				
				break;
			case R.id.cp_seven:
				sendDialerBroadcast("send_dtmf", "7");
				enterNumberText.setText(enterNumberText.getText().toString()+"7");
				dtmfTonePlayer.playTone(7);				
				break;
			case R.id.cp_eight:
				sendDialerBroadcast("send_dtmf", "8");
				enterNumberText.setText(enterNumberText.getText().toString()+"8");
				dtmfTonePlayer.playTone(8);				
				break;
			case R.id.cp_nine:
				sendDialerBroadcast("send_dtmf", "9");
				enterNumberText.setText(enterNumberText.getText().toString()+"9");
				dtmfTonePlayer.playTone(9);				
				break;
			case R.id.cp_star:
				sendDialerBroadcast("send_dtmf", "*");
				enterNumberText.setText(enterNumberText.getText().toString()+"*");
				dtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_S);
				break;
			case R.id.cp_zero:
				sendDialerBroadcast("send_dtmf", "0");
				enterNumberText.setText(enterNumberText.getText().toString()+"0");
				dtmfTonePlayer.playTone(0);				
				break;
			case R.id.cp_hash:
				sendDialerBroadcast("send_dtmf", "#");
				enterNumberText.setText(enterNumberText.getText().toString()+"#");
				dtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_P);				
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		ForegroundStateHelper.update();

		// A READY call state means the call is already over when the screen comes back, so the
		// activity closes instead of showing stale controls.
		if (SIPProvider.callState == CallState.READY) {
			finish();
		}
		else {
			// When a Bluetooth resume is pending, Honeycomb and later re-request the headset
			// profile proxy. If the adapter was turned off in the meantime, the toggle is
			// unchecked instead. The flag is cleared on every resume that does not finish the
			// activity.
			if (resumeBluetoothPending && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && bluetoothAdapter.isEnabled()) {
				bluetoothServiceListener = new BluetoothResumeProfileListener(this);
				bluetoothAdapter.getProfileProxy(this, bluetoothServiceListener, BluetoothProfile.HEADSET);
			}
			else if (resumeBluetoothPending && !bluetoothAdapter.isEnabled()) {
				bluetoothButton.setChecked(false);
			}
			resumeBluetoothPending = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Teardown restores the volume stream and stops listening to the dialer. It then sends
		// stop messages for any speaker, mute or Bluetooth state the toggles still show, so the
		// audio path is not left changed after the screen goes away.
		setVolumeControlStream(savedVolumeStream);

		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);

		if (speakerButton.isChecked()) {
			setSpeaker(false);
		}

		if (muteButton.isChecked()) {
			sendDialerBroadcast("from_call", "stop_mute");
		}

		if (bluetoothButton.isChecked()) {
			sendDialerBroadcast("from_call", "stop_bluetooth");
		}

		sensorManager.unregisterListener(this);

		// Checking isHeld keeps release from running on a lock that was never acquired or was
		// already released.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}

		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}

		super.onDestroy();
	}

	/**
	 * Hides the quality bar at once and posts a HideQualityRunnable on the same handler to run 200
	 * ms later.
	 */
	final void hideQualityBarDelayed() {
		qualityBar.setVisibility(View.INVISIBLE);
		handler.postDelayed(new HideQualityRunnable(this), 200);
	}

	/**
	 * Outbound channel to the dialer. Each message carries exactly one string extra; for example,
	 * a key press "5" sends key send_dtmf with value 5, and hang-up sends from_call=reject.
	 */
	final void sendDialerBroadcast(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Maps the key to its dialpad character. Digits, star, hash and delete return true, which
		// consumes them here; call and end-call keys act as accept and hang-up, and all other keys
		// return false so they go to default handling.
		char pressedChar = KeyCharacterMap.load(event.getDeviceId()).getNumber(keyCode);
		if ((pressedChar >= '0' && pressedChar <= '9') || pressedChar == '#' || pressedChar == '*' ||
		  keyCode == KeyEvent.KEYCODE_DEL) {
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_CALL) {
			acceptCall();
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
			endCall();
			return true;
		}
		else {
			return false;
		}
	}
	
	private void acceptCall() {
		sendDialerBroadcast("from_call", "accept");		
	}
	
	private void endCall() {
		// Decline and hang-up send the same reject message, so the dialer decides from its own
		// state which one applies.
		sendDialerBroadcast("from_call", "reject");
		hideQualityBarDelayed();
	}

	final void showOutgoingCallControls() {
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
		findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Window w = getWindow();
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		ViewGroup decorContent = (ViewGroup)w.getDecorView().findViewById(android.R.id.content);
		View mainContent = decorContent.getChildAt(0);

		// A reading above zero means nothing is near the sensor, so the content is shown. A zero
		// reading, as when the phone is held to the ear, hides the content and goes fullscreen so
		// a cheek cannot press buttons. setAttributes is needed because changing the copied flags
		// alone does not update the window.
		if (event.values[0] > 0) {
			wl.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mainContent.setVisibility(View.VISIBLE);
		}	
		else {
			wl.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mainContent.setVisibility(View.INVISIBLE);
		}
		w.setAttributes(wl);
	}

	private BroadcastReceiver dialerReceiver = new DialerBroadcastReceiver(this);

	/**
	 * With the adapter off, the system enable dialog is opened with request code 100 and
	 * onActivityResult continues from there. Honeycomb and later ask for the headset profile
	 * proxy, and the listener carries the flow on. Older versions broadcast start_bluetooth at
	 * once.
	 */
	final void setBluetoothAudio(boolean on) {
		if (on) {
			if (!bluetoothAdapter.isEnabled()) {
				startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 100);
			}	
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				bluetoothServiceListener = new BluetoothEnableProfileListener(this);
				bluetoothAdapter.getProfileProxy(this, bluetoothServiceListener, BluetoothProfile.HEADSET);
			}
			else {
				Toast.makeText(this, getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
				sendDialerBroadcast("from_call", "start_bluetooth");
			}
		}
		else {
			Toast.makeText(this, getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();
			sendDialerBroadcast("from_call", "stop_bluetooth");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is the Bluetooth enable dialog. On success setBluetoothAudio runs again, now
		// with the adapter on. On refusal the toggle is unchecked, and because setChecked changes
		// the state, the toggle's checked-change listener is notified.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {				
				setBluetoothAudio(true);
			}
			else {				
				bluetoothButton.setChecked(false);
			}
		}
	}

	// Restores the previously highlighted level label of the given seek bar to white.
	void clearControlLabel(SeekBar bar) {
		// Looks up the label id stored by the last highlightControlLabel call, so it must run
		// before the next highlight overwrites that id.
		String viewId;
		if (bar.getId() == R.id.in_control) {
			viewId = inControlViewId;
		}
		else {
			viewId = outControlViewId;
		}
		if (viewId != null) {
			((TextView) findViewById(getResources().getIdentifier(viewId, "id", getPackageName())))
					.setTextColor(Color.WHITE);
		}
	}

	// Highlights the level label matching the seek bar's new position.
	void highlightControlLabel(SeekBar bar, int level) {
		// The label id is built from the level and then stored for the next clear. For example,
		// level 3 on the input bar resolves the view named in_control_3, which must exist in the
		// layout.
		String viewId;
		if (bar.getId() == R.id.in_control) {
			viewId = "in_control_" + level;
			inControlViewId = viewId;
		}
		else {
			viewId = "out_control_" + level;
			outControlViewId = viewId;
		}
		((TextView) findViewById(getResources().getIdentifier(viewId, "id", getPackageName())))
				.setTextColor(Color.GREEN);
	}

	/**
	 * Only broadcasts the request; the mute toggle itself stays the record that onDestroy checks.
	 */
	void setMute(boolean mute) {
		if (mute) {
			sendDialerBroadcast("from_call", "start_mute");
		}
		else {
			sendDialerBroadcast("from_call", "stop_mute");
		}
	}

	void setSpeaker(boolean on) {
		if (on) {
			sendDialerBroadcast("from_call", "start_speaker");
			speakerOn = true;
		}
		else {
			sendDialerBroadcast("from_call", "stop_speaker");
			speakerOn = false;
		}
	}

	/**
	 * The flag is inverted: disabled=true sends stop_sound, and false sends start_sound.
	 */
	void setSoundDisabled(boolean disabled) {
		if (disabled) {
			sendDialerBroadcast("from_call", "stop_sound");
		}
		else {
			sendDialerBroadcast("from_call", "start_sound");
		}
	}

	void updateLinkQuality() {
		// With no packets counted, the link is reported as a network error. The counters are left
		// as they are, and visibility is not changed.
		if (MediaQualityMonitor.getPacketCount() == 0) {
			linkQualityText.setText(getString(R.string.quality_network_error));
			linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
		}
		else {
			// The missing count divided by 5 becomes the value graded below, with integer
			// division. For example, 150 missing gives 30, which is medium, while 104 gives 20,
			// which is still good.
			int missingPercent = MediaQualityMonitor.getMissingCount() / 5;
			// Both counters are reset after each reading, so every call grades only the packets
			// counted since the previous one.
			MediaQualityMonitor.resetMissingCount();
			MediaQualityMonitor.resetPacketCount();
			Log.i("jdoe", "missing % is " + missingPercent);
			// Thresholds are inclusive: up to 20 is good, 21 to 40 is medium, and above 40 is
			// poor; each grade has its own presence icon.
			if (missingPercent <= 20) {
				linkQualityText.setText(getString(R.string.quality_good));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
			}
			else if (missingPercent <= 40) {
				linkQualityText.setText(getString(R.string.quality_medium));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
			}
			else {
				linkQualityText.setText(getString(R.string.quality_poor));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
			}
			linkQualityText.setVisibility(View.VISIBLE);
			linkQualityImage.setVisibility(View.VISIBLE);
		}
	}
}
