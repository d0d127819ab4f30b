/*
 * Drives three chained spinners: country, then transaction type, then account type. Choosing a
 * country stores its id and starts a CountryDetailsTask. populateServices then fills the types and
 * calls populateAccountTypes, which looks the service up by name and takes the account-type group
 * at the same index. The listeners, receivers and tasks all receive this fragment and work on its
 * package-private fields. returnedFromConfirm decides whether spinner positions come back from the
 * activity's stored selections or start at 0. saveTransferDetails copies the final choice into the
 * activity's static transferDetails.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.ContactNumberResolver;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.ArrayList;

/**
 * Input page of a transfer. Country names come from the activity's countryList; services and
 * account types come from session.serviceData.
 */
public final class TransferInputFragment extends Fragment
{
	/**
	 * Set in onCreate so that the first onResume fills the spinners.
	 */
	boolean resumed;
	Spinner countrySpinner;
	ArrayAdapter countryAdapter;
	private ArrayAdapter transactionTypeAdapter, accountTypeAdapter;
	EditText transactionNumberInput, amountInput, notificationNumberInput;
	LinearLayout accountNumberHolder;
	private LinearLayout notificationNumberHolder;
	Spinner transactionTypeSpinner;
	Spinner accountTypeSpinner;
	private Button submitButton;
	private ImageButton contactPicker, notificationContactPicker;
	private ArrayList countryNames, accountTypes, typeNames;
	ArrayList serviceTypes, serviceNames, accountTypeGroups;
	private ScrollView inputHolder;
	/**
	 * A country id taken from countryList, not a spinner position; it stays 0 until a country is
	 * picked.
	 */
	int selectedCountryId = 0;
	private int selectedTransactionType = 0, selectedAccountType = 0;
	Handler handler;
	TextView amountLabel;
	AlertDialog.Builder messageDialogBuilder;
	boolean returnedFromConfirm = false, processing = false;
	String previousPage, accountNumber = "", transactionNumber = "", notificationNumber = "";
	private boolean loading = false;
	public static ProgressDialog progressDialog;
	public static volatile boolean busy = false;
	int lastPosition, pendingIndex;
	private BroadcastReceiver serviceListReceiver = new ServiceListReceiver(this);
	
	/**
	 * Spinner positions map straight to countryList because countryNames is built from it in the
	 * same order. Country details are then reloaded for the new id.
	 */
	static void onCountrySelected(TransferInputFragment fragment, int position)
	{
		fragment.selectedCountryId = ((MoneyTransferActivity) fragment.getActivity()).countryList.get(position).getId();
		new CountryDetailsTask(fragment).execute();
	}
	
	static void showMessageDialog(TransferInputFragment fragment, String message)
	{
		fragment.messageDialogBuilder = new AlertDialog.Builder(fragment.getActivity()).setMessage(message).setPositiveButton(android.R.string.yes, new MessageDialogListener(fragment));
		fragment.messageDialogBuilder.show();
	}
	
	static void startAmountRequest(TransferInputFragment fragment)
	{
		new AmountRequestTask(fragment).execute();
	}
	
