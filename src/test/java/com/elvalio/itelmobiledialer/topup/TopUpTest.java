/*
 * Tests the mobile top-up flow against a TopUpServer, with the app started through Launch and the
 * top-up port handed out in the switch's lookup answer. launch(), open() and waitFor are public
 * static so other tests can reuse them. Each test starts a new server for the test user with
 * password secret. stop() closes the server and waits for the client to see the disconnect before
 * stopping the app.
 */
package com.elvalio.itelmobiledialer.topup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;

import com.elvalio.itelmobiledialer.Launch;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.function.BooleanSupplier;

import operator.TopUpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
	private Launch app;
	private TopUpServer server;

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs up to 300 rounds of 20 ms, about six seconds, before the final assert decides.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The stand-in switch, whose lookup answer names the top-up server's port, with operator code 77 saved. */
	public static Launch launch(TopUpServer server) throws Exception {
		server.start();
		Launch app = new Launch();
		app.sw.info.setProperty("topup", "" + server.getPort());
		app.prefs.edit().putString("op_code", "77").commit();
		return app;
	}

	/** Starts the app from the launcher once (it looks up the operator and passes the top-up server on), then opens dialpad menu item i. */
	public static <T extends Activity> T open(Launch app, int item) throws Exception {
		// Only the first call starts the app; later calls reuse it and just open another menu
		// item.
		if (app.root == null) {
			app.start();
			// The client gets its port from the lookup asynchronously, so menu items are opened
			// only after it matches.
			waitFor(() -> ("" + TopUpClient.port).equals(app.sw.info.getProperty("topup")));
		}
		shadowOf(app.pad).clickMenuItem(item);
		return app.next();
	}

	@Before
	public void start() throws Exception {
		app = launch(server = new TopUpServer(0, Launch.USER, "secret"));
		// progressDialog is static and could still hold a dialog from an earlier test's activity.
		TopUpClient.progressDialog = null;
	}

	@After
	public void stop() throws Exception {
		// Closing the server first lets the client notice; waiting for that keeps a live
		// connection from reaching the next test.
		server.close();
		waitFor(() -> !TopUpClient.getInstance(app.app).isConnected());
		app.stop();
	}

	private MobileTopUpActivity openTopUp() throws Exception {
		MobileTopUpActivity a = open(app, 0);
		// The server supplies two countries, and index 1 is the one chosen later.
		waitFor(() -> a.countrySpinner.getCount() == 2);
		return a;
	}

	/** Nigeria, its second operator and service, a number; returns the confirm screen. */
	private ConfirmTopUpActivity chooseTopUp() throws Exception {
		MobileTopUpActivity a = openTopUp();
		a.countrySpinner.setSelection(1);
		a.findViewById(R.id.country_button).performClick();
		waitFor(() -> a.operatorSpinner.getCount() == 2);
		// Choosing the country reloads the operator list, which must have two entries with MTN
		// first.
		assertEquals("MTN", a.operatorSpinner.getItemAtPosition(0).toString());
		a.operatorSpinner.setSelection(1);
		a.serviceSpinner.setSelection(1);
		a.mobileNumberInput.setText("2348012345");
		a.operatorButton.performClick();
		return app.next();
	}

	@Test
	public void countryThenOperatorThenAmountOpensConfirm() throws Exception {
		ConfirmTopUpActivity c = chooseTopUp();
		// The extra key is read as spelled. The chosen operator index 1 and the amount 100 come
		// back from the selections.
		assertEquals(1, c.getIntent().getIntExtra("opeartor_index", -1));
		assertEquals("100", TopUpClient.getInstance(app.app).amountInfo.amount);
	}

	@Test
	public void confirmedTopUpShowsStatusAndIsReportedUpdated() throws Exception {
		ConfirmTopUpActivity c = chooseTopUp();
		c.findViewById(R.id.confirm_button).performClick();
		waitFor(c::isFinishing);
		// The server hands out id 1001 for this top-up.
		assertEquals("Top-up 1001 of 100 to 2348012345 is being processed", ShadowToast.getTextOfLatestToast());
		TopUpLogReportActivity r = open(app, 1);
		assertArrayEquals(new String[] {"1001"}, r.pendingIds);
		// The report starts with 1001 pending and polls until row 1's status column (index 4)
		// reads 1.
		waitFor(() -> ((Cursor) r.adapter.getItem(1)).getInt(4) == 1 /* status */);
		assertEquals(2, r.adapter.getCount());
	}

	@Test
	public void closedConnectionShowsNotice() throws Exception {
		openTopUp();
		server.close();
		// Closing the server mid-session must show the connection-closed toast.
		waitFor(() -> "Connection closed".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void refusedLoginClosesScreen() throws Exception {
		// The password no longer matches the server's secret, so login fails and the screen
		// closes.
		app.prefs.edit().putString("password", "wrong").commit();
		MobileTopUpActivity a = open(app, 0);
		waitFor(a::isFinishing);
		assertTrue(ShadowToast.showedToast("Login failed"));
	}
}
