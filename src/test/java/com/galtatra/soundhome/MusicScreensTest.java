/*
 * Drives the app's music screens under Robolectric against a StandInDevice that is started before
 * each test and stopped after Host.end. Each test starts at the player and picks a drawer row: 1
 * is the queue, 2 the library, 3 web radio and 4 the media servers. It then taps rows, presses row
 * buttons, searches and uses menus. It checks both the rows the screen's list shows and what the
 * device reports about its queue, player and library. Actions that send requests run inside
 * user(), which holds the device's monitor, and each screen the app starts is picked up with
 * opened().
 */
package com.galtatra.soundhome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import device.StandInDevice;
import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The music library, the play queue, web radio and media servers, each reached from the player's drawer. */
@RunWith(RobolectricTestRunner.class)
public class MusicScreensTest {

	/**
	 * The library home's rows in order. Several tests wait for exactly this list before they go
	 * on, so adding or reordering a source breaks them.
	 */
	private static final List<String> SOURCES = Arrays.asList("Music Library", "Playlists", "Artists", "Albums", "Last 100");

	private StandInDevice device;

	@Before
	public void startDevice() {
		// A fresh device for each test, so playlists, favourites and queue changes made by one
		// test never reach the next.
		device = StandInDevice.start();
	}

	@After
	public void stopDevice() {
		// The finally block lets device.stop run even when Host.end throws, so the next test's
		// device does not meet a leftover one.
		try {
			Host.end();
		} finally {
			device.stop();
		}
	}

	@Test
	public void libraryBrowsesFoldersDownAndUpAddsAFolderAndPlaysATrack() {
		// Drawer row 2 is the music library.
		Activity library = drawer(player(), 2);
		awaitRows(library, SOURCES);
		browse(library, "Music Library", "INTERNAL", "Anna Berg");
		awaitRows(library, Arrays.asList("Northern Lights", "Small Hours"));

		// Adding the "Small Hours" folder appends its two tracks, Midnight Tram and Lanterns,
		// after the four tracks the queue holds at the start.
		press(library, "Small Hours", R.id.add_playlist_button);
		assertTrue(Host.await(() -> queueTitles().equals(Arrays.asList("Aurora", "Cold Harbour", "Snowfall", "Lighthouse",
				"Midnight Tram", "Lanterns")), 5000));

		browse(library, "Northern Lights");
		awaitRows(library, Arrays.asList("Aurora", "Cold Harbour", "Snowfall"));
		// Each back goes up one level: album tracks, then the artist's albums, then the
		// INTERNAL/NAS/USB folders, then the sources. Each list is the rows expected after one
		// back, in that order.
		for (List<String> up : Arrays.asList(Arrays.asList("Northern Lights", "Small Hours"), Arrays.asList("Anna Berg"),
				Arrays.asList("INTERNAL", "NAS", "USB"), SOURCES)) {
			back(library);
			awaitRows(library, up);
		}

		browse(library, "Music Library", "INTERNAL", "Anna Berg", "Northern Lights");
		awaitRows(library, Arrays.asList("Aurora", "Cold Harbour", "Snowfall"));
		// Playing goes through an AsyncTask whose answer is heard in onPostExecute, so the tap
		// needs answeredAfterListening and not just user().
		answeredAfterListening(() -> tap(library, "Cold Harbour"));
		assertPlaying(opened(library), "Cold Harbour");
	}

	@Test
	public void backOnTheLibraryHomeLeavesTheLibrary() {
		Activity library = drawer(player(), 2);
		awaitRows(library, SOURCES);
		back(library);
		// On the top level, back finishes the activity instead of browsing further up.
		assertTrue(library.isFinishing());
	}

	@Test
	public void backOnTheWebRadioHomeLeavesWebRadio() {
		Activity radio = drawer(player(), 3);
		awaitRows(radio, Arrays.asList("Favourite Radios", "My Web Radios", "Selection", "Popular", "By Country"));
		back(radio);
		assertTrue(radio.isFinishing());
	}

