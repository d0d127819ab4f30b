// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.content;

/** Every stand-in loader is one. */
public interface Loader {
    int getId();
}
