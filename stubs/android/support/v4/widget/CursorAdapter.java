// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;

/** No auto-requery: loaders own the cursors, so swapCursor is used and closes none. */
public abstract class CursorAdapter extends android.widget.CursorAdapter {
    public CursorAdapter(Context context, Cursor c, boolean autoRequery) { super(context, c, 0); }
}
