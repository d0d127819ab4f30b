// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.content;

import android.content.Context;
import android.database.Cursor;

/** Caches its result, closes a Cursor result once replaced. */
public abstract class AsyncTaskLoader extends android.content.AsyncTaskLoader<Object> implements Loader {
    private Object result;
    public AsyncTaskLoader(Context context) { super(context); }

    @Override public void deliverResult(Object data) {
        if (isReset()) { if (data != result) release(data); return; }
        Object old = result;
        result = data;
        if (isStarted()) super.deliverResult(data);
        if (old != data) release(old);
    }
    /**
     * The library's AsyncTaskLoader does nothing here; this stub redelivers the cached result and
     * loads when none is cached or content changed.
     */
    @Override protected void onStartLoading() {
        if (result != null) deliverResult(result);
        if (takeContentChanged() || result == null) forceLoad();
    }
    @Override protected void onStopLoading() { cancelLoad(); }
    @Override public void onCanceled(Object data) { if (data != result) release(data); }
    @Override protected void onReset() {
        super.onReset();
        onStopLoading();
        release(result);
        result = null;
    }
    private static void release(Object o) {
        if (o instanceof Cursor && !((Cursor) o).isClosed()) ((Cursor) o).close();
    }
}
