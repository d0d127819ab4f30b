/*
 * Handles the operator step's button. After the activity's input check passes, it starts an
 * OperatorLoadTask, or warns if the operator list has not been loaded.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class TopUpOperatorClickListener implements View.OnClickListener {
	final MobileTopUpActivity activity;

	TopUpOperatorClickListener(MobileTopUpActivity activity) {
		super();
		this.activity = activity;
	}

    @Override
	public final void onClick(View view) {
		
		if(activity.isInputValid()){
			// operatorList is cleared to null by TopUpInitTask, so a null list here means no
			// operator data has arrived yet.
			if(activity.client.operatorList == null) {
				Toast.makeText(activity, R.string.operator_not_loaded, Toast.LENGTH_SHORT).show();
			} else {
				new OperatorLoadTask(this).execute(new String[] {""});
			}
		}
		
	}

}
