/*
 * Shows a read-only summary of a pending money transfer and collects the password that approves
 * it. onCreateView fills its views from MoneyTransferActivity's static transferDetails,
 * transferConfig and session, so those must be set before the page is built. It also builds a
 * password dialog whose input, error text and OK button are package fields shared with
 * ConfirmButtonListener and PasswordConfirmListener. The confirm button opens that dialog, and its
 * OK button starts the transfer. Those listeners also write the handler, alertBuilder and static
 * progressDialog.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

public final class MoneyTransferConfirmationFragment extends Fragment {

	private TextView countryNameView;
	private TextView confirmationMessageView;
	private TextView transactionTypeView;
	private TextView accountTypeView;
	private TextView transactionNumberView;
	private TextView amountView;
	private TextView totalCostView;
	private TextView smsCostView;
	private TextView notificationNumberView;
	private LinearLayout smsCostHolder;
	private LinearLayout notificationNumberHolder;
	private Button confirmButton;
	private Button backButton;
	/**
	 * Built once in onCreateView and reused; the listeners only show and dismiss it.
	 */
	Dialog passwordDialog;
	TextView errorMessageView;
	EditText passwordInput;
	private Button okButton;
	private Context context;
	private TextView amountLabel;
	/**
	 * Static, so it outlives this instance; TransactionTimeoutRunnable checks whether it is still
	 * showing before acting.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Exists only after onCreateView, so listeners that post to it need the view to have been
	 * created.
	 */
	Handler handler;
	/**
	 * Holds whichever alert a listener built last; each new alert replaces the previous builder.
	 */
	AlertDialog.Builder alertBuilder;

	@Override
	public final View onCreateView(LayoutInflater layoutinflater,
			ViewGroup viewgroup, Bundle bundle) {
		View view = layoutinflater.inflate(
				R.layout.money_transfer_confirmation_page_layout, viewgroup, false);

		// onCreateView runs on the main thread, so this handler posts there;
		// PasswordConfirmListener schedules the 60-second timeout on it.
		handler = new Handler();

		countryNameView = (TextView) view.findViewById(R.id.country_name);
		confirmationMessageView = (TextView) view
				.findViewById(R.id.money_transfer_confirmation_message_holder);
		transactionTypeView = (TextView) view.findViewById(R.id.transaction_type);
		accountTypeView = (TextView) view.findViewById(R.id.account_type);
		transactionNumberView = (TextView) view.findViewById(R.id.transaction_number);
		amountView = (TextView) view.findViewById(R.id.amount);
		totalCostView = (TextView) view.findViewById(R.id.total_cost);
		smsCostView = (TextView) view.findViewById(R.id.sms_cost);
		smsCostHolder = (LinearLayout) view.findViewById(R.id.sms_cost_holder);
		notificationNumberView = (TextView) view
				.findViewById(R.id.notification_number);
		notificationNumberHolder = (LinearLayout) view
				.findViewById(R.id.notification_number_holder);

		confirmButton = (Button) view.findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(new ConfirmButtonListener(this));

		backButton = (Button) view.findViewById(R.id.back_button);
		backButton.setOnClickListener(new BackButtonListener(this));

		passwordDialog = new Dialog(getActivity(), R.style.ThemeTransparent);
		// setContentView must come before the findViewById calls below, because those views exist
		// only in the password layout.
		passwordDialog.setContentView(
				getActivity().getLayoutInflater()
						.inflate(R.layout.money_transfer_password_verfication_layout, null));
		// Back or an outside tap can close the dialog; ConfirmButtonListener clears its state on
		// the next open.
		passwordDialog.setCancelable(true);
		passwordDialog.setCanceledOnTouchOutside(true);

		// Looked up on the dialog, not on the page view, because these belong to the password
		// layout.
		errorMessageView = (TextView) passwordDialog
				.findViewById(R.id.error_message_holder);

		passwordInput = (EditText) passwordDialog
				.findViewById(R.id.confirmation_password);

		okButton = (Button) passwordDialog.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new PasswordConfirmListener(this));

		amountLabel = (TextView) view.findViewById(R.id.amount_label);

		transactionTypeView.setText(MoneyTransferActivity.transferDetails.transactionType);
		accountTypeView.setText(MoneyTransferActivity.transferDetails.accountType);
		transactionNumberView.setText(MoneyTransferActivity.transferDetails.transactionNumber);
		amountView.setText(MoneyTransferActivity.transferDetails.amount);
		totalCostView.setText(MoneyTransferActivity.transferConfig.totalCost);

		// The notification number row and the SMS cost row are shown or hidden together; an empty
		// number hides both.
		if (MoneyTransferActivity.transferDetails.notificationNumber.length() > 0) {
			notificationNumberView.setText(MoneyTransferActivity.transferDetails.notificationNumber);
			smsCostView.setText(MoneyTransferActivity.transferConfig.smsCost);
		} else {
			notificationNumberHolder.setVisibility(View.GONE);
			smsCostHolder.setVisibility(View.GONE);
		}

		confirmationMessageView.setText(MoneyTransferActivity.transferConfig.confirmationMessage);

		// The country code is shown as the name of the matching country.
		countryNameView.setText(lookupCountryName(MoneyTransferActivity.transferDetails.countryCode));

		// For example, an amount string "Amount" with currency code "USD" gives the label "Amount
		// (USD)".
		amountLabel.setText(String.format("%s (%s)",
				getString(R.string.amount), MoneyTransferActivity.session.currency.code));

		context = getActivity();

		return view;
	}

	/**
	 * The first countryList entry whose code equals the argument supplies the name; with no match
	 * the result stays empty.
	 */
	private String lookupCountryName(String countryCode) {
		String result = "";

		// Each pass casts getActivity() again, so the fragment must be attached to a
		// MoneyTransferActivity. For example, with entries coded "US" and "FR", the argument "FR"
		// returns the second entry's name.
		for (int i = 0; i < ((MoneyTransferActivity) getActivity()).countryList
				.size(); i++) {
			// result is still empty here, because the loop breaks on the first match, so this
			// compares the entry's code alone.
			if ((result + ((MoneyTransferActivity) getActivity()).countryList.get(i)
					.getCode())
					.equals(countryCode)) {

				result = ((MoneyTransferActivity) getActivity()).countryList.get(i)
						.getName();
				break;
			}
		}

		return result;
	}
}
