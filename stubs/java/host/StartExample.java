/*
 * STAND-IN, NOT PART OF THE APP: the README's start example. It does the host's part and no more: starts the
 * stand-in device, brings Wi-Fi up, launches Start_activity as the launcher does and prints what the screen shows.
 * With -Dexample.room=<name> the phone already holds a one-room setup for the stand-in device (as the room setup
 * leaves it, with auto-connect on): the start then finds the device by its UUID, opens the player and prints it.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false [-Dexample.room=Kitchen]
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;


import com.galtatra.soundhome.R;
import com.galtatra.soundhome.Start_activity;

import device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		StandInDevice device = StandInDevice.start();
		try {
			Host.wifiOn();
			String room = System.getProperty("example.room");
			if (room != null)
				remember(room, device);
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity start = Robolectric.buildActivity(Start_activity.class, launcher).setup().get();
			System.out.println(Host.screen(start) + "menu: " + Host.menu(start));
			if (room == null)
				return;
			Host.announce(device, 5000);
			Host.await(() -> org.robolectric.Shadows.shadowOf(start).peekNextStartedActivity() != null, 8000);
			Activity player = Host.next(start);
			if (player == null)
				return;
			Host.await(() -> ((TextView) player.findViewById(R.id.playing_songname)).getText().length() > 0, 8000);
			System.out.println(Host.screen(player));
		} finally {
			device.stop();
		}
	}

	/** A one-room setup for the device, as the room setup and the settings' auto-connect switch leave it. */
	private static void remember(String room, StandInDevice device) {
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
}
