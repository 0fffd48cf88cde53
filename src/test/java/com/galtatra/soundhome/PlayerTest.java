/*
 * Drives the player screen under Robolectric against a StandInDevice that is started anew for each
 * test. It checks that taps, keys, touches, menu items and swipes reach the device as socket
 * events, and that the device's state comes back onto the screen. Most tests reach the player
 * through player(), which remembers one room, launches the app through Host and answers the start
 * screen. shown() then blocks until the first state is on screen. Input is injected on the test
 * thread, and most checks poll with Host.await because the device answers on other threads. The
 * static helpers are package-private, so other tests in the package can call them.
 */
package com.galtatra.soundhome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import device.StandInDevice;
import host.Host;


import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * A fresh device for every test, started in setUp and stopped in tearDown. Tests read its
	 * player, settings and received events to see what the screen sent.
	 */
	private StandInDevice device;

	@Before
	public void setUp() {
		// Started before any screen is launched, so that a player opened by a test can find it.
		device = StandInDevice.start();
		Host.wifiOn();
	}

	@After
	public void tearDown() {
		// The reverse order of setUp: Host goes down first, then the device.
		Host.end();
		device.stop();
	}

	/**
	 * Remembers the device as the room Kitchen, launches the app, lets Host answer the start
	 * screen with this device, and waits in shown() until the player can be used.
	 */
	private Activity player() {
		Host.rememberRoom("Kitchen", device);
		return shown(Host.answerStart(Host.launch(), device));
	}

	/**
	 * Fails unless the activity is the player screen. Otherwise it waits up to 8 s for the first
	 * state to show and returns the same activity.
	 */
	static Activity shown(Activity player) {
		assertTrue(player instanceof Player_activity_1_new);
		// the buttons work once the first state is read (mute is the last one it sets up)
		assertTrue(Host.await(() -> text(player, R.id.playing_songname).length() > 0
				&& player.findViewById(R.id.audio_mute).hasOnClickListeners(), 8000));
		return player;
	}

	/**
	 * Throws ClassCastException if the id does not belong to a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the drawable resource id that the background was created from, read through its
	 * Robolectric shadow. Icons are therefore compared by resource id and not by pixels.
	 */
	static int background(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * The track at that index in the device's queue, as a map of its fields such as title.
	 */
	private Map<String, Object> track(int index) {
		return device.player().queue().get(index);
	}

	/** Taps a view, waits until the device got the event and holds the status, and the screen shows its track and status. */
	private void tap(Activity player, int id, String event, String status) {
		// Counts the arrivals of this event before the tap, so the wait below needs a new one and
		// not one left from an earlier tap.
		int sent = device.received(event).size();
		player.findViewById(id).performClick();
		// While playing, the play button shows the pause icon, and it shows the play icon
		// otherwise. The stop button is grey only when stopped. For example, status pause expects
		// ic_play and widg_ic_stop.
		int icon = status.equals("play") ? R.drawable.ic_pause : R.drawable.ic_play;
		int stop = status.equals("stop") ? R.drawable.widg_ic_stop_grey : R.drawable.widg_ic_stop;
		assertTrue(Host.await(() -> device.received(event).size() > sent && device.player().status().equals(status)
				&& text(player, R.id.playing_songname).equals(device.player().state().get("title"))
				&& background(player, R.id.play) == icon && background(player, R.id.stop) == stop, 5000));
	}

	/**
	 * One touch event at x, centred in the view's height, dispatched straight to the view. It is
	 * recycled after dispatch, as MotionEvent.obtain expects.
	 */
	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * A horizontal swipe from x=from to x=to at y=100: a down, then an up 100 ms later with no
	 * moves in between. It is dispatched to the whole activity and not to one view.
	 */
	private static void swipe(Activity activity, float from, float to) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 100, 0));
	}

	@Test
	public void showsWhatPlaysAndTheNextTrack() {
		Activity player = player();
		Map<String, Object> state = device.player().state();
		assertEquals(state.get("title"), text(player, R.id.playing_songname));
		// Album and artist are joined by two spaces, a dash and two spaces. The next-track line
		// below uses single spaces.
		assertEquals(state.get("album") + "  -  " + state.get("artist"), text(player, R.id.playing_songalbum));
		// The first track has not started and is 4:05 long, so the bar's maximum is its length in
		// seconds: 4*60+5 = 245.
		assertEquals("00:00/04:05", text(player, R.id.remainduration));
		assertEquals(245, ((ProgressBar) player.findViewById(R.id.progressBar)).getMax());
		assertEquals(state.get("samplerate"), text(player, R.id.single));
		assertEquals(R.drawable.flac_logo, background(player, R.id.consumer));
		assertEquals("40/100", text(player, R.id.volume_txt));

		// The next title is searched for in the whole queue instead of at position 1, so the test
		// does not fix which entry the screen picks. If titles repeat, the last match wins.
		String next = text(player, R.id.playing_songalbum_next);
		Map<String, Object> shown = null;
		for (Map<String, Object> t : device.player().queue())
			if (t.get("title").equals(next))
				shown = t;
		// The shown title is the failure message, so a miss reports what was on screen.
		assertNotNull(next, shown);
		assertEquals(shown.get("album") + " - " + shown.get("artist"), text(player, R.id.next_albumartist));
	}

	/** Another phone in the house sends an event to the device (e.g. plays a web radio there) until the wait is over. */
	static void otherPhone(StandInDevice device, String event, Object arg, BooleanSupplier wait) {
		// forceNew gives this socket its own connection, apart from any other connection the
		// socket.io client holds in this JVM.
		IO.Options options = new IO.Options();
		options.forceNew = true;
		Socket phone;
		try {
			// A bad URI can only come from the device's host or port, so it fails the test as an
			// AssertionError.
			phone = IO.socket("http://" + device.host() + ":" + device.port(), options);
		} catch (URISyntaxException e) {
			throw new AssertionError(e);
		}
		// The event is emitted from the connect callback, once per connection.
		phone.on(Socket.EVENT_CONNECT, args -> phone.emit(event, arg));
		phone.connect();
		try {
			// The condition is checked while the socket is still open. The finally block closes
			// the socket even when the check fails or throws.
			assertTrue(wait.getAsBoolean());
		} finally {
			phone.close();
		}
	}

	/**
	 * The addPlay argument for a web radio: its uri, with service set to webradio. The checked
	 * JSONException is rethrown as an AssertionError.
	 */
	static JSONObject radio(String uri) {
		try {
			return new JSONObject().put("uri", uri).put("service", "webradio");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void showsAWebRadioAsAStreamAndDoesNotPauseIt() {
		Activity player = player();
		String uri = "http://radio.example.org/jazz-lounge";
		// The wait ends once the device plays the uri and the screen shows its title with the
		// dashed time that a stream gets instead of a duration.
		otherPhone(device, "addPlay", radio(uri), () -> Host.await(() -> uri.equals(device.player().state().get("uri"))
				&& text(player, R.id.playing_songname).equals(device.player().state().get("title"))
				&& text(player, R.id.remainduration).equals("--:--/--:--"), 5000));
		assertEquals("Streaming", text(player, R.id.playing_songalbum));
		assertEquals(device.player().state().get("bitrate"), text(player, R.id.single));
		assertTrue(((ProgressBar) player.findViewById(R.id.progressBar)).isIndeterminate());
		assertEquals(R.drawable.radio, background(player, R.id.consumer));
		// A stream gets a greyed pause icon instead of the normal one.
		assertEquals(R.drawable.ic_pause_grey, background(player, R.id.play));

		// Tapping play on a stream must only show a toast. The toast count goes up by one, no
		// pause reaches the device, and the device keeps playing. Host.run gives a wrongly sent
		// event time to arrive.
		int toasts = ShadowToast.shownToastCount();
		player.findViewById(R.id.play).performClick();
		Host.run(500);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertTrue(device.received("pause").isEmpty());
		assertEquals("play", device.player().status());
	}

	@Test
	public void showsAStateThatHasNoAlbumArt() {
		Activity player = player();
		// A copy, so the device's own state map is left as it is and only the broadcast carries
		// the changed fields.
		Map<String, Object> state = new HashMap<>(device.player().state());
		state.remove("albumart");
		state.put("status", "play");
		state.put("title", "Night Stream");
		// Pushed from the device straight to the screen, like a change made elsewhere. The wait
		// shows that the screen copes with a state that has no albumart key.
		device.broadcast("pushState", state);
		assertTrue(Host.await(() -> text(player, R.id.playing_songname).equals("Night Stream")
				&& background(player, R.id.play) == R.drawable.ic_pause, 5000));
	}

	@Test
	public void playPauseAndStopFollowTheDevice() {
		Activity player = player();
		tap(player, R.id.play, "play", "play");
		// Progress only moves while the track plays, so a positive value shows that the device's
		// seconds reach the bar.
		assertTrue(Host.await(() -> ((ProgressBar) player.findViewById(R.id.progressBar)).getProgress() > 0, 4000));
		tap(player, R.id.play, "pause", "pause");
		tap(player, R.id.play, "play", "play");
		tap(player, R.id.stop, "stop", "stop");
		// One pause and two plays in all; these counts catch a tap that sent its event twice.
		assertEquals(1, device.received("pause").size());
		assertEquals(2, device.received("play").size());
	}

	@Test
	public void nextPreviousAndSeek() {
		Activity player = player();
		tap(player, R.id.play, "play", "play");
		tap(player, R.id.fw, "next", "play");
		assertEquals(1, device.player().position());
		assertEquals(track(1).get("title"), text(player, R.id.playing_songname));
		tap(player, R.id.rw, "prev", "play");
		assertEquals(0, device.player().position());
		assertEquals(track(0).get("title"), text(player, R.id.playing_songname));

		ProgressBar bar = player.findViewById(R.id.progressBar);
		// Only the lift is sent: the bar seeks on ACTION_UP at the touched x.
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
		assertTrue(Host.await(() -> !device.received("seek").isEmpty(), 3000));
		String sent = (String) device.received("seek").get(0);
		// Integer maths on the middle of the bar. For example, width 100 gives 50*245/100 = 122,
		// and width 101 gives 50*245/101 = 121.
		assertEquals(String.valueOf((bar.getWidth() / 2) * 245 / bar.getWidth()), sent);
		// The device then moves to at least that second, and the bar follows it.
		assertTrue(Host.await(() -> device.player().seconds() >= Integer.parseInt(sent)
				&& bar.getProgress() >= Integer.parseInt(sent), 4000));
	}

	@Test
	public void playsTheTrackShownAsNext() {
		Activity player = player();
		String next = text(player, R.id.playing_songalbum_next);
		player.findViewById(R.id.next).performClick();
		assertTrue(Host.await(() -> device.player().status().equals("play"), 5000));
		assertEquals(next, track(device.player().position()).get("title"));
		assertTrue(Host.await(() -> text(player, R.id.playing_songname).equals(next), 5000));
		// The play event carries the queue position in its value field, which is the same position
		// the device now plays.
		assertEquals(device.player().position(), ((Map<?, ?>) device.received("play").get(0)).get("value"));
	}

	/**
	 * A user's pause between taps: the player copies its state to the screen from a thread that looks every 100 ms,
	 * so a tap at once after a change could still meet the copy taken before it.
	 */
	private static void pause() {
		Host.run(300);
	}

	/**
	 * A full key press, down then up, dispatched to the activity.
	 */
	private static void key(Activity activity, int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void volumeBarKeysAndMute() {
		Activity player = player();
		SeekBar bar = player.findViewById(R.id.seekBar);
		// Down and up at 80% of the width. The exact volume depends on the bar's layout, so the
		// test only checks that it equals the bar's progress and is above 60.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.8f);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.8f);
		assertTrue(Host.await(() -> !device.received("volume").isEmpty(), 3000));
		int volume = (Integer) device.received("volume").get(0);
		assertEquals(bar.getProgress(), volume);
		assertTrue(volume > 60);
		assertTrue(Host.await(() -> device.player().volume() == volume, 3000));
		assertEquals(volume + "/100", text(player, R.id.volume_txt));

		// The device keeps its volume step as a string value in its alsa settings. The player
		// copies it into prefsVolumeStep, and the wait below makes sure that has happened before
		// any key is pressed.
		Object steps = device.settings().setting("audio_interface/alsa_controller", "volumesteps");
		int step = Integer.parseInt((String) ((Map<?, ?>) steps).get("value"));
		SharedPreferences prefs = player.getSharedPreferences("MyPrefsFile", 0);
		assertTrue(Host.await(() -> prefs.getInt("prefsVolumeStep", 1) == step, 3000));
		pause();
		key(player, KeyEvent.KEYCODE_VOLUME_DOWN);
		// a key sends again once the device's new state came back
		assertTrue(Host.await(() -> device.player().volume() == volume - step && bar.getProgress() == volume - step
				&& !((Player_activity_1_new) player).dontclick, 3000));
		pause();
		key(player, KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(Host.await(() -> device.player().volume() == volume && bar.getProgress() == volume, 3000));
		// One event from the bar and one for each key. For example, with volume 80 and step 5,
		// down gives 75 and up gives 80 again.
		assertEquals(3, device.received("volume").size());

		pause();
		player.findViewById(R.id.audio_mute).performClick();
		// Mute is checked in three places: on the device, on the icon, and in the activity's
		// mute_on field.
		assertTrue(Host.await(() -> device.player().muted() && background(player, R.id.audio_mute) == R.drawable.ic_audio_mute_on
				&& ((Player_activity_1_new) player).mute_on, 3000));
		pause();
		// Only a key down is sent. Volume up while muted unmutes the device and brings back the
		// earlier volume, not that volume plus a step.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(Host.await(() -> !device.player().muted() && bar.getProgress() == volume, 3000));
		assertEquals(R.drawable.ic_audio_mute, background(player, R.id.audio_mute));
	}

	@Test
	public void volumeKeysOfAPlayerOpenedWithoutWifiSendNothing() {
		Host.rememberRoom("Kitchen", device);
		// prefsCurrent 1 picks the first room, so the player can be built directly without the
		// start screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit().putString("prefsCurrent", "1").commit();
		RoomsTest.wifiOff();
		Activity player = Robolectric.buildActivity(Player_activity_1_new.class).setup().get();
		key(player, KeyEvent.KEYCODE_VOLUME_UP);
		key(player, KeyEvent.KEYCODE_VOLUME_DOWN);
		// Half a second for anything a key might send; the device must get no volume event.
		Host.run(500);
		assertTrue(device.received("volume").isEmpty());
	}

	@Test
	public void randomAndRepeat() {
		Activity player = player();
		player.findViewById(R.id.random).performClick();
		assertTrue(Host.await(() -> device.player().random() && background(player, R.id.random) == R.drawable.ic_random, 3000));
		// Each toggle shows its own toast, and the latest toast is checked after each one.
		assertEquals(player.getString(R.string.toast_random_on), ShadowToast.getTextOfLatestToast());
		pause();
		player.findViewById(R.id.repeat).performClick();
		assertTrue(Host.await(() -> device.player().repeat() && background(player, R.id.repeat) == R.drawable.ic_repeat, 3000));
		assertEquals(player.getString(R.string.toast_repeat_on), ShadowToast.getTextOfLatestToast());
		pause();
		player.findViewById(R.id.random).performClick();
		assertTrue(Host.await(() -> !device.player().random() && background(player, R.id.random) == R.drawable.ic_random_off, 3000));
		assertEquals(player.getString(R.string.toast_random_off), ShadowToast.getTextOfLatestToast());
		pause();
		player.findViewById(R.id.repeat).performClick();
		assertTrue(Host.await(() -> !device.player().repeat() && background(player, R.id.repeat) == R.drawable.ic_repeat_off, 3000));
		assertEquals(player.getString(R.string.toast_repeat_off), ShadowToast.getTextOfLatestToast());
		// Two of each, so every click sent exactly one event.
		assertEquals(2, device.received("setRandom").size());
		assertEquals(2, device.received("setRepeat").size());
	}

	/**
	 * Same address with the last dotted part moved up by 100 and wrapped at 256. For example, 20
	 * becomes 120 and 200 becomes 44. It never equals the input, because 100 is not a multiple of
	 * 256.
	 */
	static String otherHost(String host) {
		int dot = host.lastIndexOf('.');
		return host.substring(0, dot + 1) + (Integer.parseInt(host.substring(dot + 1)) + 100) % 256;
	}

	/** A home of two rooms as the room setup leaves it; the start shows the rooms and the first one is picked. */
	static Activity startInTwoRooms(StandInDevice first, StandInDevice second) {
		return startInTwoRooms(first, second.uuid(), second.host());
	}

	private static Activity startInTwoRooms(StandInDevice first, String secondUuid, String secondHost) {
		// The first room goes in through Host. The second is written straight into the preferences
		// under suffix 2: DONE, its uuid, its address, and a name with the address in brackets.
		Host.rememberRoom("Kitchen", first);
		SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit();
		// With prefsStatus 2 and both one_time flags set, the launch is expected to land on the
		// rooms screen, and this is asserted below.
		prefs.putString("prefsStatus", "2");
		prefs.putString("prefsRoom2", "DONE");
		prefs.putString("prefsMAC2", secondUuid);
		prefs.putString("prefsIp2", secondHost);
		prefs.putString("prefsname2", "Bedroom( " + secondHost + " )");
		prefs.putString("prefsConfigFirstInstructionOneTime", "one_time");
		prefs.putString("prefsConfigSecondInstructionOneTime", "one_time");
		prefs.commit();
		Activity rooms = Host.next(Host.launch());
		assertTrue(rooms instanceof Config_2_activity_general);
		// Picking the first room opens the start screen, which is answered with the first device.
		rooms.findViewById(R.id.room1_b).performClick();
		return shown(Host.answerStart(rooms, first));
	}

	/** Picks the other room in the player's action bar; returns the player the switch opens. */
	static Activity switchRoom(Activity player, int room) {
		player.getActionBar().setSelectedNavigationItem(room);
		assertFalse(player.isFinishing()); // the room's device is asked off the UI thread, which goes on at once
		// Waits up to 8 s for the switch to start the next screen; after that, the old player is
		// finishing.
		assertTrue(Host.await(() -> shadowOf(player).peekNextStartedActivity() != null, 8000));
		assertTrue(player.isFinishing());
		return shown(Host.next(player));
	}

	@Test
	public void switchesRoomFromTheActionBar() {
		// A second device on the same port at another address, so both rooms can be reached at
		// once.
		StandInDevice other = StandInDevice.start(otherHost(device.host()), device.port());
		try {
			Activity player = startInTwoRooms(device, other);
			// One navigation item for each room.
			assertEquals(2, player.getActionBar().getNavigationItemCount());
			Activity next = switchRoom(player, 1);
			// prefsCurrent now points at the second room.
			assertEquals("2", next.getSharedPreferences("MyPrefsFile", 0).getString("prefsCurrent", null));
			assertEquals(1, next.getActionBar().getSelectedNavigationIndex());
			// The new player asked the second device for its state.
			assertFalse(other.received("getState").isEmpty());
			next.findViewById(R.id.play).performClick();
			assertTrue(Host.await(() -> other.player().status().equals("play"), 5000));
			// The play reaches only the second device; the first one stays stopped.
			assertEquals("stop", device.player().status());
		} finally {
			// Host is ended here before the second device stops. tearDown ends it again and stops
			// the first device.
			Host.end();
			other.stop();
		}
	}

	@Test
	public void aRoomWhoseAddressIsNoAddressIsNotOpened() {
		// The second room's address has a part above 255.
		Activity player = startInTwoRooms(device, "no-uuid", "300.1.2.3");
		player.getActionBar().setSelectedNavigationItem(1);
		// Picking that room shows the catch toast, and the selection falls back to the first room.
		assertTrue(Host.await(() -> player.getString(R.string.toast_msg_catch).equals(ShadowToast.getTextOfLatestToast())
				&& player.getActionBar().getSelectedNavigationIndex() == 0, 8000));
		// The player must still be open after another half second.
		Host.run(500);
		assertFalse(player.isFinishing());
	}

	@Test
	public void menuOpensHomeAndAlarms() {
		Activity player = player();
		// action_home goes to Config_1_activity_general until prefsStatus is set to 2 below, and
		// to Start_activity after that.
		shadowOf(player).clickMenuItem(R.id.action_home);
		assertEquals(Config_1_activity_general.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

		player.getSharedPreferences("MyPrefsFile", 0).edit().putString("prefsStatus", "2").commit();
		shadowOf(player).clickMenuItem(R.id.action_home);
		assertEquals(Start_activity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

		shadowOf(player).clickMenuItem(R.id.action_alarm);
		Intent alarm = shadowOf(player).getNextStartedActivity();
		assertEquals(Alarm_activity_ok.class.getName(), alarm.getComponent().getClassName());
		// The alarm screen gets the device's host as its ip extra.
		assertEquals(device.host(), alarm.getStringExtra("ip"));
	}

	/** Confirms the dialog that the menu item opens; the task it starts runs only as far as its event. */
	private void confirm(Activity player, int item, int message, String event) {
		// AsyncTasks are added to this queue instead of run. The test can then check that
		// confirming started exactly one task and that nothing was sent before it ran.
		ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		shadowOf(player).clickMenuItem(item);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(player.getString(message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(200);
		assertEquals(1, tasks.size());
		assertTrue(device.received(event).isEmpty());
		// Runs the queued task on the test thread.
		tasks.poll().run();
		// Polls for up to 5 s, because the event reaches the device on another thread. No assert
		// is made here; the callers check the device's last power action.
		long end = System.currentTimeMillis() + 5000;
		while (device.received(event).isEmpty() && System.currentTimeMillis() < end)
			SystemClock.sleep(20);
	}

	@Test
	public void restartAsksFirstThenSendsReboot() {
		confirm(player(), R.id.restart, R.string.really_restart, "reboot");
		assertEquals("reboot", device.settings().lastPowerAction());
	}

	@Test
	public void powerOffAsksFirstThenSendsShutdown() {
		confirm(player(), R.id.poweroff, R.string.really_poweroff, "shutdown");
		assertEquals("shutdown", device.settings().lastPowerAction());
	}

	@Test
	public void drawerRowsOpenTheirScreens() {
		Activity player = player();
		ListView drawer = player.findViewById(R.id.left_drawer);
		// Indexed by drawer row; null means the row starts no screen. Row 5 is skipped by the
		// loop.
		Class<?>[] screens = { null, Playlist_first_activity_1_new.class, Datbase_first_activity_1_new.class,
				Webradio_first_activity_1_new.class, Mediaserver_first_activity_1_new.class, null,
				Settings_first_activity_drawer.class, Plugin_installed_first_activity.class,
				Plugin_search_first_activity_drawer.class, QOBUZ_first_activity_1_new.class,
				TIDAL_first_activity_1_new.class };
		for (int row = 0; row < screens.length; row++) {
			if (row == 5)
				continue;
			// The view, position and id are all the row index.
			drawer.performItemClick(drawer.getChildAt(row), row, row);
			Intent intent = shadowOf(player).getNextStartedActivity();
			if (screens[row] == null) {
				assertNull(intent);
				continue;
			}
			assertEquals(screens[row].getName(), intent.getComponent().getClassName());
			assertEquals(device.host(), intent.getStringExtra("ip"));
			assertEquals(0, intent.getIntExtra("songid", -1));
			// The intent must resolve against the manifest, so each screen has to be declared
			// there.
			assertNotNull(player.getPackageManager().resolveActivity(intent, 0));
		}
		// Row 11 lies past the table and opens a store page through ACTION_VIEW.
		drawer.performItemClick(drawer.getChildAt(11), 11, 11);
		Intent donate = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, donate.getAction());
		assertEquals("market://details?id=com.galtatra.soundhome.donation", donate.getDataString());
	}

	@Test
	public void swipesOpenTheQueueOrAskToPowerOff() {
		Activity player = player();
		// Right to left opens the queue.
		swipe(player, 700, 100);
		Intent queue = shadowOf(player).getNextStartedActivity();
		assertEquals(Playlist_first_activity_1_new.class.getName(), queue.getComponent().getClassName());

		swipe(player, 100, 700); // the first touch after a swipe that opened a screen only ends that swipe
		swipe(player, 100, 700);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(player.getString(R.string.really_poweroff), shadowOf(dialog).getMessage().toString());
		// Saying no closes the dialog and sends no shutdown.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.run(200);
		assertFalse(dialog.isShowing());
		assertTrue(device.received("shutdown").isEmpty());
	}
}
