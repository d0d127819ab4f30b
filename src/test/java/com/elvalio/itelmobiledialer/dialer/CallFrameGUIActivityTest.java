/*
 * Tests the in-call screen in two ways. Some tests place a real call through Launch and the
 * loopback switch. Others open the screen alone and feed it service broadcasts, then check status,
 * timer, link quality, buttons and the broadcasts the screen sends.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.media.MediaQualityMonitor;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.ArrayList;

import com.elvalio.itelmobiledialer.Launch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CallFrameGUIActivityTest {
	CallFrameGUIActivity screen;
	Launch app;

	/**
	 * Resets the static call state that open() sets and stops the service and switch, so nothing
	 * leaks into the next test.
	 */
	@After
	public void tearDown() {
		SIPProvider.callState = 0;
		if (app != null)
			app.stop();
	}

	void dial() throws Exception {
		app = new Launch();
		app.prefs.edit().putString("op_code", "77").commit();
		app.start();
		assertTrue(Launch.await(() -> Launch.text(app.pad, R.id.dialpad_status).equals("Registered")));
		app.root.dial("555");
	}

	/**
	 * Waits until the screen's timer is counting (00:0x).
	 */
	void call() throws Exception {
		dial();
		screen = app.next();
		assertTrue(Launch.await(() -> Launch.text(screen, R.id.timertview).startsWith("00:0")));
	}

	/**
	 * Opens the screen with no service behind it, setting the static call state to 1 first;
	 * tearDown sets it back to 0.
	 */
	void open(String from) {
		SIPProvider.callState = 1;
		screen = Robolectric.buildActivity(CallFrameGUIActivity.class,
				new Intent().putExtra("from_dialer", from).putExtra("number", "555")).setup().get();
	}

	/**
	 * Fakes a service message on the dialer action, then idles the main looper so the receiver
	 * handles it.
	 */
	void fromService(String key, String value) {
		LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra(key, value));
		shadowOf(Looper.getMainLooper()).idle();
	}

	int visibility(int id) {
		return screen.findViewById(id).getVisibility();
	}

	@Test
	public void screenOpenedAfterTheAnswerShowsConnected() throws Exception {
		final ArrayList<String> status = new ArrayList<String>();
		dial();
		// Listens from dial time, so the Connected status is caught even before the call screen
		// exists.
		LocalBroadcastManager.getInstance(app.app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				status.add(i.getStringExtra("display_status"));
			}
		}, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
		assertTrue(Launch.await(() -> status.contains("Connected")));
		screen = app.next();
		// Although it opens after that broadcast, the screen still shows Connected.
		assertEquals("Connected", screen.statusText.getText().toString());
	}

	@Test
	public void muteSpeakerAndDtmfSendTheirBroadcasts() throws Exception {
		call();
		final ArrayList<String> sent = new ArrayList<String>();
		LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				// Each broadcast carries one extra, recorded as key=value.
				String key = i.getExtras().keySet().iterator().next();
				sent.add(key + "=" + i.getStringExtra(key));
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		// Speaker is pressed twice, so it starts and then stops. The keypad digits go out as DTMF
		// and also appear in the number field.
		for (int id : new int[] { R.id.mute_button, R.id.speaker_button, R.id.cp_five, R.id.cp_hash, R.id.speaker_button })
			screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[from_call=start_mute, from_call=start_speaker, send_dtmf=5, send_dtmf=#, from_call=stop_speaker]", sent.toString());
		assertEquals("5#", ((TextView) screen.findViewById(R.id.enternumber)).getText().toString());
		// speakerOn is static and ends false after the second press.
		assertFalse(CallFrameGUIActivity.speakerOn);
	}

	/**
	 * Sets the monitor's private static counters by reflection, then sends a duration tick, which
	 * is when the screen rates quality.
	 */
	String quality(int packets, int missing) throws Exception {
		for (String f : new String[] { "packets", "missing" }) {
			java.lang.reflect.Field field = MediaQualityMonitor.class.getDeclaredField(f);
			field.setAccessible(true);
			field.setInt(null, f.equals("packets") ? packets : missing);
		}
		fromService("display_duration", "00:07");
		return screen.linkQualityText.getText().toString();
	}

	@Test
	public void qualityBarRatesThePacketCounts() throws Exception {
		open("outgoing");
		assertEquals(View.INVISIBLE, visibility(R.id.quality_bar));
		// Zero packets reads as a network error. With 500 packets, 100 missing (20%) is Good, 150
		// (30%) is Medium and 205 (41%) is Poor.
		assertEquals("Network error", quality(0, 0));
		assertEquals("Good", quality(500, 100));
		assertEquals(View.VISIBLE, screen.linkQualityText.getVisibility());
		assertEquals("Medium", quality(500, 150));
		assertEquals("Poor", quality(500, 205));
		// The packet count reads 0 after the ticks, so rating resets the counters.
		assertEquals(0, MediaQualityMonitor.getPacketCount());
		// The bar is hidden at first and shows once ticks arrive.
		assertEquals(View.VISIBLE, visibility(R.id.quality_bar));
		assertEquals("00:07", screen.timerText.getText().toString());
	}

	@Test
	public void acceptedIncomingCallShowsEndButtonAndCallEndCloses() {
		open("incoming");
		// An incoming call opens with accept and decline showing.
		assertEquals(View.VISIBLE, visibility(R.id.accept_decline_button_space));
		fromService("display_status", "Connected");
		fromService("display_duration", "00:01");
		assertEquals("Connected", screen.statusText.getText().toString());
		// Connected replaces accept and decline with the end button.
		assertEquals(View.VISIBLE, visibility(R.id.endcall_button_space));
		assertEquals(View.INVISIBLE, visibility(R.id.accept_decline_button_space));
		// The call_finish extra closes the screen.
		fromService("call_finish", "Call End");
		assertTrue(screen.isFinishing());
	}
}
