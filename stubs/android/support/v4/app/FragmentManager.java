// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.app;

/** Wraps the framework manager; every fragment it finds is a stand-in Fragment. */
public class FragmentManager {
    final android.app.FragmentManager fm;
    public FragmentManager(android.app.FragmentManager fm) { this.fm = fm; }
    public FragmentTransaction beginTransaction() { return new FragmentTransaction(fm.beginTransaction()); }
    public Fragment findFragmentByTag(String tag) { return (Fragment) fm.findFragmentByTag(tag); }
    public Fragment findFragmentById(int id) { return (Fragment) fm.findFragmentById(id); }
}
