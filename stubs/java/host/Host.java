/*
 * STAND-IN, NOT PART OF THE APP: the Android host's part around the app under Robolectric, which plays the phone:
 * Wi-Fi up, the network's DNS-SD answer for the stand-in device, starting the activities the app asks for, running
 * the main looper while the device answers, and reading what a screen shows. Used by the start example and the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.galtatra.soundhome.R;
import com.galtatra.soundhome.SocketSSL;
import com.galtatra.soundhome.Start_activity;
import com.squareup.picasso.Picasso;

import device.StandInDevice;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.util.ReflectionHelpers;

public final class Host {

	public static final String SERVICE_TYPE = "_Volumio._tcp.";

	private Host() {
	}

	/** Wi-Fi connected, as the app's netCheckin() asks. */
	public static void wifiOn() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/**
	 * Answers the app's DNS-SD search with the device, as the network would: waits until the app searches, then
	 * reports the service found and resolves it to the device's address with its TXT attributes UUID and
	 * volumioName. Returns false when the app did not search within the time.
	 */
	public static boolean announce(StandInDevice device, long millis) {
		Context context = RuntimeEnvironment.getApplication();
		ShadowNsdManager nsd = Shadow.extract(context.getSystemService(Context.NSD_SERVICE));
		if (!await(() -> nsd.getDiscoveryListeners(SERVICE_TYPE) != null && !nsd.getDiscoveryListeners(SERVICE_TYPE).isEmpty(), millis))
			return false;
		NsdServiceInfo found = new NsdServiceInfo();
		found.setServiceName(device.name());
		found.setServiceType(SERVICE_TYPE);
		for (NsdManager.DiscoveryListener listener : nsd.getDiscoveryListeners(SERVICE_TYPE))
			listener.onServiceFound(found);
		NsdServiceInfo resolved = new NsdServiceInfo();
		resolved.setServiceName(device.name());
		resolved.setServiceType(SERVICE_TYPE);
		try {
			resolved.setHost(InetAddress.getByName(device.host()));
		} catch (java.net.UnknownHostException e) {
			throw new IllegalStateException(e);
		}
		resolved.setPort(device.port());
		resolved.setAttribute("UUID", device.uuid());
		resolved.setAttribute("volumioName", device.name());
		for (NsdManager.ResolveListener listener : nsd.getResolveListeners(found)) {
			listener.onServiceResolved(resolved);
			// a resolve request gets one answer: Android then forgets its listener
			ReflectionHelpers.callInstanceMethod(nsd, "removeResolveListener",
					ReflectionHelpers.ClassParameter.from(NsdManager.ResolveListener.class, listener));
		}
		return true;
	}

	/** Launches Start_activity as the launcher does. */
	public static Activity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(Start_activity.class, launcher).setup().get();
	}

	/**
	 * Plays the network for a start that searches the device by its UUID: announces the device, waits until the
	 * start asks for its next screen and starts it (the player when the device answers); null when it asks none.
	 */
	public static Activity answerStart(Activity start, StandInDevice device) {
		announce(device, 5000);
		await(() -> shadowOf(start).peekNextStartedActivity() != null, 8000);
		return next(start);
	}

	/** A one-room setup for the device, as the room setup and the settings' auto-connect switch leave it. */
	public static void rememberRoom(String room, StandInDevice device) {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor prefs = context.getSharedPreferences("MyPrefsFile", 0).edit();
		prefs.putString("prefsPopup", context.getString(R.string.ver));
		prefs.putString("prefsStatus", "1");
		prefs.putBoolean("room1_remove", true);
		prefs.putString("prefsRoom1", "DONE");
		prefs.putString("prefsMAC1", device.uuid());
		prefs.putString("prefsIp1", device.host());
		prefs.putString("prefsname1", room + "( " + device.host() + " )");
		prefs.putString("prefsSwipeInstructionOneTime", "one_time");
		prefs.putString("prefsVolumeInstructionOneTime", "one_time");
		prefs.commit();
	}

	/** Runs the main looper for the given time, in small steps, so timers, posted work and socket replies run. */
	public static void run(long millis) {
		await(() -> false, millis);
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean await(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() >= end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return condition.getAsBoolean();
			}
		}
	}

	/**
	 * Starts, as Android would, the activity that {@code from} asked for last, and sends {@code from} to the
	 * background (paused, then stopped once the new one shows; destroyed when it finished); null when it asked
	 * for none.
	 */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			return null;
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Instrumentation android = InstrumentationRegistry.getInstrumentation();
		if (stage(from) == Stage.RESUMED)
			android.callActivityOnPause(from);
		Activity to = Robolectric.buildActivity(type, intent).setup().get();
		if (stage(from) == Stage.PAUSED)
			android.callActivityOnStop(from);
		if (from.isFinishing() && stage(from) == Stage.STOPPED)
			android.callActivityOnDestroy(from);
		return to;
	}

	/**
	 * Back to a screen in the background once the ones above it finished, as Android brings it back: the
	 * finished ones end, and the screen starts again.
	 */
	public static void back(Activity to) {
		Instrumentation android = InstrumentationRegistry.getInstrumentation();
		for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STOPPED})
			for (Activity activity : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)))
				if (activity.isFinishing())
					end(android, activity);
		if (stage(to) == Stage.STOPPED) {
			android.callActivityOnRestart(to);
			android.callActivityOnStart(to);
		}
		android.callActivityOnResume(to);
	}

	/**
	 * The app's process goes, as at the end of a test: every screen still open is paused, stopped and destroyed
	 * (closing the sockets it closes then), and the process's sockets to the player drop with its HTTP client,
	 * so that none of them reaches the next test's device; the next test's process starts with its own HTTP
	 * client, Picasso and AsyncTask queue (Robolectric makes a new application per test but keeps static state).
	 */
	public static void end() {
		Instrumentation android = InstrumentationRegistry.getInstrumentation();
		ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
		for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STOPPED})
			for (Activity activity : new ArrayList<>(monitor.getActivitiesInStage(stage)))
				end(android, activity);
		OkHttpClient client = ReflectionHelpers.getStaticField(SocketSSL.class, "client");
		if (client != null) {
			client.dispatcher().executorService().shutdownNow();
			client.connectionPool().evictAll();
			ReflectionHelpers.setStaticField(SocketSSL.class, "client", null);
		}
		ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
		// a task that still waits for an answer holds AsyncTask's serial queue; the next process has its own
		ReflectionHelpers.setStaticField(AsyncTask.class, "sDefaultExecutor", ReflectionHelpers.callConstructor(
				ReflectionHelpers.loadClass(AsyncTask.class.getClassLoader(), "android.os.AsyncTask$SerialExecutor")));
	}

	private static void end(Instrumentation android, Activity activity) {
		if (stage(activity) == Stage.RESUMED)
			android.callActivityOnPause(activity);
		if (stage(activity) == Stage.PAUSED)
			android.callActivityOnStop(activity);
		android.callActivityOnDestroy(activity);
	}

	private static Stage stage(Activity activity) {
		return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
	}

	/** The texts a screen shows: its action bar title, the visible texts of its views and a dialog on top. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		out.append("[").append(activity.getClass().getSimpleName()).append("] ");
		if (activity.getActionBar() != null && activity.getActionBar().getTitle() != null)
			out.append(activity.getActionBar().getTitle()).append('\n');
		texts(activity.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("dialog:\n");
			texts(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	/** The titles of an activity's options menu. */
	public static List<String> menu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++)
			titles.add(String.valueOf(menu.getItem(i).getTitle()));
		return titles;
	}
}
