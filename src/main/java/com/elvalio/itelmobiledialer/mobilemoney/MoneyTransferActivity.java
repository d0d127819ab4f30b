/*
 * Hosts a mobile-money flow of three pages (report, input and confirmation) that are swapped into
 * one container. The static session, transferConfig and transferDetails are replaced in each
 * onCreate and shared with the fragments and tasks; the input page, for one, writes
 * transferDetails. previousPage and currentPage hold page tags, and the input page reads
 * previousPage to decide whether to reset or restore its fields. The selected positions hold what
 * it restores. Two receivers are registered locally from onCreate to onDestroy. The money receiver
 * is registered with the context and only while the activity is resumed. onBackPressed walks back
 * from confirm to input to report and then out.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.support.v4.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.ArrayList;

public class MoneyTransferActivity extends FragmentActivity
{
	/**
	 * Replaced with fresh objects in every onCreate and read by other classes of the flow.
	 */
	public static TransferSession session;
	public static TransferConfig transferConfig;
	public static TransferDetails transferDetails;
	Handler handler;
	FragmentTransaction fragmentTransaction;
	AlertDialog.Builder infoDialogBuilder, alertDialogBuilder;
	/**
	 * Spinner positions that the input page restores when coming back from confirm.
	 * showReportFragment sets all three to 0.
	 */
	public int selectedCountry, selectedService, selectedAccount;
	public ArrayList<CountryInfo> countryList;
	/**
	 * Tags of the current and previous page. They double as fragment tags for onBackPressed, and
	 * the input page reads previousPage in its onCreate.
	 */
	public String previousPage = "", currentPage = "";
	public static boolean active = false;
	private ReportFragment reportFragment;
	private TransferInputFragment inputFragment;
	private MoneyTransferConfirmationFragment confirmFragment;
	private BroadcastReceiver moneyReceiver = new TransferActionReceiver(this);
	private ConnectionNoticeHolder countryListListener = new ConnectionNoticeHolder(this);
	private ConnectionNoticeHolder loginListener = new ConnectionNoticeHolder(this);
	private BroadcastReceiver dialpadReceiver = new DialpadIntentReceiver(this);
	BroadcastReceiver splashReceiver = new SplashIntentReceiver(this);
	
	/**
	 * The builder is kept in a field and shown at once; the positive button's listener gets the
	 * activity.
	 */
	static void showInfoDialog(MoneyTransferActivity activity, String message)
	{
		activity.infoDialogBuilder = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.yes, new InfoDialogListener(activity));
		activity.infoDialogBuilder.show();
	}
	
	/**
	 * Not cancelable, so the dialog closes only through its positive button, whose listener also
	 * gets closeAfter.
	 */
	static void showAlertDialog(MoneyTransferActivity activity, String message, boolean closeAfter)
	{
		activity.alertDialogBuilder = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.yes, new AlertDialogListener(activity, closeAfter));
		activity.alertDialogBuilder.setCancelable(false);
		activity.alertDialogBuilder.show();
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The session is released again in onDestroy.
		MoneyTransferActivity.session = TransferSession.getInstance(this);
		MoneyTransferActivity.transferConfig = new TransferConfig();
		MoneyTransferActivity.transferDetails = new TransferDetails();
		
		handler = new Handler();
		countryList = new ArrayList();
		
		this.setContentView(R.layout.money_transfer_container);
		// Each page is created once and reused. The isAdded checks in the show methods stop a page
		// from being added twice.
		reportFragment = new ReportFragment();
		inputFragment = new TransferInputFragment();
		confirmFragment = new MoneyTransferConfirmationFragment();

		// The report page comes first: previousPage becomes "" and currentPage becomes its tag.
		this.showReportFragment();
		
		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));
		
		this.setInfoText(ITelMobileDialerGUI.infoText);
		this.setRegistrationStatus(SIPProvider.registered);
		
		// INVISIBLE hides the indicator but keeps its space in the layout.
		if (!SIPProvider.getInstance().VOIP)
		{
			findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);
		}
	}
	
	protected void onResume()
	{
		super.onResume();

		final IntentFilter filter = new IntentFilter();
		filter.addAction("counrty_list_action");
		filter.addAction("login_success_action");
		filter.addAction("amount_action");
		filter.addAction("money_transfer_action");
		// Registered with the context rather than the local manager, and only while resumed;
		// onPause unregisters it. Broadcasts must use exactly these action strings to reach it.
		this.registerReceiver(this.moneyReceiver, filter);
		
		Log.v("LogMobileMoney", "onResume-Activity");
	}

	protected void onDestroy()
	{
		super.onDestroy();
		
		session.release();
		
		// Both were registered with the local manager in onCreate.
		try
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}

	protected void onPause()
	{
		super.onPause();
		
		try
		{
			// The catch covers the case where the receiver is not registered.
			this.unregisterReceiver(this.moneyReceiver);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}
	
	public final void showReportFragment()
	{
		Log.v("LogMobileMoney", "switchToMoneyTransferReportFragment: " + reportFragment.isAdded());
		try
		{
			// The selections are reset even when the report page is already showing.
			this.selectedCountry = 0;
			this.selectedService = 0;
			this.selectedAccount = 0;
			
			// If the page is already added, nothing is committed and the page fields stay as they
			// were. Otherwise, moving from input sets previousPage to
			// "MoneyTransferInputFragment".
			if (!reportFragment.isAdded())
			{
				this.previousPage = this.currentPage;
				this.currentPage = "MoneyTransferReportFragment";
				
				// onBackPressed looks the page up by this tag.
				fragmentTransaction = this.getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, reportFragment, currentPage);
				fragmentTransaction.commit();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void showInputFragment()
	{
		Log.v("LogMobileMoney", "switchToMoneyTransferInputFragment: " + inputFragment.isAdded());
		try
		{
			if (!inputFragment.isAdded())
			{
				// Set before commit, because the input page's onCreate reads previousPage when the
				// transaction runs and uses it to choose between resetting and restoring.
				this.previousPage = this.currentPage;
				this.currentPage = "MoneyTransferInputFragment";
				
				fragmentTransaction = this.getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, inputFragment, currentPage);
				fragmentTransaction.commit();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void showConfirmFragment()
	{
		Log.v("LogMobileMoney", "switchToMoneyTransferConfirmFragment: " + confirmFragment.isAdded());
		try
		{
			if (!confirmFragment.isAdded())
			{
				this.previousPage = this.currentPage;
				this.currentPage = "MoneyTransferConfirmFragment";
				
				fragmentTransaction = this.getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, confirmFragment, currentPage);
				fragmentTransaction.commit();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void sendRequest(String arguments[])
	{
		new SendRequestTask(this, arguments).execute("");
	}
	
	public final void sendDialerLogin()
	{
		Log.v("MobileMoneyActivity", "sendDialerLoginRequest");
		new DataLoadTask(this, (byte) 0).execute();
	}

	@Override
	public void onBackPressed()
	{
		// Back steps from confirm to input, from input to report, and from a visible report out of
		// the activity. If none of the three is visible, the press is ignored.
		final Fragment confirmPage = getSupportFragmentManager().findFragmentByTag("MoneyTransferConfirmFragment");

		if (confirmPage != null && confirmPage.isVisible())
		{
			this.showInputFragment();
		}
		else
		{
			final Fragment inputPage = getSupportFragmentManager().findFragmentByTag("MoneyTransferInputFragment");
			
			if (inputPage != null && inputPage.isVisible())
			{
				this.showReportFragment();
			}
			else
			{
				final Fragment reportPage = getSupportFragmentManager().findFragmentByTag("MoneyTransferReportFragment");
				
				if (reportPage != null && reportPage.isVisible())
				{
					super.onBackPressed();
				}
			}
		}
	}
	
	public final void setInfoText(String infoText)
	{
		TextView info = ((TextView) findViewById(R.id.info));
		info.setText(infoText);
	}
	
	public final void setRegistrationStatus(boolean status)
	{
		int imageId = 0;
		
		if (status) imageId = R.drawable.active;
		else imageId = R.drawable.inactive;
		
		findViewById(R.id.registration_status).setBackgroundResource(imageId);
	}
}
