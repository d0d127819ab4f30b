// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;

/** No auto-requery: loaders own the cursors, so b() swaps without closing. */
public abstract class CursorAdapter extends android.widget.CursorAdapter {
    public CursorAdapter(Context context, boolean autoRequery) { super(context, null, 0); }
    /** swapCursor */
    public Cursor b(Cursor c) { return swapCursor(c); }
}