	static void saveTransferDetails(TransferInputFragment fragment)
	{
		// Written only when both type spinners have a selection. Otherwise transferDetails keeps
		// its earlier values, for example when the chosen country has no services.
		if (fragment.transactionTypeSpinner.getSelectedItem() != null && fragment.accountTypeSpinner.getSelectedItem() != null)
		{
			// The id is stored as decimal text, so 42 becomes "42".
			MoneyTransferActivity.transferDetails.countryId = "" + fragment.selectedCountryId;
			MoneyTransferActivity.transferDetails.accountType = fragment.accountTypeSpinner.getSelectedItem().toString();
			MoneyTransferActivity.transferDetails.transactionType = fragment.transactionTypeSpinner.getSelectedItem().toString();
			MoneyTransferActivity.transferDetails.amount = fragment.amountInput.getText().toString();
			// The account and notification numbers come from fields, not from the input views.
			MoneyTransferActivity.transferDetails.accountNumber = fragment.accountNumber;
			MoneyTransferActivity.transferDetails.notificationNumber = fragment.notificationNumber;
		}
	}
	
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.resumed = true;
		this.previousPage = ((MoneyTransferActivity) this.getActivity()).previousPage;
		// Calling equals on the constant gives false when previousPage is null.
		this.returnedFromConfirm = "MoneyTransferConfirmFragment".equals(this.previousPage);
	}
	
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View holder = inflater.inflate(R.layout.money_transfer_input_layout, container, false);
		
		// The adapters below wrap these same list objects, so clearing and adding, followed by
		// notifyDataSetChanged, updates the spinners. Assigning new lists to these fields would
		// leave the adapters on the old ones.
		countryNames = new ArrayList();
		serviceTypes = new ArrayList();
		accountTypes = new ArrayList();
		typeNames = new ArrayList();
		serviceNames = new ArrayList();
		accountTypeGroups = new ArrayList();
		
		inputHolder = (ScrollView) holder.findViewById(R.id.input_holder);
		
		accountNumberHolder = (LinearLayout) holder.findViewById(R.id.account_number_holder);
		notificationNumberHolder = (LinearLayout) holder.findViewById(R.id.notification_number_holder);
		
		contactPicker = (ImageButton) holder.findViewById(R.id.contact_picker);
		contactPicker.setOnClickListener(new ContactPickerListener(this));
		
		notificationContactPicker = (ImageButton) holder.findViewById(R.id.notification_contact_picker);
		notificationContactPicker.setOnClickListener(new NotificationPickerListener(this));
		
		amountLabel = (TextView) holder.findViewById(R.id.amount_label);
		transactionNumberInput = (EditText) holder.findViewById(R.id.transaction_number);
		amountInput = (EditText) holder.findViewById(R.id.amount);
		notificationNumberInput = (EditText) holder.findViewById(R.id.notification_number);
		
		countrySpinner = (Spinner) holder.findViewById(R.id.country_name);
		countrySpinner.setOnItemSelectedListener(new CountrySelectListener(this));
		countryAdapter = new ArrayAdapter(this.getActivity(), R.layout.simple_spinner_item, countryNames);
		countrySpinner.setAdapter(countryAdapter);
		
		transactionTypeSpinner = (Spinner) holder.findViewById(R.id.transaction_type);
		transactionTypeAdapter = new ArrayAdapter(this.getActivity(), R.layout.simple_spinner_item, serviceTypes);
		transactionTypeSpinner.setAdapter(transactionTypeAdapter);

		accountTypeSpinner = (Spinner) holder.findViewById(R.id.account_type);
		accountTypeAdapter = new ArrayAdapter(this.getActivity(), R.layout.simple_spinner_item, accountTypes);
		accountTypeSpinner.setAdapter(accountTypeAdapter);
		
		transactionTypeSpinner.setOnItemSelectedListener(new TransactionTypeSelectListener(this));
		
		submitButton = (Button) holder.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new SubmitListener(this));
		
		return holder;
	}
	
	public final void onResume()
	{
		super.onResume();
		
		handler = new Handler();
		final IntentFilter filter = new IntentFilter();
		filter.addAction("bank_list_action");
		filter.addAction("counrty_list_action");
		filter.addAction("login_success_action");
		filter.addAction("retry_amount_request_action");
		// Registered on the activity at each resume and unregistered only in onDestroy.
		this.getActivity().registerReceiver(serviceListReceiver, filter);
		
		// resumed is cleared by onPause(). A resume that follows it skips repopulation and only sets the
		// flag again.
		if (resumed)
		{
			// Countries are refilled at position 0, or at the stored position when returning from
			// confirm; the previous page then decides what else to do.
			this.populateCountries(0);
			
			// Arriving from the report starts a new transfer: ids and stored numbers go back to
			// defaults and the text inputs are emptied.
			if (previousPage.equals("MoneyTransferReportFragment"))
			{
				selectedCountryId = 0;
				selectedTransactionType = 0;
				selectedAccountType = 0;
				
				accountNumber = "";
				transactionNumber = "";
				notificationNumber = "";
				
				transactionNumberInput.setText("");
				amountInput.setText("");
				notificationNumberInput.setText("");
			}
			else if (previousPage.equals("MoneyTransferConfirmFragment"))
			{
				// Arriving from confirm refills the services so that the stored service and
				// account positions are restored.
				this.populateServices();
			}
		}
		else
		{
			resumed = true;
		}
	}
	
	public final void onPause()
	{
		super.onPause();
		
		resumed = false;
	}
	
	public final void onDestroy()
	{
		super.onDestroy();
		
		try
		{
			// A receiver that was never registered throws IllegalArgumentException, which is
			// ignored here.
			this.getActivity().unregisterReceiver(serviceListReceiver);
		}
		catch (IllegalArgumentException e) {}
	}
	
	private void populateCountries(int position)
	{
		// Cleared first so that repeated calls do not duplicate names.
		countryNames.clear();
		
		for (int i = 0; i < ((MoneyTransferActivity) this.getActivity()).countryList.size(); i++)
		{
			countryNames.add(((MoneyTransferActivity) this.getActivity()).countryList.get(i).getName());
		}
		
		countryAdapter.notifyDataSetChanged();
		
		// Returning from confirm restores the activity's stored country position; otherwise the
		// given position is used.
		countrySpinner.setSelection(this.returnedFromConfirm ? ((MoneyTransferActivity) this.getActivity()).selectedCountry : position);
	}
	
	final void populateServices()
	{
		int index = 0;
		
		serviceTypes.clear();
		accountTypes.clear();
		typeNames.clear();
		
		// serviceNames now points at the session's own list. serviceTypes gets a copy of its
		// elements because it backs the adapter.
		serviceNames = MoneyTransferActivity.session.serviceData.services;
		
		if (serviceNames != null && serviceNames.size() > 0)
		{
			for (int i = 0; i < serviceNames.size(); i++)
			{
				serviceTypes.add(serviceNames.get(i));
			}
		}
		
		// Both spinners are refreshed even when no services exist, so entries left from an earlier
		// country disappear.
		transactionTypeAdapter.notifyDataSetChanged();
		accountTypeAdapter.notifyDataSetChanged();
		
		// serviceNames must hold an entry at this index; a country without services has none.
		if (serviceNames == null || serviceNames.isEmpty())
			return;
		// For example, returning from confirm with selectedService 2 selects position 2 and loads
		// the account types of serviceNames.get(2); otherwise the first service is used.
		index = this.returnedFromConfirm ? ((MoneyTransferActivity) this.getActivity()).selectedService : 0;
		transactionTypeSpinner.setSelection(index);
		populateAccountTypes((String) serviceNames.get(index));
	}

	void populateAccountTypes(String service)
	{
		// -1 means the name was not found.
		int serviceIndex = -1;
		accountTypes.clear();
		typeNames.clear();
		serviceNames = MoneyTransferActivity.session.serviceData.services;
		accountTypeGroups = MoneyTransferActivity.session.serviceData.accountTypes;
		
		// A linear search by name; with duplicate names, the first match wins.
		for (int i = 0; i < serviceNames.size(); i++)
		{
			String serviceName = (String) serviceNames.get(i);
			
			if (serviceName.equals(service))
			{
				serviceIndex = i;
				
				break;
			}
		}
		
		if (serviceIndex == -1)
		{
			// With no match, a toast is shown and the account spinner is neither refreshed nor
			// reselected.
			Toast.makeText(this.getActivity(), R.string.no_service_type_found, Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (accountTypeGroups != null && accountTypeGroups.size() > 0)
			{
				// accountTypeGroups runs parallel to the services, so group i holds service i's
				// types. With services [A, B] and groups [[x], [y, z]], picking B adds y and z.
				ArrayList accountTypes = (ArrayList) accountTypeGroups.get(serviceIndex);
				
				if (accountTypes.size() > 0)
				{
					for (int j = 0; j < accountTypes.size(); j++)
					{
						this.accountTypes.add(accountTypes.get(j));
					}
				}
			}
			
			accountTypeAdapter.notifyDataSetChanged();
			// The position is restored from the activity when returning from confirm; otherwise
			// the first type is selected.
			accountTypeSpinner.setSelection(returnedFromConfirm ? ((MoneyTransferActivity) this.getActivity()).selectedAccount : 0);
		}
	}
	
	public final void loadServiceList()
	{
		// Reloads the details for the current selectedCountryId.
		new CountryDetailsTask(this).execute();
	}
	
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results other than RESULT_OK, such as a cancelled picker, are ignored.
		if (resultCode == Activity.RESULT_OK)
		{
			// Request code 12321 fills the transaction number and 12323 the notification number.
			// These codes must match the ones the pickers were started with.
			if (requestCode == 12321)
			{
				String phoneNumber = ContactNumberResolver.getInstance().resolveNumber(this.getActivity().getApplicationContext(), data.getData());
				
				// A null result leaves the field unchanged.
				if (phoneNumber != null)
				{
					// Every non-digit is stripped, so "+1 (555) 123-4567" becomes "15551234567".
					String localNumber = phoneNumber.replaceAll("\\D", "");
					
					transactionNumberInput.setText(localNumber);
				}
			}
			else if (requestCode == 12323)
			{
				String phoneNumber = ContactNumberResolver.getInstance().resolveNumber(this.getActivity().getApplicationContext(), data.getData());
				
				if (phoneNumber != null)
				{
					String localNumber = phoneNumber.replaceAll("\\D", "");
					
					notificationNumberInput.setText(localNumber);
				}
			}
		}
	}
}
