// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

/** CursorAdapter (obfuscated name): bindView and newView call a(...). */
public abstract class e extends CursorAdapter {
    public e(Context context, boolean autoRequery) { super(context, autoRequery); }
    public abstract void a(View view, Context context, Cursor cursor);
    public abstract View a(Context context, Cursor cursor, ViewGroup parent);
    @Override public void bindView(View view, Context context, Cursor cursor) { a(view, context, cursor); }
    @Override public View newView(Context context, Cursor cursor, ViewGroup parent) { return a(context, cursor, parent); }
}
