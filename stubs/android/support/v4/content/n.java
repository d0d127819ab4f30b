// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/** LocalBroadcastManager (obfuscated name): the same single instance. */
public class n extends LocalBroadcastManager {
    n(Context app) { super(app); }
    public static n a(Context ctx) { return get(ctx); }
    public void a(BroadcastReceiver r, IntentFilter f) { registerReceiver(r, f); }
}