	@Test
	public void albumsAreFilteredAndAnAlbumShowsItsTracksAndInfo() {
		Activity albums = source("Albums");
		// The grid fills only after the device answers, so the album names are awaited rather than
		// read at once.
		assertTrue(Host.await(() -> cells(albums).equals(Arrays.asList("Northern Lights", "Small Hours", "Harbour Songs",
				"Piano Sketches")), 5000));
		// The search is case-insensitive: "HOURS" matches "Small Hours". The toast counts the
		// matching albums.
		search(albums, "HOURS");
		assertEquals(Arrays.asList("Small Hours"), cells(albums));
		assertEquals("Found 1 Albums", ShadowToast.getTextOfLatestToast());

		// The click goes to the cell's image view, which opens the album screen.
		cell(albums, "Small Hours").findViewById(R.id.image).performClick();
		Activity album = opened(albums);
		awaitRows(album, Arrays.asList("Midnight Tram", "Lanterns"));
		assertEquals("Small Hours", text(album, R.id.albumname));
		assertEquals("Anna Berg", text(album, R.id.artistname));
		// The track info holds year, total length, genre and format. 6:37 is the two tracks'
		// durations summed to 397 seconds: 397 / 60 = 6 and 397 % 60 = 37.
		assertEquals("2018 - 6:37 - Jazz - flac", text(album, R.id.trackinfo));

		// On these rows delete_button adds the track to the queue, as the awaited queue shows.
		press(album, "Lanterns", R.id.delete_button);
		assertTrue(Host.await(() -> queueTitles().contains("Lanterns"), 5000));
		tap(album, "Midnight Tram");
		assertPlaying(opened(album), "Midnight Tram");
	}

	@Test
	public void artistsAreFilteredAndAnArtistShowsItsTracks() {
		Activity artists = source("Artists");
		assertTrue(Host.await(() -> cells(artists).equals(Arrays.asList("Anna Berg", "The Paper Boats", "Marco Ferri")), 5000));
		search(artists, "boats");
		assertEquals(Arrays.asList("The Paper Boats"), cells(artists));
		assertEquals("Found 1 Artists", ShadowToast.getTextOfLatestToast());

		cell(artists, "The Paper Boats").findViewById(R.id.image).performClick();
		Activity artist = opened(artists);
		awaitRows(artist, Arrays.asList("Low Tide", "Rope and Sail", "Lighthouse"));
		assertEquals("The Paper Boats", text(artist, R.id.albumname));

		int sockets = device.clients();
		press(artist, "Low Tide", R.id.delete_button);
		assertTrue(Host.await(() -> queueTitles().contains("Low Tide"), 5000));
		// the add goes out on a socket of its own, which is closed again once the queue came back
		assertTrue(Host.await(() -> device.clients() == sockets, 5000));
		tap(artist, "Rope and Sail");
		assertPlaying(opened(artist), "Rope and Sail");
	}

	@Test
	public void playlistsAreEnqueuedDeletedOpenedAndPlayed() {
		Activity library = drawer(player(), 2);
		awaitRows(library, SOURCES);
		browse(library, "Playlists");
		awaitRows(library, Arrays.asList("Morning", "Evening"));

		press(library, "Evening", R.id.add_playlist_button);
		// subList(4, ...) skips the four tracks the queue starts with, so only the two appended by
		// the press are compared.
		assertTrue(Host.await(() -> queueTitles().subList(4, queueTitles().size()).equals(Arrays.asList("Midnight Tram", "Lanterns")), 5000));

		// The long tap opens a confirmation dialog. confirm() presses its positive button, and the
		// device then deletes the playlist.
		longTap(library, "Evening");
		confirm();
		assertTrue(Host.await(() -> device.library().playlistNames().equals(Arrays.asList("Morning")), 5000));
		awaitRows(library, Arrays.asList("Morning"));

		tap(library, "Morning");
		Activity playlist = opened(library);
		awaitRows(playlist, Arrays.asList("Aurora", "Low Tide", "Sketch No. 1"));
		tap(playlist, "Low Tide");
		assertPlaying(opened(playlist), "Low Tide");
	}

	@Test
	public void lastHundredListsWhatWasPlayedAndPlaysAStation() {
		Activity last = source("Last 100");
		awaitRows(last, Arrays.asList("Rope and Sail", "Jazz Lounge", "Sketch No. 2"));
		tap(last, "Jazz Lounge");
		assertPlaying(opened(last), "Jazz Lounge");
		// A played station shows up in the player state under its stream uri.
		assertEquals("http://radio.example.org/jazz-lounge", device.player().state().get("uri"));
	}

