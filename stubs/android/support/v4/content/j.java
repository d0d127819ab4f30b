// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.content;

/** The loader type used by av; every stand-in loader is one. */
public interface j {}
