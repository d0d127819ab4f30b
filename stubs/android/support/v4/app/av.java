// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.app;

/** LoaderCallbacks (obfuscated name): onCreateLoader, onLoadFinished, onLoaderReset. */
public interface av {
    android.support.v4.content.j a_(int id);
    void a(android.support.v4.content.j loader, Object data);
    void a(android.support.v4.content.j loader);
}
