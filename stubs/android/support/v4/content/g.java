// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** CursorLoader (obfuscated name), without selectionArgs. */
public class g extends a {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private final Uri uri;
    private final String[] projection;
    private final String selection, sortOrder;

    public g(Context context, Uri uri, String[] projection, String selection, String sortOrder) {
        super(context);
        this.uri = uri; this.projection = projection; this.selection = selection; this.sortOrder = sortOrder;
    }
    @Override public Object loadInBackground() {
        Cursor c = getContext().getContentResolver().query(uri, projection, selection, null, sortOrder);
        if (c != null) { c.getCount(); c.registerContentObserver(observer); }
        return c;
    }
}
