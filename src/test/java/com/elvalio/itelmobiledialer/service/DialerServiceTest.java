/*
 * Exercises the dialer service end to end through the Launch harness. Each test builds a Launch,
 * usually saves op_code 77 and starts it to get the dialpad. It then acts through views, menu
 * items, broadcasts and the switch, waiting with Launch.await for asynchronous results. app.next()
 * returns the next activity started, and started() returns the next raw intent. tearDown stops app
 * unconditionally, so every test sets it, through launch() or directly.
 */
package com.elvalio.itelmobiledialer.service;

import static com.elvalio.itelmobiledialer.Launch.await;
import static com.elvalio.itelmobiledialer.Launch.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.Launch;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivityWithSMS;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.topup.TopUpLogReportActivity;
import com.elvalio.itelmobiledialer.video.IncomingVideoCallAcitivity;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialerServiceTest {
	Launch app;

	@After
	public void tearDown() {
		app.stop();
	}

	ITelMobileDialerGUI launch(Launch l) throws Exception {
		app = l;
		// The operator code is saved before start so the app looks up the operator at once.
		// Without it, as in the chat test, the dialer stays unregistered.
		l.prefs.edit().putString("op_code", "77").commit();
		return l.start().pad;
	}

	ITelMobileDialerGUI registered(Launch l) throws Exception {
		ITelMobileDialerGUI pad = launch(l);
		// Registration is asynchronous; await polls until the status text reads Registered or
		// gives up.
		assertTrue(await(() -> text(pad, R.id.dialpad_status).equals("Registered")));
		return pad;
	}

	static void dial(ITelMobileDialerGUI pad, String number) {
		((TextView) pad.findViewById(R.id.dialpad_number)).setText(number);
		pad.findViewById(R.id.dialpad_call).performClick();
	}

	@Test
	public void voipCallOpensTheCallScreenAndEnds() throws Exception {
		dial(registered(new Launch()), "4670002");
		CallFrameGUIActivity call = app.next();
		// The call screen learns its direction from from_dialer; a timer starting with 00:0 shows
		// the call is connected and counting.
		assertEquals("outgoing", call.getIntent().getStringExtra("from_dialer"));
		assertTrue(await(() -> text(call, R.id.timertview).startsWith("00:0")));
		call.findViewById(R.id.endcall_button).performClick();
		assertTrue(await(call::isFinishing));
		// Ending the call must clear the shared inCall flag.
		assertFalse(SIPProvider.inCall);
	}

	@Test
	public void infoLineShowsTheSwitchInfoThenRateAndDuration() throws Exception {
		Launch l = new Launch();
		l.sw.infoText = "Cheap calls today";
		l.sw.rate = "0.20";
		ITelMobileDialerGUI pad = registered(l);
		// The switch's info text reaches the dialpad's info line and the screen opened by menu
		// item 1. Dialing replaces the text with the rate and the longest time the call may last.
		assertTrue(await(() -> text(pad, R.id.info).equals("Cheap calls today")));
		shadowOf(pad).clickMenuItem(1);
		TopUpLogReportActivity log = app.next();
		assertTrue(await(() -> text(log, R.id.info).equals("Cheap calls today")));
		dial(pad, "4670002");
		assertTrue(await(() -> text(pad, R.id.info).equals("Rate 0.20/min, up to 1:02:30")));
	}

	@Test
	public void callThroughDialsTel() throws Exception {
		Launch l = new Launch();
		l.sw.info.setProperty("callthrough", "1");
		// gon holds the chosen calling mode. With no access number saved, the tel: URI holds only
		// the dialled digits.
		l.prefs.edit().putInt("gon", R.id.g_on_call_through).commit();
		dial(registered(l), "4670002");
		Intent started = started();
		assertEquals(Intent.ACTION_CALL, started.getAction());
		assertEquals("tel:4670002", started.getDataString());
	}

	// The service stopped (screen off) and starts again with no network, so no lookup answers it.
	@Test
	public void callThroughAfterARestartWithoutNetworkDialsTel() throws Exception {
		callThroughDialsTel();
		app.service.destroy();
		shadowOf((android.net.ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The new service is only created, not started, yet must still dial by call-through from
		// the saved mode.
		app.service = org.robolectric.Robolectric.buildService(DialerService.class).create();
		dial(app.pad, "4670003");
		assertEquals("tel:4670003", started().getDataString());
	}

	Intent started() throws Exception {
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda hand the intent out. Each poll consumes one
		// started activity, so a second call waits for the next one.
		assertTrue(await(() -> (started[0] = shadowOf(app.app).getNextStartedActivity()) != null));
		return started[0];
	}

	void choose(ITelMobileDialerGUI pad, int id) throws Exception {
		// Menu item 4 opens the settings screen, where the radio for the calling mode is clicked.
		shadowOf(pad).clickMenuItem(4);
		app.next().findViewById(id).performClick();
	}

	@Test
	public void settingsChooseHowTheNextCallIsPlaced() throws Exception {
		Launch l = new Launch();
		l.sw.info.setProperty("callthrough", "1");
		l.sw.info.setProperty("access", "5551000");
		ITelMobileDialerGUI pad = registered(l);
		choose(pad, R.id.g_on_call_through);
		dial(pad, "4670002");
		// With an access number saved, the call goes to it first, with a comma pause before the
		// dialled digits.
		assertEquals("tel:5551000,4670002", started().getDataString());
		choose(pad, R.id.g_on_voip);
		dial(pad, "4670002");
		assertTrue(app.next() instanceof CallFrameGUIActivity);
	}

	String gsmDial(String number) {
		String[] result = { "not delivered" };
		// Sends the system's outgoing-call broadcast as ordered, with the number as initial result
		// data. The last receiver reads what is left after the app's receivers ran; "not
		// delivered" stays only if that receiver never ran.
		app.app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number), null,
				new BroadcastReceiver() {
					public void onReceive(Context c, Intent i) {
						result[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	@Test
	public void otherAppsDialsGoOverTheAppButItsOwnAndEmergencyPass() throws Exception {
		callThroughDialsTel();
		// The number the app itself just dialled and the emergency number keep their result data,
		// so the phone call goes ahead. Any other number has its result cleared to null and is
		// redialled by the app, with the space removed.
		assertEquals("4670002", gsmDial("4670002"));
		assertEquals("112", gsmDial("112"));
		assertNull(gsmDial("467 0003"));
		assertEquals("tel:4670003", started().getDataString());
	}

	@Test
	public void switchRingingOpensTheIncomingCallScreen() throws Exception {
		registered(new Launch());
		// The switch rings the test user, and the app opens the call screen marked incoming with
		// the caller's number.
		app.sw.ring("4670009", Launch.USER);
		CallFrameGUIActivity call = app.next();
		assertEquals("incoming", call.getIntent().getStringExtra("from_dialer"));
		assertEquals("4670009", call.getIntent().getStringExtra("number"));
		call.findViewById(R.id.accept_button).performClick();
		assertTrue(await(() -> text(call, R.id.statustview).equals("Connected")));
	}

	@Test
	public void videoRingOpensTheVideoScreen() throws Exception {
		registered(new Launch());
		app.sw.ringVideo("4670009", Launch.USER);
		IncomingVideoCallAcitivity call = app.next();
		// A video ring carries H264 as its codec extra and opens the video screen instead.
		assertEquals("H264", call.getIntent().getStringExtra("codec_type"));
		assertEquals("4670009", text(call, R.id.video_number));
		call.findViewById(R.id.video_accept).performClick();
		assertTrue(await(() -> text(call, R.id.video_status).equals("Connected")));
		call.findViewById(R.id.video_end).performClick();
		assertTrue(await(call::isFinishing));
	}

	SignupActivity signup(Launch l) throws Exception {
		// With the saved credentials removed, start opens the signup screen instead of
		// registering.
		l.prefs.edit().remove("username").remove("password").commit();
		launch(l);
		SignupActivity s = l.next();
		((TextView) s.findViewById(R.id.signup_number)).setText("4670005");
		s.findViewById(R.id.signup_button).performClick();
		// The first press sends the number; a four-character PIN filling in shows the switch
		// answered.
		assertTrue(await(() -> text(s, R.id.signup_pin).length() == 4));
		return s;
	}

	@Test
	public void signupGivesAPinThatRegisters() throws Exception {
		SignupActivity s = signup(new Launch());
		// The second press submits the PIN. The service then registers with the new number, closes
		// signup and saves the number as username.
		s.findViewById(R.id.signup_button).performClick();
		assertTrue(await(() -> DialerService.registered));
		assertTrue(s.isFinishing());
		assertEquals("4670005", app.prefs.getString("username", ""));
	}

	@Test
	public void signupLeavesOneAccountOfThePackagesType() throws Exception {
		signup(new Launch()).findViewById(R.id.signup_button).performClick();
		AccountManager accounts = AccountManager.get(app.app);
		// Exactly one account of the app's package type must remain, named after the signed-up
		// number.
		assertTrue(await(() -> accounts.getAccountsByType(app.app.getPackageName()).length == 1));
		assertEquals("4670005", accounts.getAccountsByType(app.app.getPackageName())[0].name);
	}

	@Test
	public void smsSignupTextsTheSignupNumber() throws Exception {
		Launch l = new Launch();
		// A signup property in the switch info selects the SMS signup screen, which texts that
		// number.
		l.sw.info.setProperty("signup", "5550000");
		assertTrue(signup(l) instanceof SignupActivityWithSMS);
		assertEquals("5550000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void chatBeforeTheOperatorLookupSaysNotRegistered() throws Exception {
		// No op_code is saved, so no lookup happens, and a chat request is refused with a toast.
		app = new Launch().start();
		LocalBroadcastManager.getInstance(app.app).sendBroadcast(
				new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startims", "4670002"));
		assertTrue(await(() -> "Dialer is not registered".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void screenOffSchedulesThePause() throws Exception {
		ITelMobileDialerGUI pad = registered(new Launch());
		app.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AlarmManager alarms = app.app.getSystemService(AlarmManager.class);
		assertTrue(await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null));
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The pause alarm must be due about 180000 ms (three minutes) after screen off, give or
		// take one second.
		assertEquals(180000, alarm.triggerAtTime - SystemClock.elapsedRealtime(), 1000);
		// Delivers the alarm's saved intent to the service as if the alarm fired. The root
		// activity closes, the dialpad shows Not registered, and the switch drops the
		// registration.
		app.service.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 2);
		assertTrue(await(app.root::isFinishing));
		assertEquals("Not registered", text(pad, R.id.dialpad_status));
		assertTrue(await(() -> !app.sw.isRegistered(Launch.USER)));
	}
}
