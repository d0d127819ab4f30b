// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class CursorLoader extends AsyncTaskLoader {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private final Uri uri;
    private final String[] projection;
    private final String selection, sortOrder;
    private final String[] selectionArgs;

    public CursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context);
        this.uri = uri; this.projection = projection; this.selection = selection; this.selectionArgs = selectionArgs; this.sortOrder = sortOrder;
    }
    /**
     * Returns Object here, while the library's CursorLoader returns a Cursor from
     * loadInBackground.
     */
    @Override public Object loadInBackground() {
        Cursor c = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (c != null) { c.getCount(); c.registerContentObserver(observer); }
        return c;
    }
}
