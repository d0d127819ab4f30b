// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
    public FragmentManager a() { return getSupportFragmentManager(); }
    public FragmentManager getSupportFragmentManager() { return new FragmentManager(getFragmentManager()); }
    public LoaderManager b() { return new LoaderManager(getLoaderManager()); }
}
