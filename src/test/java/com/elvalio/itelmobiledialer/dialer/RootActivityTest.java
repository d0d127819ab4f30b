/*
 * Drives the dialpad screen that Launch starts through the operator-code prompt and its menu,
 * checking the status and balance views, the op_code preference, toasts and the activities it
 * starts. Each test calls launch(), which keeps the started Launch in app so tearDown can stop it.
 * answer() waits for a dialog other than the one already handled, types a code into it and presses
 * OK. A re-ask is detected because a new latest dialog appears.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.Launch.await;
import static com.elvalio.itelmobiledialer.Launch.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.Launch;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {
	/**
	 * Set only by launch(), and tearDown calls app.stop() on it, so every test must call launch()
	 * first.
	 */
	Launch app;

	@After
	public void tearDown() {
		app.stop();
	}

	ITelMobileDialerGUI launch() throws Exception {
		app = new Launch().start();
		return app.pad;
	}

	/**
	 * previous is the dialog already answered, or null for the first prompt, so waiting until the
	 * latest dialog differs makes sure a re-asked prompt is the one filled in; the dialog's view
	 * is expected to be the EditText itself.
	 */
	AlertDialog answer(AlertDialog previous, String code) throws Exception {
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(code);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return d;
	}

	@Test
	public void operatorCodeIsAskedLookedUpAndRegisters() throws Exception {
		ITelMobileDialerGUI pad = launch();
		answer(null, "77");
		// The balance arrives after the code is looked up, so the test waits for it before reading
		// the status, which is set by then.
		assertTrue(await(() -> text(pad, R.id.dialpad_balance).endsWith("12.50")));
		assertEquals("Registered", text(pad, R.id.dialpad_status));
		assertEquals("77", app.prefs.getString("op_code", ""));
	}

	@Test
	public void emptyOperatorCodeIsRefusedAndAskedAgain() throws Exception {
		launch();
		// A single space checks that a whitespace-only code counts as empty.
		AlertDialog d = answer(null, " ");
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != d));
		assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
		// "" is both the default and the expected value, so this passes only if nothing non-empty
		// was stored.
		assertEquals("", app.prefs.getString("op_code", ""));
	}

	@Test
	public void unknownOperatorCodeIsAskedAgain() throws Exception {
		ITelMobileDialerGUI pad = launch();
		AlertDialog d = answer(null, "12");
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != d));
		assertEquals("Invalid code", text(pad, R.id.dialpad_status));
	}

	@Test
	public void refusedLoginShowsInvalidLogin() throws Exception {
		ITelMobileDialerGUI pad = launch();
		// The stored password is overwritten before the code is answered, so the login that
		// follows uses it and is refused.
		app.prefs.edit().putString("password", "wrong").commit();
		answer(null, "77");
		assertTrue(await(() -> text(pad, R.id.dialpad_status).equals("Invalid login")));
	}

	@Test
	public void dialpadMenuOpensTheOtherScreens() throws Exception {
		ITelMobileDialerGUI pad = launch();
		// Menu items 0 to 3 are clicked in order, and the started intents are read back in that
		// same order, so the array below must follow the menu order.
		for (int i = 0; i < 4; i++)
			shadowOf(pad).clickMenuItem(i);
		for (String screen : new String[] { "dialer.FragmentHostActivity", "mobilemoney.MoneyTransferActivity",
				"topup.TopUpLogReportActivity", "topup.MobileTopUpActivity" })
			assertTrue(shadowOf(app.app).getNextStartedActivity().getComponent().getClassName().endsWith(screen));
	}
}
