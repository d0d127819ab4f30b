// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.content;

public interface Loader extends j {
    /** getId */
    int j();
}