	@Test
	public void queueMarksPlaysMovesRemovesSavesSearchesAndClears() {
		Activity queue = queue(player());
		awaitRows(queue, Arrays.asList("Aurora", "Cold Harbour", "Snowfall", "Lighthouse"));
		assertEquals(Arrays.asList("Aurora"), marked(queue));

		ListView list = list(queue);
		// The drag reads row positions from laid-out children, and row 2 is the target, so at
		// least three children must exist first.
		assertTrue(Host.await(() -> list.getChildCount() >= 3, 5000));
		drag(list, 0, 2);
		// Exactly one moveQueue request is expected, with from 0 and to 2.
		assertTrue(Host.await(() -> device.received("moveQueue").equals(Arrays.asList(Map.of("from", 0, "to", 2))), 5000));
		awaitRows(queue, Arrays.asList("Cold Harbour", "Snowfall", "Aurora", "Lighthouse"));
		// The mark follows the track and not the row: Aurora stays marked after moving from row 0
		// to row 2.
		assertEquals(Arrays.asList("Aurora"), marked(queue));

		tap(queue, "Cold Harbour");
		// Cold Harbour is now the first row, so tapping it plays queue position 0 and moves the
		// mark there.
		assertTrue(Host.await(() -> device.player().position() == 0 && marked(queue).equals(Arrays.asList("Cold Harbour")), 5000));

		press(queue, "Snowfall", R.id.delete_button);
		// Removing a row makes the queue screen start a new activity. The new one is picked up
		// below with opened().
		assertTrue(Host.await(() -> shadowOf(queue).peekNextStartedActivity() != null, 5000));
		assertEquals(Arrays.asList("Cold Harbour", "Aurora", "Lighthouse"), queueTitles());
		Activity shorter = opened(queue);
		awaitRows(shorter, Arrays.asList("Cold Harbour", "Aurora", "Lighthouse"));

		search(shorter, "HOUSE");
		assertEquals("Found 1 songs", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Lighthouse"), rows(shorter));
		tap(shorter, "Lighthouse");
		// Lighthouse is the only row after the search, but the device plays position 2. The tap is
		// mapped back to the track's place in the whole queue.
		assertTrue(Host.await(() -> device.player().position() == 2, 5000));

		menu(shorter, R.id.pl_from_queue);
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) name.findViewById(R.id.edit_new_pl)).setText("Kitchen mix");
		shadowOf(shorter).setCurrentFocus(shorter.getWindow().getDecorView().findFocus());
		answeredAfterListening(() -> name.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// The name was typed as "Kitchen mix" and is expected back with the space turned into an
		// underscore.
		assertTrue(Host.await(() -> "Playlist Kitchen_mix saved".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(device.library().playlistNames().contains("Kitchen_mix"));

		menu(shorter, R.id.clear_list);
		confirm();
		assertTrue(Host.await(() -> device.player().queue().isEmpty(), 5000));
		awaitRows(shorter, new ArrayList<>());
	}

	@Test
	public void aTapOnTheWholeQueueAfterASearchPlaysTheTappedTrack() {
		Activity queue = queue(player());
		awaitRows(queue, Arrays.asList("Aurora", "Cold Harbour", "Snowfall", "Lighthouse"));
		search(queue, "harbour");
		tap(queue, "Cold Harbour");
		// After the tap, the list shows all four tracks again, and position 1 is the whole queue's
		// index for Cold Harbour.
		assertTrue(Host.await(() -> device.player().position() == 1 && rows(queue).size() == 4, 5000));
		tap(queue, "Aurora");
		assertTrue(Host.await(() -> device.player().position() == 0, 5000));
	}

	@Test
	public void aSearchInTheQueueMarksNoOtherTrackAsTheCurrentOne() {
		Activity queue = queue(player());
		awaitRows(queue, Arrays.asList("Aurora", "Cold Harbour", "Snowfall", "Lighthouse"));
		assertEquals(Arrays.asList("Aurora"), marked(queue));
		search(queue, "cold");
		assertEquals(Arrays.asList("Cold Harbour"), rows(queue));
		// Aurora stays the current track, and the only row left after the search is not marked.
		assertEquals(new ArrayList<>(), marked(queue));
	}

	@Test
	public void webRadioBrowsesFavouritesOwnStationsSearchAndPlay() {
		Activity radio = drawer(player(), 3);
		List<String> root = Arrays.asList("Favourite Radios", "My Web Radios", "Selection", "Popular", "By Country");
		awaitRows(radio, root);
		// browse waits for each label to appear before tapping it, so it can go down several
		// levels in one call.
		browse(radio, "By Country", "Italy");
		awaitRows(radio, Arrays.asList("Radio Laguna"));
		back(radio);
		awaitRows(radio, Arrays.asList("Italy", "France"));
		back(radio);
		awaitRows(radio, root);

		browse(radio, "Selection");
		awaitRows(radio, Arrays.asList("Jazz Lounge", "Classic Hall"));
		longTap(radio, "Classic Hall");
		confirm();
		assertTrue(Host.await(() -> device.library().favouriteUris().equals(Arrays.asList(
				"http://radio.example.org/jazz-lounge", "http://radio.example.org/classic-hall")), 5000));
		back(radio);
		awaitRows(radio, root);
		browse(radio, "Favourite Radios");
		awaitRows(radio, Arrays.asList("Jazz Lounge", "Classic Hall"));
		longTap(radio, "Jazz Lounge");
		confirm();
		// Removing a favourite makes the screen start a new activity, just as removing a queue row
		// does.
		assertTrue(Host.await(() -> shadowOf(radio).peekNextStartedActivity() != null, 5000));
		assertEquals(Arrays.asList("http://radio.example.org/classic-hall"), device.library().favouriteUris());
		assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
		Activity again = opened(radio);
		awaitRows(again, root);

		menu(again, R.id.action_addwebradio);
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.edit_name)).setText("Harbour FM");
		((TextView) add.findViewById(R.id.edit_url)).setText("http://radio.example.org/harbour-fm");
		// Adding a station needs only the monitor, not the AsyncTask handling, before its toast is
		// awaited.
		user(() -> add.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		assertTrue(Host.await(() -> "Web radio added".equals(ShadowToast.getTextOfLatestToast()), 5000));
		browse(again, "My Web Radios");
		awaitRows(again, Arrays.asList("Town Radio", "Harbour FM"));
		press(again, "Harbour FM", R.id.delete_button);
		confirm();
		assertTrue(Host.await(() -> device.library().myWebRadioNames().equals(Arrays.asList("Town Radio")), 5000));
		Activity reopened = opened(again);
		awaitRows(reopened, root);

		search(reopened, "quai");
		// The rows are awaited because the search results arrive from the device after the tap.
		assertTrue(Host.await(() -> rows(reopened).equals(Arrays.asList("Radio Quai")), 5000));
		answeredAfterListening(() -> tap(reopened, "Radio Quai"));
		assertPlaying(opened(reopened), "Radio Quai");
	}

	@Test
	public void webRadioPlaysAnOwnStationWithQuotesInItsName() {
		Activity radio = drawer(player(), 3);
		awaitRows(radio, Arrays.asList("Favourite Radios", "My Web Radios", "Selection", "Popular", "By Country"));
		menu(radio, R.id.action_addwebradio);
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.edit_name)).setText("Radio \"Uno\"");
		((TextView) add.findViewById(R.id.edit_url)).setText("http://radio.example.org/uno");
		user(() -> add.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		assertTrue(Host.await(() -> "Web radio added".equals(ShadowToast.getTextOfLatestToast()), 5000));
		browse(radio, "My Web Radios");
		awaitRows(radio, Arrays.asList("Town Radio", "Radio \"Uno\""));
		// A name with double quotes has to survive the round trip to the device and back into the
		// player state.
		answeredAfterListening(() -> tap(radio, "Radio \"Uno\""));
		assertPlaying(opened(radio), "Radio \"Uno\"");
	}

