// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/** Framework callbacks call super, then the obfuscated hook (each a no-op here). */
public class Fragment extends android.app.Fragment {
    public final FragmentActivity i() { return (FragmentActivity) getActivity(); }
    public final String a(int resId) { return getString(resId); }
    public final LayoutInflater b(Bundle state) { return getActivity().getLayoutInflater(); }
    public final void e(Bundle args) { setArguments(args); }
    public final Bundle h() { return getArguments(); }
    public final Resources j() { return getResources(); }
    public final FragmentManager k() { return new FragmentManager(getFragmentManager()); }
    public final android.app.Fragment m() { return getParentFragment(); }
    public final boolean n() { return isAdded(); }
    public final boolean p() { return isVisible(); }
    public final LoaderManager s() { return new LoaderManager(getLoaderManager()); }
    public final void a(Intent intent) { startActivity(intent); }

    public void a(Bundle state) {}
    public View a(LayoutInflater inflater, ViewGroup container, Bundle state) { return null; }
    public void c(Bundle state) {}
    public void e() {}
    public void w() {}
    public void x() {}
    public void y() {}
    public void g() {}
    public void d(Bundle out) {}
    public boolean a(MenuItem item) { return false; }
    public void a(int requestCode, int resultCode, Intent data) {}

    @Override public void onCreate(Bundle s) { super.onCreate(s); a(s); }
    @Override public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle s) { return a(li, vg, s); }
    @Override public void onActivityCreated(Bundle s) { super.onActivityCreated(s); c(s); }
    @Override public void onStart() { super.onStart(); e(); }
    @Override public void onResume() { super.onResume(); w(); }
    @Override public void onPause() { super.onPause(); x(); }
    @Override public void onDestroy() { super.onDestroy(); y(); }
    @Override public void onDestroyView() { super.onDestroyView(); g(); }
    @Override public void onSaveInstanceState(Bundle out) { super.onSaveInstanceState(out); d(out); }
    @Override public boolean onContextItemSelected(MenuItem item) { return a(item); }
    @Override public void onActivityResult(int rq, int rs, Intent data) { super.onActivityResult(rq, rs, data); a(rq, rs, data); }
}
