/*
 * Runs DialerService under Robolectric against a SwitchServer on loopback. It checks signalling
 * through the static flags on SIPProvider, rows in CallLogDatabase and the switch's own state.
 * setUp clears statics left by earlier tests, starts the switch with two accounts, and writes the
 * MobileDialer preferences the service reads when created: operator code, lookup address,
 * credentials and presence. Tests drive the app with local broadcasts to the GUI intent action and
 * wait with a polling await.
 */
package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.media.MediaQualityMonitor;
import com.elvalio.itelmobiledialer.service.DialerService;

import java.io.Serializable;
import java.util.concurrent.Callable;

import operator.SwitchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

// The app's SIP side as DialerService drives it, against the stand-in switch on loopback.
@RunWith(RobolectricTestRunner.class)
public class SIPProviderTest {
	final Context context = RuntimeEnvironment.getApplication();
	SwitchServer operator;
	ServiceController<DialerService> service;

	@Before
	public void setUp() throws Exception {
		// SIPProvider keeps these as statics, so values from a previous test would otherwise carry
		// over.
		SIPProvider.registered = SIPProvider.inCall = false;
		SIPProvider.callState = 0;
		operator = new SwitchServer("77", 0, 0);
		operator.addAccount("1001", "secret", "4.20");
		operator.addAccount("1002", "other", "1.00");
		operator.start();
		// The lookup address points the service at this switch. The stored login is 1001, and 1002
		// exists only to exchange messages with it.
		context.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", "77").putString("lookup_server", "127.0.0.1:" + operator.lookupPort())
				.putString("username", "1001").putString("password", "secret").putString("presence_status", "busy").putString("presence_note", "at work").commit();
	}

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
		operator.stop();
	}

	void await(Callable<Boolean> condition) throws Exception {
		// Runs up to 100 rounds of main-looper work plus a 50 ms sleep, about five seconds, before
		// the final assert decides.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	void registered() throws Exception {
		// Creating the service is enough to start registration with the stored account.
		service = Robolectric.buildService(DialerService.class).create();
		await(() -> SIPProvider.registered);
	}

	void send(String key, Serializable value) {
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra(key, value);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
		// Local broadcasts are handed over through the main looper, so it is idled to deliver the
		// intent at once.
		ShadowLooper.idleMainLooper();
	}

	int rows(String sql, String... args) {
		// The cursor is closed after counting, so repeated queries inside polling loops don't pile
		// up open cursors.
		Cursor c = CallLogDatabase.getInstance(context).getReadableDatabase().rawQuery(sql, args);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void registersWithTheStoredAccount() throws Exception {
		registered();
		assertTrue(operator.isRegistered("1001"));
		assertTrue(SIPProvider.getStunInfo().VOIP);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		context.getSharedPreferences("MobileDialer", 0).edit().putString("password", "guess").commit();
		service = Robolectric.buildService(DialerService.class).create();
		// The wrong password must set refused, with neither the app nor the switch counting the
		// user as registered.
		await(() -> SIPProvider.getInstance().refused);
		assertFalse(SIPProvider.registered);
		assertFalse(operator.isRegistered("1001"));
	}

	@Test
	public void outgoingCallIsSetUpAndTornDown() throws Exception {
		registered();
		send("startcall", "555");
		// The call counts as up only once it is answered and media packets have been counted.
		// Rejecting it must return callState to 0 and log the call with type 0.
		await(() -> SIPProvider.getInstance().answered && MediaQualityMonitor.getPacketCount() > 0);
		send("from_call", "reject");
		await(() -> SIPProvider.callState == 0);
		assertEquals(1, rows("SELECT * FROM calllog WHERE number='555' AND type=0"));
	}

	@Test
	public void declinedIncomingCallIsLoggedAsMissed() throws Exception {
		registered();
		operator.ring("777", "1001");
		await(() -> SIPProvider.callState == 1);
		send("from_call", "reject");
		await(() -> SIPProvider.callState == 0);
		// A declined incoming call is logged with type 2, the missed type.
		assertEquals(1, rows("SELECT * FROM calllog WHERE number='777' AND type=2"));
	}

	@Test
	public void messagesGoBothWays() throws Exception {
		registered();
		send("outgoingmessage", new String[] {"1002", "hi"});
		// An outgoing message is stored as type 0 with delivery status 200 once the switch
		// confirms it; an incoming one is stored as type 1.
		await(() -> rows("SELECT * FROM messages WHERE number='1002' AND messagetype=0 AND deliverystatus=200") == 1);
		operator.message("1002", "1001", "hello back");
		await(() -> rows("SELECT * FROM messages WHERE number='1002' AND messagetype=1 AND messagecontent='hello back'") == 1);
	}

	@Test
	public void createdGroupHoldsItsMembers() throws Exception {
		registered();
		send("creategroup", new String[] {"1002;1003", "friends"});
		// The creator's own number is put first in the stored member list.
		await(() -> rows("SELECT * FROM chatgroups WHERE name='friends' AND members='1001;1002;1003'") == 1);
	}

	@Test
	public void presenceChangeReachesWatchers() throws Exception {
		registered();
		send("changestatus", new String[0]);
		await(() -> SIPProvider.published);
		service.get().requestStatus("1001");
		// The user watches their own status: busy must be stored as 2, and after switching to
		// away, as 3.
		await(() -> CallLogDatabase.getInstance(context).getPresence("1001") == 2);
		context.getSharedPreferences("MobileDialer", 0).edit().putString("presence_status", "away").commit();
		send("changestatus", new String[0]);
		await(() -> CallLogDatabase.getInstance(context).getPresence("1001") == 3);
	}
}
