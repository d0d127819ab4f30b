// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/** Shows its view in a Dialog; a cancel removes it again. */
public class DialogFragment extends Fragment {
    private Dialog dialog;
    private int backStackId = -1;

    /** Adds itself and commits. */
    public int show(FragmentTransaction tx, String tag) { return backStackId = tx.add(this, tag).commit(); }
    /** Meaning not recoverable from the app; no-op. */
    public void a() {}
    /** Meaning not recoverable from the app; no-op. */
    public void c() {}

    @Override public void onActivityCreated(Bundle s) {
        super.onActivityCreated(s);
        dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = getView();
        if (v != null) dialog.setContentView(v);
        dialog.setOnCancelListener(d -> {
            if (!isAdded()) return;
            if (backStackId >= 0) getFragmentManager().popBackStack(backStackId, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            else getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        });
    }
    @Override public void onStart() { super.onStart(); if (dialog != null) dialog.show(); }
    @Override public void onStop() { super.onStop(); if (dialog != null) dialog.hide(); }
    @Override public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) { dialog.setOnCancelListener(null); dialog.dismiss(); dialog = null; }
    }
}