	@Test
	public void mediaServersAreBrowsedDownAndBackAndATrackAddedAndPlayed() {
		// Drawer row 4 lists the media servers.
		Activity media = drawer(player(), 4);
		awaitRows(media, Arrays.asList("Home Media Server"));
		browse(media, "Home Media Server", "Music", "Evening Sessions");
		awaitRows(media, Arrays.asList("Blue Room", "Velvet"));
		back(media);
		awaitRows(media, Arrays.asList("Evening Sessions", "Garden Walk"));

		press(media, "Garden Walk", R.id.delete_button);
		assertTrue(Host.await(() -> queueTitles().contains("Garden Walk"), 5000));
		browse(media, "Evening Sessions");
		awaitRows(media, Arrays.asList("Blue Room", "Velvet"));
		answeredAfterListening(() -> tap(media, "Blue Room"));
		assertPlaying(opened(media), "Blue Room");
		// Garden Walk was added before, but the queue now holds only Blue Room, so playing a media
		// server track replaced the queue.
		assertEquals(Arrays.asList("Blue Room"), queueTitles());
	}

	// ---- the way there: the start, the player and its drawer ----

	private Activity player() {
		Host.wifiOn();
		Host.rememberRoom("Kitchen", device);
		// The start screen is answered with this device, and the test then requires the player to
		// be the screen that comes up.
		Activity player = Host.answerStart(Host.launch(), device);
		assertTrue(player instanceof Player_activity_1_new);
		return player;
	}

