// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
    public FragmentManager getSupportFragmentManager() { return new FragmentManager(getFragmentManager()); }
    public LoaderManager getSupportLoaderManager() { return new LoaderManager(getLoaderManager()); }
}
