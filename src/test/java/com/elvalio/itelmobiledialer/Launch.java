package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import operator.SwitchServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

// The stand-in switch on loopback with one account, and the host's part: starts the launcher
// activity as Android resolves it with its first tab, creates and binds the service it starts,
// and opens the other tabs and the activities the app starts.
public class Launch {
	public static final String USER = "4670001";
	public final Application app = RuntimeEnvironment.getApplication();
	public final SharedPreferences prefs = app.getSharedPreferences("MobileDialer", 0);
	public final SwitchServer sw = new SwitchServer("77", 0, 0);
	public RootActivity root;
	public ITelMobileDialerGUI pad;
	public ServiceController<DialerService> service;

	public Launch() throws Exception {
		// A new process: no status kept from an earlier test's service.
		ITelMobileDialerGUI.statusTitle = "";
		sw.addAccount(USER, "secret", "12.50");
		sw.start();
		prefs.edit().putString("lookup_server", "127.0.0.1:" + sw.lookupPort()).putString("username", USER)
				.putString("password", "secret").commit();
	}

	public Launch start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
		root = (RootActivity) open(main.setClassName(info.packageName, info.name), null);
		pad = tab(0);
		Intent start = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(DialerService.class, start);
		shadowOf(app).setComponentNameAndServiceForBindService(start.getComponent(), service.get().onBind(start));
		service.create().startCommand(0, 1);
		return this;
	}

	// Stops the service and waits for its cleanup, so nothing of it runs into the next test.
	public void stop() {
		if (service != null)
			service.destroy();
		try {
			await(() -> !SIPProvider.registered && !SIPProvider.inCall);
		} catch (InterruptedException e) {
		}
		sw.stop();
	}

	public <T extends Activity> T tab(int index) throws Exception {
		root.getTabHost().setCurrentTab(index);
		return open(shadowOf(shadowOf(root.getTabHost()).getCurrentTabSpec()).getContentAsIntent(), root);
	}

	// The next activity the app started (waits for it).
	public <T extends Activity> T next() throws Exception {
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return open(started[0], null);
	}

	static <T extends Activity> T open(Intent intent, Activity parent) throws Exception {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		shadowOf(c.get()).setParent(parent);
		return (T) c.setup().get();
	}

	// Runs the main looper, the clock going as fast as real time, until the condition holds (10 s
	// at most).
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++, Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return true;
		}
		return false;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
