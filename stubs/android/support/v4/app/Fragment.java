// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * The framework fragment under the support library's name. getActivity() and getFragmentManager()
 * are the framework's (final there), so they return the framework types.
 */
public class Fragment extends android.app.Fragment {
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) { return getActivity().getLayoutInflater(); }
    @Override public LoaderManager getLoaderManager() { return new LoaderManager(super.getLoaderManager()); }
}