	private Activity drawer(Activity from, int row) {
		ListView drawer = from.findViewById(R.id.left_drawer);
		// The row's view is built from the drawer's adapter, and the row index is passed as both
		// position and id.
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
		return opened(from);
	}

	/** The screen of one of the library's sources, opened from the library home. */
	private Activity source(String name) {
		Activity library = drawer(player(), 2);
		awaitRows(library, SOURCES);
		tap(library, name);
		return opened(library);
	}

	/** The play queue, first passing its instruction screen as a first-time user does. */
	private Activity queue(Activity player) {
		// On its first opening the queue starts Playlist_instruction on top of itself. Pressing OK
		// finishes that screen, and Host.back returns to the queue.
		Activity queue = drawer(player, 1);
		Activity instruction = opened(queue);
		assertTrue(instruction instanceof Playlist_instruction);
		instruction.findViewById(R.id.OK).performClick();
		assertTrue(instruction.isFinishing());
		Host.back(queue);
		return queue;
	}

	/** The screen {@code from} asked for, started as Android does: it covers {@code from}. */
	private static Activity opened(Activity from) {
		// The app may start the next screen only after a device answer, so the started activity is
		// awaited before Host.next moves to it.
		assertTrue(Host.await(() -> shadowOf(from).peekNextStartedActivity() != null, 5000));
		return Host.next(from);
	}

	/**
	 * Does what the user does on a screen while the device holds back its answers. The screen sends a request and
	 * only then starts listening for the answer; a player on the network answers after that, but the stand-in on this
	 * machine can answer first while Robolectric's main thread (the test's own) is still in the app's code. The
	 * device's handlers run under its monitor, so holding it for the tap keeps the order a network gives.
	 */
	private void user(Runnable action) {
		synchronized (device) {
			action.run();
		}
	}

