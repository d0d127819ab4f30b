package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.ArrayList;

/**
 * First page: the results of this run's transfers, and the button that starts a new one (logging
 * in and loading the countries first when they are not loaded yet).
 */
public final class ReportFragment extends Fragment implements View.OnClickListener {

	static final ArrayList<String> transfers = new ArrayList<String>();

	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.money_transfer_report_layout, container, false);
		((ListView) view.findViewById(R.id.transfer_list)).setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, transfers));
		view.findViewById(R.id.new_transfer_button).setOnClickListener(this);
		return view;
	}

	public final void onClick(View view) {
		MoneyTransferActivity activity = (MoneyTransferActivity) getActivity();
		if (activity.countryList.isEmpty())
			activity.sendDialerLogin();
		else
			activity.showInputFragment();
	}
}
