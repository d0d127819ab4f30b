// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;

/** Wraps the framework LoaderManager; a bridge forwards its callbacks to av or LoaderCallbacks. */
public class LoaderManager {
    public interface LoaderCallbacks {
        Loader a_(int id);
        void onLoadFinished(Loader loader, Object data);
        void onLoaderReset(Loader loader);
    }

    final android.app.LoaderManager lm;
    public LoaderManager(android.app.LoaderManager lm) { this.lm = lm; }
    public void a(int id, av cb) { lm.initLoader(id, null, new Bridge(cb, null)); }
    public void b(int id, av cb) { lm.restartLoader(id, null, new Bridge(cb, null)); }
    public void a(int id, LoaderCallbacks cb) { lm.initLoader(id, null, new Bridge(null, cb)); }
    public void b(int id, LoaderCallbacks cb) { lm.restartLoader(id, null, new Bridge(null, cb)); }

    @SuppressWarnings("unchecked")
    static final class Bridge implements android.app.LoaderManager.LoaderCallbacks<Object> {
        final av av; final LoaderCallbacks cb;
        Bridge(av av, LoaderCallbacks cb) { this.av = av; this.cb = cb; }
        public android.content.Loader<Object> onCreateLoader(int id, Bundle args) {
            return (android.content.Loader<Object>) (av != null ? av.a_(id) : cb.a_(id));
        }
        public void onLoadFinished(android.content.Loader<Object> l, Object data) {
            if (av != null) av.a((android.support.v4.content.j) l, data); else cb.onLoadFinished((Loader) l, data);
        }
        public void onLoaderReset(android.content.Loader<Object> l) {
            if (av != null) av.a((android.support.v4.content.j) l); else cb.onLoaderReset((Loader) l);
        }
    }
}
