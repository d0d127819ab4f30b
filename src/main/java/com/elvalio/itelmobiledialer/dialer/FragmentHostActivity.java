package com.elvalio.itelmobiledialer.dialer;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

// Shows the fragment whose class the extra "fragment" names (chat history tab, chat status).
public class FragmentHostActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().add(android.R.id.content,
					Fragment.instantiate(this, getIntent().getStringExtra("fragment"))).commit();
	}
}