	/**
	 * A tap whose request the app sends from an AsyncTask and whose answer it listens for in onPostExecute: on a phone
	 * the main thread runs onPostExecute at once, under Robolectric only when the test runs the main looper, so the
	 * device waits until then.
	 */
	private void answeredAfterListening(Runnable tap) {
		// Runnable::run makes AsyncTask work run on the calling thread at once. Idling the main
		// looper then runs onPostExecute while the monitor is still held.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			user(() -> {
				tap.run();
				shadowOf(Looper.getMainLooper()).idle();
			});
		} finally {
			// Passing null in finally puts back the normal executor, even when the tap throws, so
			// later tests get ordinary AsyncTask handling.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	/** The player is open and the device plays the track (what the player shows is the player's own job). */
	private void assertPlaying(Activity player, String title) {
		assertTrue(String.valueOf(player), player instanceof Player_activity_1_new);
		// Both status "play" and the title are required, so a track that was merely queued does
		// not pass.
		assertTrue(Host.await(() -> "play".equals(device.player().status()) && title.equals(device.player().state().get("title")), 5000));
	}

	private List<String> queueTitles() {
		List<String> titles = new ArrayList<>();
		// String.valueOf turns a missing title into "null" instead of throwing.
		for (Map<String, Object> track : device.player().queue())
			titles.add(String.valueOf(track.get("title")));
		return titles;
	}

	// ---- what a screen shows and the user's taps on it ----

	private static ListView list(Activity screen) {
		return screen.findViewById(R.id.mainListView);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The labels of the list's rows (all of them, also those scrolled out of sight). */
	private static List<String> rows(Activity screen) {
		List<String> labels = new ArrayList<>();
		ListView list = list(screen);
		// Before the list has an adapter this gives an empty list, so waiting for no rows also
		// passes on a screen that has not been filled.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.label)).getText().toString());
		return labels;
	}

	private static void awaitRows(Activity screen, List<String> labels) {
		// On failure, Host.screen(screen) becomes the assertion message.
		assertTrue(Host.screen(screen), Host.await(() -> rows(screen).equals(labels), 5000));
	}

	private static int row(Activity screen, String label) {
		int row = rows(screen).indexOf(label);
		// The failure message shows the label next to the rows actually present.
		assertTrue(label + " in " + rows(screen), row >= 0);
		return row;
	}

	private static View rowView(Activity screen, String label) {
		ListView list = list(screen);
		return list.getAdapter().getView(row(screen, label), null, list);
	}

	private void tap(Activity screen, String label) {
		int row = row(screen, label);
		user(() -> list(screen).performItemClick(rowView(screen, label), row, row));
	}

	private void longTap(Activity screen, String label) {
		int row = row(screen, label);
		ListView list = list(screen);
		// The long-click listener is called directly with a freshly built row view, not through a
		// touch.
		user(() -> list.getOnItemLongClickListener().onItemLongClick(list, rowView(screen, label), row, row));
	}

	/** Presses a button of a row (its requests go out on a socket of their own, once that connects). */
	private static void press(Activity screen, String label, int button) {
		// This runs outside user(), so the device is not held back while the button's click
		// handler runs.
		rowView(screen, label).findViewById(button).performClick();
	}

	private void back(Activity screen) {
		user(screen::onBackPressed);
	}

	private void menu(Activity screen, int item) {
		user(() -> shadowOf(screen).clickMenuItem(item));
	}

	/** Taps the rows one after the other, each once the one before has been opened. */
	private void browse(Activity screen, String... labels) {
		for (String label : labels) {
			assertTrue(Host.screen(screen), Host.await(() -> rows(screen).contains(label), 5000));
			tap(screen, label);
		}
	}

	private void search(Activity screen, String text) {
		((TextView) screen.findViewById(R.id.e_search)).setText(text);
		user(() -> screen.findViewById(R.id.search).performClick());
	}

	private void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		user(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
	}

	/** The labels of the rows marked as the current track. */
	private static List<String> marked(Activity queue) {
		List<String> labels = new ArrayList<>();
		ListView list = list(queue);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row counts as marked only if its background is a ColorDrawable of exactly #28626c.
			// Any other or missing background leaves it out.
			if (row.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) row.getBackground()).getColor() == Color.parseColor("#28626c"))
				labels.add(((TextView) row.findViewById(R.id.label)).getText().toString());
		}
		return labels;
	}

	/** Drags a row by its left edge (where the queue starts a drag) onto another row. */
	private static void drag(AbsListView list, int from, int to) {
		// A tenth of the width keeps the touch at the left edge: a 480-pixel list gives x = 48.
		float x = list.getWidth() / 10f;
		float fromY = middle(list, from), toY = middle(list, to);
		touch(list, MotionEvent.ACTION_DOWN, x, fromY);
		// The middle move, halfway between the two rows' centres, gives the drag a step before it
		// reaches the target.
		touch(list, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2);
		touch(list, MotionEvent.ACTION_MOVE, x, toY);
		touch(list, MotionEvent.ACTION_UP, x, toY);
	}

	private static float middle(AbsListView list, int position) {
		// getChildAt counts only laid-out children, so the first visible position is subtracted to
		// turn a list position into a child index.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return (row.getTop() + row.getBottom()) / 2f;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0. The event is recycled once it
		// has been dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The album names of a grid's cells. */
	private static List<String> cells(Activity grid) {
		List<String> names = new ArrayList<>();
		GridView cells = grid.findViewById(R.id.gridView1);
		for (int i = 0; cells.getAdapter() != null && i < cells.getAdapter().getCount(); i++)
			names.add(((TextView) cells.getAdapter().getView(i, null, cells).findViewById(R.id.albumname)).getText().toString());
		return names;
	}

	private static View cell(Activity grid, String name) {
		GridView cells = grid.findViewById(R.id.gridView1);
		return cells.getAdapter().getView(cells(grid).indexOf(name), null, cells);
	}
}
