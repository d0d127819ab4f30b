// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.app;

/** FragmentTransaction (obfuscated name); wraps the framework transaction. */
public class aj {
    final android.app.FragmentTransaction t;
    aj(android.app.FragmentTransaction t) { this.t = t; }
    public aj a(int containerId, Fragment f) { t.add(containerId, f); return this; }
    public aj add(Fragment f, String tag) { t.add(f, tag); return this; }
    public aj b(int containerId, Fragment f, String tag) { t.replace(containerId, f, tag); return this; }
    public aj b(Fragment f) { t.remove(f); return this; }
    public aj a(String name) { t.addToBackStack(name); return this; }
    public aj addToBackStack(String name) { return a(name); }
    /** commit */
    public int b() { return t.commit(); }
}
