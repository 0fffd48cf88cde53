/*
 * STAND-IN, NOT PART OF THE APP: the README's start example. It does the host's part and no more: starts the
 * stand-in device, brings Wi-Fi up, launches Start_activity as the launcher does and prints what the screen shows.
 * With -Dexample.room=<name> the phone already holds a one-room setup for the stand-in device (as the room setup
 * leaves it, with auto-connect on): the start then finds the device by its UUID, opens the player and prints it.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false [-Dexample.room=Kitchen]
 */
package host;

import android.app.Activity;
import android.widget.TextView;

import com.galtatra.soundhome.R;

import device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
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
				Host.rememberRoom(room, device);
			Activity start = Host.launch();
			System.out.println(Host.screen(start) + "menu: " + Host.menu(start));
			if (room == null)
				return;
			Activity player = Host.answerStart(start, device);
			if (player == null)
				return;
			Host.await(() -> ((TextView) player.findViewById(R.id.playing_songname)).getText().length() > 0, 8000);
			System.out.println(Host.screen(player));
		} finally {
			device.stop();
		}
	}
}
