// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;

/** Wraps the framework LoaderManager; a bridge forwards its callbacks to LoaderCallbacks. */
public class LoaderManager extends android.app.LoaderManager {
    /**
     * Not generic here, unlike the library's LoaderCallbacks<D>, so data arrives as Object.
     */
    public interface LoaderCallbacks {
        Loader onCreateLoader(int id, Bundle args);
        void onLoadFinished(Loader loader, Object data);
        void onLoaderReset(Loader loader);
    }

    final android.app.LoaderManager lm;
    public LoaderManager(android.app.LoaderManager lm) { this.lm = lm; }
    /**
     * Returns nothing here, unlike the support library's initLoader and restartLoader, which
     * return the Loader.
     */
    public void initLoader(int id, Bundle args, LoaderCallbacks cb) { lm.initLoader(id, args, new Bridge(cb)); }
    public void restartLoader(int id, Bundle args, LoaderCallbacks cb) { lm.restartLoader(id, args, new Bridge(cb)); }

    @Override public <D> android.content.Loader<D> initLoader(int id, Bundle args, android.app.LoaderManager.LoaderCallbacks<D> cb) { return lm.initLoader(id, args, cb); }
    @Override public <D> android.content.Loader<D> restartLoader(int id, Bundle args, android.app.LoaderManager.LoaderCallbacks<D> cb) { return lm.restartLoader(id, args, cb); }
    @Override public void destroyLoader(int id) { lm.destroyLoader(id); }
    @Override public <D> android.content.Loader<D> getLoader(int id) { return lm.getLoader(id); }
    @Override public void dump(String prefix, java.io.FileDescriptor fd, java.io.PrintWriter writer, String[] args) { lm.dump(prefix, fd, writer, args); }

    @SuppressWarnings("unchecked")
    static final class Bridge implements android.app.LoaderManager.LoaderCallbacks<Object> {
        final LoaderCallbacks cb;
        Bridge(LoaderCallbacks cb) { this.cb = cb; }
        public android.content.Loader<Object> onCreateLoader(int id, Bundle args) { return (android.content.Loader<Object>) cb.onCreateLoader(id, args); }
        public void onLoadFinished(android.content.Loader<Object> l, Object data) { cb.onLoadFinished((Loader) l, data); }
        public void onLoaderReset(android.content.Loader<Object> l) { cb.onLoaderReset((Loader) l); }
    }
}
