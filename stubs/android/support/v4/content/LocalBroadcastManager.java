// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

/** One registry per application; receivers run on the main thread. */
public class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final Context app;
    private final List<Object[]> records = new ArrayList<>(); // {receiver, filter}

    LocalBroadcastManager(Context app) { this.app = app; }

    public static synchronized LocalBroadcastManager getInstance(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // Another application context gets a fresh registry here and drops every receiver; the
        // library keeps its first instance for the whole process.
        if (instance == null || instance.app != app) instance = new LocalBroadcastManager(app); // a new application (e.g. per test) starts afresh
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver r, IntentFilter f) { records.add(new Object[] {r, f}); }
    public synchronized void unregisterReceiver(BroadcastReceiver r) { records.removeIf(rec -> rec[0] == r); }
    private synchronized boolean registered(Object[] rec) { return records.contains(rec); }

    public boolean sendBroadcast(final Intent intent) {
        List<Object[]> hits = new ArrayList<>();
        synchronized (this) {
            for (Object[] rec : records)
                if (((IntentFilter) rec[1]).match(app.getContentResolver(), intent, false, "LocalBroadcast") >= 0) hits.add(rec);
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (final Object[] rec : hits)
            main.post(() -> { if (registered(rec)) ((BroadcastReceiver) rec[0]).onReceive(app, intent); });
        return !hits.isEmpty();
    }
}
