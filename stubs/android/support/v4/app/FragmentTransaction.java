// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.app;

/** Wraps the framework transaction. */
public class FragmentTransaction {
    final android.app.FragmentTransaction t;
    FragmentTransaction(android.app.FragmentTransaction t) { this.t = t; }
    public FragmentTransaction add(int containerId, Fragment f) { t.add(containerId, f); return this; }
    public FragmentTransaction add(Fragment f, String tag) { t.add(f, tag); return this; }
    public FragmentTransaction replace(int containerId, Fragment f, String tag) { t.replace(containerId, f, tag); return this; }
    public FragmentTransaction remove(Fragment f) { t.remove(f); return this; }
    public FragmentTransaction addToBackStack(String name) { t.addToBackStack(name); return this; }
    public int commit() { return t.commit(); }
}
