package com.galtatra.soundhome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import device.StandInDevice;
import host.Host;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** TIDAL (drawer row 10), Qobuz (row 9) and YouTube (row 5), each reached from the player's drawer. */
@RunWith(RobolectricTestRunner.class)
public class StreamingTest {

	private StandInDevice device;

	@Before
	public void startDevice() {
		device = StandInDevice.start();
	}

	@After
	public void stopDevice() {
		Host.end();
		device.stop();
	}

	@Test
	public void tidalBrowsesDownAndBackSearchesPlaysAndSetsTheVolume() {
		// Row 10 of the player's drawer opens the first library service's screen.
		Activity tidal = fromDrawer(player(), 10);
		assertTrue(shows(tidal, "My Albums"));

		click(tidal, "My Albums");
		assertTrue(shows(tidal, "Paper Kites"));
		click(tidal, "Paper Kites");
		assertTrue(shows(tidal, "Windy Hill"));
		// Browsing into an album sends browseLibrary with that album's uri.
		assertEquals("tidal://mymusic/albums/3001", last("browseLibrary").get("uri"));
		tidal.onBackPressed();
		// Waits for the album's track to leave the screen, so the parent check cannot pass on the
		// album listing still shown.
		assertTrue(Host.await(() -> !Host.screen(tidal).contains("Windy Hill"), 5000));
		assertTrue(shows(tidal, "Paper Kites"));
		// Back asks the device for the parent listing again, so the last browseLibrary carries the
		// parent uri.
		assertEquals("tidal://mymusic/albums", last("browseLibrary").get("uri"));

		volumeUp(tidal);

		search(tidal, "road");
		assertTrue(shows(tidal, "Open Road"));
		// The toast reports the number of search results: two matches give "Found 2 items".
		assertEquals("Found 2 items", ShadowToast.getTextOfLatestToast());
		assertEquals("road", last("search").get("value"));

		click(tidal, "Open Road");
		// Tapping a track opens the player and makes the device play that track's uri.
		assertEquals(Player_activity_1_new.class.getName(), nextStarted(tidal).getComponent().getClassName());
		assertEquals("tidal://track/3101-1", device.player().state().get("uri"));
		assertEquals("play", device.player().status());
		// The drawer on this streaming screen works too: its row 5 leads to the video grid.
		assertEquals(Youtube_album_activity_1_new_grid.class.getName(), rowTarget(tidal, 5));
	}

	@Test
	public void tidalSignsOutAndInAgain() {
		signOutAndIn(fromDrawer(player(), 10), "tidal", "tidalLogout", "My Albums");
	}

	@Test
	public void qobuzBrowsesDownAndBackSearchesPlaysAndSetsTheVolume() {
		Activity qobuz = fromDrawer(player(), 9);
		assertTrue(shows(qobuz, "My Music"));

		click(qobuz, "My Music");
		assertTrue(shows(qobuz, "My Albums"));
		click(qobuz, "My Albums");
		assertTrue(shows(qobuz, "Blue Garden"));
		qobuz.onBackPressed();
		assertTrue(shows(qobuz, "My Playlists"));
		// down again after a Back: Back must return to the listing it came from, not skip it
		click(qobuz, "My Playlists");
		assertTrue(shows(qobuz, "Quiet Evening"));
		qobuz.onBackPressed();
		assertTrue(Host.await(() -> !Host.screen(qobuz).contains("Quiet Evening"), 5000));
		assertTrue(shows(qobuz, "My Playlists"));
		// After the second Back the last browse request is for the service's root listing.
		assertEquals("qobuz://mymusic", last("browseLibrary").get("uri"));

		volumeUp(qobuz);

		search(qobuz, "rain");
		assertTrue(shows(qobuz, "Rain Barrel"));
		// A single match still reads "Found 1 items".
		assertEquals("Found 1 items", ShadowToast.getTextOfLatestToast());

		click(qobuz, "Rain Barrel");
		assertEquals(Player_activity_1_new.class.getName(), nextStarted(qobuz).getComponent().getClassName());
		assertEquals("qobuz://track/2001-2", device.player().state().get("uri"));
		assertEquals(Youtube_album_activity_1_new_grid.class.getName(), rowTarget(qobuz, 5));
	}

