// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.app;

public class FragmentTransaction extends aj {
    FragmentTransaction(android.app.FragmentTransaction t) { super(t); }
}
