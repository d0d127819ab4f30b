package com.elvalio.itelmobiledialer.topup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.function.BooleanSupplier;

import operator.TopUpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
	private TopUpServer server;

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	@Before
	public void start() throws Exception {
		server = new TopUpServer(0, "alice", "secret");
		server.start();
		TopUpClient.sendTopUpRequest("alice", "secret", "127.0.0.1", server.getPort());
		TopUpClient.progressDialog = null;
	}

	@After
	public void stop() throws Exception {
		server.close();
		waitFor(() -> !TopUpClient.getInstance(RuntimeEnvironment.getApplication()).isConnected());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MobileTopUpActivity openTopUp() throws Exception {
		MobileTopUpActivity a = Robolectric.buildActivity(MobileTopUpActivity.class).setup().get();
		waitFor(() -> a.countrySpinner.getCount() == 2);
		return a;
	}

	/** Nigeria, its second operator and service, a number; returns the confirm screen's intent. */
	private Intent chooseTopUp() throws Exception {
		MobileTopUpActivity a = openTopUp();
		a.countrySpinner.setSelection(1);
		a.findViewById(R.id.country_button).performClick();
		waitFor(() -> a.operatorSpinner.getCount() == 2);
		assertEquals("MTN", a.operatorSpinner.getItemAtPosition(0).toString());
		a.operatorSpinner.setSelection(1);
		a.serviceSpinner.setSelection(1);
		a.mobileNumberInput.setText("2348012345");
		a.operatorButton.performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	@Test
	public void countryThenOperatorThenAmountOpensConfirm() throws Exception {
		Intent confirm = chooseTopUp();
		assertEquals(ConfirmTopUpActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(1, confirm.getIntExtra("opeartor_index", -1));
		assertEquals("100", TopUpClient.getInstance(RuntimeEnvironment.getApplication()).amountInfo.amount);
	}

	@Test
	public void confirmedTopUpShowsStatusAndIsReportedUpdated() throws Exception {
		ConfirmTopUpActivity c = Robolectric.buildActivity(ConfirmTopUpActivity.class, chooseTopUp()).setup().get();
		c.findViewById(R.id.confirm_button).performClick();
		waitFor(c::isFinishing);
		assertEquals("Top-up 1001 of 100 to 2348012345 is being processed", ShadowToast.getTextOfLatestToast());
		TopUpLogReportActivity r = Robolectric.buildActivity(TopUpLogReportActivity.class).setup().get();
		assertArrayEquals(new String[] {"1001"}, r.pendingIds);
		waitFor(() -> ((Cursor) r.adapter.getItem(1)).getInt(4) == 1 /* status */);
		assertEquals(2, r.adapter.getCount());
	}

	@Test
	public void closedConnectionShowsNotice() throws Exception {
		openTopUp();
		server.close();
		waitFor(() -> "Connection closed".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void refusedLoginClosesScreen() throws Exception {
		TopUpClient.sendTopUpRequest("alice", "wrong", "127.0.0.1", server.getPort());
		MobileTopUpActivity a = Robolectric.buildActivity(MobileTopUpActivity.class).setup().get();
		waitFor(a::isFinishing);
		assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
	}
}