	@Test
	public void qobuzSignsOutAndInAgain() {
		signOutAndIn(fromDrawer(player(), 9), "qobuz", "qobuzLogout", "My Music");
	}

	@Test
	public void youtubeRowOpensTheGridToBrowseSearchQueueAndPlay() {
		Activity player = player();
		ListView drawer = player.findViewById(R.id.left_drawer);
		// The row view is built straight from the drawer's adapter to check its title and the
		// drawable its icon background was made from.
		View row = drawer.getAdapter().getView(5, null, drawer);
		assertEquals("YouTube", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(R.drawable.ic_youtube, shadowOf(row.findViewById(R.id.list_image).getBackground()).getCreatedFromResId());

		Activity youtube = fromDrawer(player, 5);
		assertTrue(shows(youtube, "Guitar Lesson 1"));
		// Opening the grid asks for the installed plugins exactly once and, with the plugin
		// enabled, toasts so.
		assertEquals(youtube.getString(R.string.you_plugin_enabled), ShadowToast.getTextOfLatestToast());
		assertEquals(1, device.received("getInstalledPlugins").size());

		tap(youtube, "Relaxing Music");
		assertTrue(shows(youtube, "Rain on Leaves"));
		// Tapping a playlist cell browses into it with a plain playlist uri.
		assertEquals("youtube/playlist/PL1", last("browseLibrary").get("uri"));
		youtube.onBackPressed();
		assertTrue(Host.await(() -> !Host.screen(youtube).contains("Rain on Leaves"), 5000));
		assertTrue(shows(youtube, "Guitar Lesson 1"));

		search(youtube, "harbour");
		// Search results replace the grid, so the first video must disappear before the result is
		// looked for.
		assertTrue(Host.await(() -> !Host.screen(youtube).contains("Guitar Lesson 1"), 5000));
		assertTrue(shows(youtube, "Live at the Harbour"));
		assertEquals("harbour", last("search").get("value"));

		// A short tap queues the video (the queue grows by one and an "add" toast shows); the long
		// press below plays it and opens the player instead.
		int queued = device.player().queue().size();
		tap(youtube, "Live at the Harbour");
		assertTrue(Host.await(() -> device.player().queue().size() == queued + 1, 5000));
		assertTrue(Host.await(() -> youtube.getString(R.string.add).equals(ShadowToast.getTextOfLatestToast()), 3000));

		cell(youtube, "Live at the Harbour").performLongClick();
		assertEquals(Player_activity_1_new.class.getName(), nextStarted(youtube).getComponent().getClassName());
		assertEquals("youtube/video/v2002", device.player().state().get("uri"));
		assertEquals("play", device.player().status());
	}

	@Test
	public void youtubeLeftBeforeItsVideosCameShowsThemWhenOpenedAgain() {
		Activity player = player();
		Activity back;
		// While this block holds the device's lock, the grid is opened, given 500 ms, and left
		// through drawer row 0; the later opening from that screen must still show the videos.
		synchronized (device) { // the device answers only once the user has left
			Activity youtube = fromDrawer(player, 5);
			Host.run(500);
			back = fromDrawer(youtube, 0);
		}
		assertTrue(shows(fromDrawer(back, 5), "Guitar Lesson 1"));
	}

	@Test
	public void youtubeInstallsAndEnablesAMissingPlugin() {
		Activity player = player();
		Activity youtube = fromDrawer(player, 5);
		assertTrue(shows(youtube, "Guitar Lesson 1"));
		// Removing the plugin from the menu and confirming closes the grid and uninstalls it on
		// the device.
		shadowOf(youtube).clickMenuItem(R.id.action_remove);
		yes();
		assertTrue(Host.await(youtube::isFinishing, 8000));
		assertFalse(device.plugins().installedNames().contains("youtube"));
		Host.back(player);

		Activity missing = fromDrawer(player, 5);
		// With the plugin gone, opening the grid asks whether to install it.
		assertEquals(missing.getString(R.string.no_youtube_plugin), asked());
		yes();
		assertTrue(Host.await(missing::isFinishing, 8000));
		// Confirming sends installPlugin for the missing plugin and closes this screen, after
		// which the device pushes pushInstallPlugin exactly once.
		assertEquals("youtube", last("installPlugin").get("name"));
		assertEquals(300, ((ProgressBar) missing.findViewById(R.id.progressBar_album)).getProgress());
		assertTrue(Host.await(() -> device.received("pushInstallPlugin").size() == 1, 3000));

		// The grid is started again after the install and, with the plugin not yet enabled, asks
		// to enable it and shows no videos until confirmed.
		Activity installed = Host.next(missing);
		assertEquals(Youtube_album_activity_1_new_grid.class, installed.getClass());
		assertEquals(installed.getString(R.string.no_plugin_enabled), asked());
		assertFalse(Host.screen(installed).contains("Guitar Lesson 1"));
		yes();
		assertTrue(shows(installed, "Guitar Lesson 1"));
		assertEquals("enable", last("pluginManager").get("action"));
		assertTrue(device.plugins().enabled("youtube"));

		// once installed and enabled, an opening looks for an update of the plugin
		Activity later = fromDrawer(player, 5);
		// A later opening only checks the available plugins for an update, and no dialog is left
		// showing.
		assertTrue(Host.await(() -> !device.received("getAvailablePlugins").isEmpty(), 5000));
		assertTrue(shows(later, "Guitar Lesson 1"));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void youtubeGridStillQueuesAfterThePlayerWasShown() {
		Activity youtube = fromDrawer(player(), 5);
		assertTrue(shows(youtube, "Guitar Lesson 1"));
		cell(youtube, "Live at the Harbour").performLongClick();
		// The long press opens the player; coming back to the grid and waiting 1 s must leave its
		// short tap still queuing.
		Host.next(screenAfter(youtube));
		Host.back(youtube);
		Host.run(1000);

		int queued = device.player().queue().size();
		tap(youtube, "Guitar Lesson 1");
		assertTrue(Host.await(() -> device.player().queue().size() == queued + 1, 5000));
	}

	// ---- steps ----

	/** The player, reached from the start with a set-up room. */
	private Activity player() {
		Host.wifiOn();
		Host.rememberRoom("Kitchen", device);
		// The start screen is answered by the device, and PlayerTest.shown yields the player
		// screen.
		Activity player = PlayerTest.shown(Host.answerStart(Host.launch(), device));
		// the player keeps the device's volume step for the other screens' volume keys
		assertTrue(Host.await(() -> player.getSharedPreferences("MyPrefsFile", 0).contains("prefsVolumeStep"), 5000));
		return player;
	}

	/** Taps a row of the screen's drawer and starts the screen it asks for. */
	private static Activity fromDrawer(Activity screen, int row) {
		ListView drawer = screen.findViewById(R.id.left_drawer);
		// The row's view comes fresh from the adapter; the position and the id passed are both the
		// row index.
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
		Activity next = Host.next(screen);
		assertNotNull(next);
		return next;
	}

	/** The screen a row of the drawer asks for. */
	private static String rowTarget(Activity screen, int row) {
		ListView drawer = screen.findViewById(R.id.left_drawer);
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
		// Only the class name of the requested screen is returned; no activity is built for it.
		return nextStarted(screen).getComponent().getClassName();
	}

	private static boolean shows(Activity screen, String text) {
		// Polls the screen's text for up to 5 s.
		return Host.await(() -> Host.screen(screen).contains(text), 5000);
	}

	/** Taps the row with this title in the screen's list. */
	private static void click(Activity screen, String title) {
		ListView list = screen.findViewById(R.id.mainListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are JSONObjects; optString gives "" for an item without a title, so such rows
			// never match and the test fails when no row matches.
			if (title.equals(((org.json.JSONObject) list.getAdapter().getItem(i)).optString("title"))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		fail("no row " + title);
	}

	/** A cell of the YouTube grid by its title. */
	private static View cell(Activity screen, String title) {
		GridView grid = screen.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (title.equals(((org.json.JSONObject) grid.getAdapter().getItem(i)).optString("title")))
				return grid.getAdapter().getView(i, null, grid).findViewById(R.id.image);
		}
		throw new AssertionError("no cell " + title);
	}

	private static void tap(Activity screen, String title) {
		cell(screen, title).performClick();
	}

	/** The question of the dialog on top. */
	private static String asked() {
		// Waits up to 8 s for the newest alert dialog to be showing, then returns its message.
		assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.e_search)).setText(text);
		screen.findViewById(R.id.search).performClick();
	}

	/** Volume up on the phone's key: the device's volume rises by the step the player keeps (from the device's settings). */
	private void volumeUp(Activity screen) {
		int before = device.player().volume();
		// A step of 1 is used when the player has stored none.
		int step = screen.getSharedPreferences("MyPrefsFile", 0).getInt("prefsVolumeStep", 1);
		// Both key down and key up are dispatched, as a real key press sends them.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		// With volume 40 and a step of 5, the device must reach exactly 45 within 3 s.
		assertTrue(Host.await(() -> device.player().volume() == before + step, 3000));
	}

	private static Intent nextStarted(Activity screen) {
		// The wait's result is not checked, so if no screen is started within 5 s this returns
		// null.
		Host.await(() -> shadowOf(screen).peekNextStartedActivity() != null, 5000);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The argument of the last such event the device received. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> last(String event) {
		List<Object> all = device.received(event);
		assertFalse(event + " not sent", all.isEmpty());
		// The argument of the newest event is the last element of the device's record.
		return (Map<String, Object>) all.get(all.size() - 1);
	}

	private static void yes() {
		// Short runs before and after the click let the dialog appear and then the click's work
		// finish.
		Host.run(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100);
	}

	/**
	 * Logs the service out from the menu (the screen comes back not signed in), then signs in from the menu: the
	 * sign-in page opens on the address the app builds; the service's pages lead back to the device, which then
	 * holds the sign-in and pushes its sources, and the screen comes back with the service's listing.
	 */
	private void signOutAndIn(Activity screen, String service, String logout, String row) {
		assertTrue(shows(screen, row));
		shadowOf(screen).clickMenuItem(R.id.logout);
		yes();
		// Logging out restarts the screen; the device gets the logout call on the
		// streaming-services endpoint and is then signed out.
		Activity out = Host.next(screenAfter(screen));
		assertEquals("music_service/streaming_services", last("callMethod").get("endpoint"));
		assertEquals(logout, last("callMethod").get("method"));
		assertFalse(device.library().signedIn(service));
		// The restarted screen toasts that it is not signed in and no longer lists the service's
		// entry.
		assertTrue(Host.await(() -> out.getString(R.string.not_logged_message).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(Host.screen(out).contains(row));

		shadowOf(out).clickMenuItem(R.id.sign_in);
		yes();
		Dialog signIn = ShadowDialog.getLatestDialog();
		assertTrue(signIn.isShowing());
		WebView page = signIn.findViewById(R.id.webView);
		String ip = device.host();
		// The sign-in page address carries the device's own host twice: as the redirect target and
		// as the plugin page.
		assertEquals("http://oauth-performer.dfs.volumio.org/" + service + "?redirect_uri=http://" + ip
				+ "/api/v1/oauth?plugin=music_service/" + service + "&plugin_url=http://" + ip
				+ "/plugin/miscellanea-my_music&scope=r_usr&scope=w_usr&scope=w_sub", shadowOf(page).getLastLoadedUrl());
		// the service's sign-in page posts its form, then sends the browser back to the device
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://oauth-performer.dfs.volumio.org/" + service + "/login");
		String back = "http://" + ip + "/api/v1/oauth?plugin=music_service/" + service + "&code=1";
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back);
		assertEquals(back, shadowOf(page).getLastLoadedUrl());
		// The test plays the device's part here: it marks the service signed in and pushes the new
		// browse sources.
		device.library().signIn(service);
		device.broadcast("pushBrowseSources", device.library().browseSources());

		// The pushed sources restart the screen exactly once as the same class, after which the
		// sign-in dialog is closed and the listing is back.
		Activity in = Host.next(screenAfter(out));
		assertEquals(out.getClass(), in.getClass());
		Host.run(300);
		assertNull("the screen comes back once", shadowOf(out).getNextStartedActivity());
		assertFalse(signIn.isShowing());
		assertTrue(shows(in, row));
	}

	/** Waits until the screen asked for another one, and returns it. */
	private static Activity screenAfter(Activity screen) {
		// Fails the test if no screen is started within 5 s.
		assertTrue(Host.await(() -> shadowOf(screen).peekNextStartedActivity() != null, 5000));
		return screen;
	}
}
