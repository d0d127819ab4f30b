/*
 * Runs the money transfer screen against a TopUpServer through TopUpTest.launch and
 * TopUpTest.open, submitting a transfer, confirming it with a password and reading the report.
 * start() opens the input page and waits until two account types are loaded, so each test begins
 * on a filled-in form. page() finds a fragment by tag only while it is visible, which is how each
 * step's page is awaited. stop() closes the server, releases the TransferSession and stops the
 * app, in that order.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static com.elvalio.itelmobiledialer.topup.TopUpTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.Launch;
import com.elvalio.itelmobiledialer.topup.TopUpTest;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import operator.TopUpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest {
	private TopUpServer server;
	private Launch app;
	private MoneyTransferActivity activity;

	@Before
	public void start() throws Exception {
		// "secret" is the password the server is made with; the tests confirm with it or with a
		// wrong one.
		app = TopUpTest.launch(server = new TopUpServer(0, Launch.USER, "secret"));
		activity = TopUpTest.open(app, 2);
		activity.findViewById(R.id.new_transfer_button).performClick();
		// Waits for both the visible input page and its two account types, so the spinners are
		// loaded before a test fills the form.
		waitFor(() -> page("MoneyTransferInputFragment") != null && input().accountTypeSpinner.getCount() == 2);
	}

	@After
	public void stop() throws Exception {
		server.close();
		// The session outlives the activity, so it is released here and does not carry into the
		// next test.
		TransferSession.getInstance(app.app).release();
		app.stop();
	}

	private Object page(String tag) {
		android.app.Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
		// A fragment that is added but not visible counts as absent, so a page replaced by the
		// next step reads as null.
		return f != null && f.isVisible() ? f : null;
	}

	private TransferInputFragment input() {
		return (TransferInputFragment) page("MoneyTransferInputFragment");
	}

	/** Enters 200 to account 01711000000, submits it and opens the password dialog. */
	private MoneyTransferConfirmationFragment confirmPage() throws Exception {
		input().transactionNumberInput.setText("01711000000");
		input().amountInput.setText("200");
		activity.findViewById(R.id.submit_button).performClick();
		waitFor(() -> page("MoneyTransferConfirmFragment") != null);
		MoneyTransferConfirmationFragment c = (MoneyTransferConfirmationFragment) page("MoneyTransferConfirmFragment");
		// The confirmation text joins amount, currency, transfer type, account type and number:
		// here 200 BDT by Bank transfer to Savings account 01711000000.
		assertEquals("Send 200 BDT by Bank transfer to Savings account 01711000000?", ((android.widget.TextView) c.getView().findViewById(R.id.money_transfer_confirmation_message_holder)).getText().toString());
		c.getView().findViewById(R.id.confirm_button).performClick();
		return c;
	}

	@Test
	public void transferConfirmedWithPasswordShowsNumberAndIsReported() throws Exception {
		MoneyTransferConfirmationFragment c = confirmPage();
		c.passwordInput.setText("secret");
		c.passwordDialog.findViewById(R.id.ok_button).performClick();
		waitFor(() -> page("MoneyTransferReportFragment") != null);
		String result = "Sent 200 BDT to 01711000000. Transaction number: T1001";
		// The same result text must appear both in the latest alert and as the first entry of the
		// report list.
		assertEquals(result, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ListView list = ((ReportFragment) page("MoneyTransferReportFragment")).getView().findViewById(R.id.transfer_list);
		assertEquals(result, list.getItemAtPosition(0));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		MoneyTransferConfirmationFragment c = confirmPage();
		c.passwordInput.setText("guess");
		c.passwordDialog.findViewById(R.id.ok_button).performClick();
		assertEquals("Password is not correct", c.errorMessageView.getText().toString());
		assertFalse(MoneyTransferActivity.active);
	}

	// The screen is made anew (a rotation) while the transfer still waits to go out.
	@Test
	public void screenMadeAnewDuringATransferLetsTheOldOneGo() throws Exception {
		MoneyTransferConfirmationFragment c = confirmPage();
		c.passwordInput.setText("secret");
		// A no-op executor keeps the transfer task from running, so it is still pending when the
		// screen is rebuilt.
		ShadowPausedAsyncTask.overrideExecutor(task -> {});
		c.passwordDialog.findViewById(R.id.ok_button).performClick();
		activity.recreate();
		android.support.v4.content.LocalBroadcastManager.getInstance(app.app).sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter")
				.putExtra("com.elvalio.itelmobiledialer.message.update_info", "Balance 5"));
		ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
		// activity still refers to the instance from before recreate(), so this checks that the
		// old screen no longer takes the broadcast update once the looper has advanced 61 seconds.
		assertNotEquals("Balance 5", ((TextView) activity.findViewById(R.id.info)).getText().toString());
	}

	@Test
	public void countryWithoutServicesListsNone() throws Exception {
		// An empty ServiceData is put into the shared session, and the bank_list_action broadcast
		// makes the input page reload from it, leaving no transaction types.
		MoneyTransferActivity.session.serviceData = new ServiceData();
		app.app.sendBroadcast(new Intent("bank_list_action"));
		waitFor(() -> input().transactionTypeSpinner.getCount() == 0);
	}

	@Test
	public void emptyAmountIsNotSent() throws Exception {
		input().transactionNumberInput.setText("01711000000");
		activity.findViewById(R.id.submit_button).performClick();
		assertEquals("Please enter an amount", ShadowToast.getTextOfLatestToast());
		// A refused empty amount must not leave the static progress dialog showing.
		assertFalse(TransferInputFragment.progressDialog.isShowing());
	}
}
