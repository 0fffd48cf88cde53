/*
 * Drives the room screens under Robolectric and checks both what the user sees (toasts, dialogs,
 * started intents) and the SharedPreferences keys each screen leaves. Each test launches the app
 * through Host and reaches either the room choice grid (chooseRooms) or a two-room screen that
 * already has room 1 set up (twoRoomsWithRoomOne). The device is created in setUp and stopped in
 * tearDown, so every test gets a fresh one with Wi-Fi on. Tests share one preferences file, read
 * directly through prefs. The nested Gallery and Documents providers answer the content URIs that
 * the picture picker returns in the two picture tests.
 */
package com.galtatra.soundhome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import device.StandInDevice;
import host.Host;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The room screens as the start reaches them: room choice, setup by DNS-SD or by hand, connect, reset, picture. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

	/**
	 * Replaced in each setUp; tests announce it and compare its name, host and uuid against what
	 * the screens show and store.
	 */
	private StandInDevice device;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Mode 0 is Context.MODE_PRIVATE, the same file SettingsTest opens, so the keys asserted here
	 * are the ones the screens write.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("MyPrefsFile", 0);

	@Before
	public void setUp() {
		device = StandInDevice.start();
		Host.wifiOn();
		// Stores R.string.ver under prefsPopup before any launch; every test in this class starts
		// from this value.
		prefs.edit().putString("prefsPopup", app.getString(R.string.ver)).commit();
	}

	@After
	public void tearDown() {
		// Runs in the reverse order of setUp: Host is ended before the device it talks to is
		// stopped.
		Host.end();
		device.stop();
	}

	/** Start -> Next -> the room choice, where the user picks the cell at {@code pos}; returns what it opens. */
	private Activity chooseRooms(int pos) {
		// Passes through the start screen's Next menu item. The assertion fails at once if that
		// item is missing, rather than failing later on an unopened screen.
		Activity start = Host.launch();
		assertTrue(shadowOf(start).clickMenuItem(R.id.action_next));
		Activity choice = Host.next(start);
		GridView grid = choice.findViewById(R.id.gridView1);
		// Position 1 is the second cell. The first test shows that this cell opens
		// Config_2_activity_general and stores prefsStatus "2".
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		return Host.next(choice);
	}

	/**
	 * Marks both one-time instructions as seen. Without this, the room screen opens
	 * Config_first_instruction on top, as roomInstructionsShowOnceAndClose shows.
	 */
	private void instructionsSeen() {
		prefs.edit().putString("prefsConfigFirstInstructionOneTime", "one_time")
				.putString("prefsConfigSecondInstructionOneTime", "one_time").commit();
	}

	/** Room 1 set up for the stand-in device on a two-room home; the start then opens the two-room screen. */
	private Activity twoRoomsWithRoomOne() {
		Host.rememberRoom("Kitchen", device);
		// room1_remove false makes the start open the room list instead of connecting by itself.
		// prefsStatus "2" picks the two-room layout.
		prefs.edit().putString("prefsStatus", "2").putBoolean("room1_remove", false).commit();
		instructionsSeen();
		return Host.next(Host.launch());
	}

	private void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The button click is handled through the main looper, so idling it lets the dialog
		// listener run before the caller asserts on preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Marks the Wi-Fi network disconnected and clears the active network, so any connectivity
	 * check sees none. It is static and package-visible so other tests can reuse it.
	 */
	static void wifiOff() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// A null active network is needed as well as the disconnected Wi-Fi entry; code that asks
		// only for the active network would otherwise still see one.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void choosingTwoRoomsOpensTheirScreenAndStoresTheStatus() {
		instructionsSeen();
		Activity rooms = chooseRooms(1);
		assertEquals(Config_2_activity_general.class, rooms.getClass());
		assertEquals("2", prefs.getString("prefsStatus", null));
		assertTrue(Host.screen(rooms).contains("Room 2"));
	}

	@Test
	public void emptyTileFindsTheDeviceAndStoresTheNamedRoom() {
		instructionsSeen();
		Activity rooms = chooseRooms(1);
		rooms.findViewById(R.id.room2_b).performClick();
		// The empty tile starts a search; announcing the device within 5000 ms is what lets the
		// naming dialog appear.
		assertTrue(Host.announce(device, 5000));
		assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 6000));
		AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Host.screen(rooms).contains(device.name() + " (" + device.host() + ")"));

		// An empty name is refused with toast_msg_name, and the dialog stays open for another try.
		naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(app.getString(R.string.toast_msg_name), ShadowToast.getTextOfLatestToast());
		assertTrue(naming.isShowing());

		((EditText) naming.findViewById(R.id.edit_name)).setText("Kitchen");
		naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// "DONE" marks a room found by discovery, as opposed to "MAN" for one entered by hand. The
		// MAC key holds the device uuid, not a hardware address.
		assertEquals("DONE", prefs.getString("prefsRoom2", null));
		assertEquals(device.uuid(), prefs.getString("prefsMAC2", null));
		assertEquals(device.host(), prefs.getString("prefsIp2", null));

		// Two hops reopen the room list. Its tile then shows the stored name in the form "Kitchen(
		// host )".
		Activity again = Host.next(Host.next(rooms));
		assertEquals(Config_2_activity_general.class, again.getClass());
		assertTrue(Host.screen(again).contains("Kitchen( " + device.host() + " )"));
	}

	@Test
	public void emptyTileWithoutWifiOnlySaysSo() {
		instructionsSeen();
		Activity rooms = chooseRooms(1);
		wifiOff();
		rooms.findViewById(R.id.room2_b).performClick();
		assertEquals(app.getString(R.string.no_conn_msg), ShadowToast.getTextOfLatestToast());
		Host.run(5000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void roomByHandChecksNameAndAddressAndThenConnects() {
		instructionsSeen();
		Activity rooms = chooseRooms(1);
		rooms.findViewById(R.id.room2_b).performLongClick();
		Activity manual = Host.next(rooms);
		assertEquals(Config_room1_manuale.class, manual.getClass());

		type(manual, R.id.edit_ip, device.host());
		shadowOf(manual).clickMenuItem(R.id.action_next);
		// Only the address is filled in, so the name check fires first, with the same toast as the
		// naming dialog.
		assertEquals(app.getString(R.string.toast_msg_name), ShadowToast.getTextOfLatestToast());
		type(manual, R.id.edit_name, "Bath");
		// An octet above 255 is caught before anything is stored: toast_msg_catch is shown and
		// prefsRoom2 stays null.
		type(manual, R.id.edit_ip, "300.1.2.3");
		shadowOf(manual).clickMenuItem(R.id.action_next);
		assertEquals(app.getString(R.string.toast_msg_catch), ShadowToast.getTextOfLatestToast());
		assertNull(prefs.getString("prefsRoom2", null));

		type(manual, R.id.edit_ip, device.host());
		shadowOf(manual).clickMenuItem(R.id.action_next);
		assertNull(prefs.getString("prefsRoom2", null)); // the device is asked off the UI thread, which goes on at once
		// Waits up to 8000 ms for the background request to finish and write "MAN".
		assertTrue(Host.await(() -> "MAN".equals(prefs.getString("prefsRoom2", null)), 8000));
		// The stored display name joins the typed name and address as "Bath( host )".
		assertEquals("Bath( " + device.host() + " )", prefs.getString("prefsname2", null));

		Activity again = Host.next(Host.next(manual));
		again.findViewById(R.id.room2_b).performClick();
		assertTrue(Host.await(() -> shadowOf(again).peekNextStartedActivity() != null, 8000));
		Intent player = shadowOf(again).getNextStartedActivity();
		assertEquals(Player_activity_1_new.class.getName(), player.getComponent().getClassName());
		assertEquals(device.host(), player.getStringExtra("ip"));
		// new_pb carries the room number of the tile that opened the player: 2 here, 1 for room 1.
		assertEquals(2, player.getIntExtra("new_pb", 0));
	}

	@Test
	public void setUpTileFindsItsDeviceAndOpensThePlayer() {
		Activity rooms = twoRoomsWithRoomOne();
		assertEquals(Config_2_activity_general.class, rooms.getClass());
		rooms.findViewById(R.id.room1_b).performClick();
		assertTrue(Host.announce(device, 5000));
		assertTrue(Host.await(() -> shadowOf(rooms).peekNextStartedActivity() != null, 8000));
		Intent player = shadowOf(rooms).getNextStartedActivity();
		assertEquals(Player_activity_1_new.class.getName(), player.getComponent().getClassName());
		assertEquals(device.host(), player.getStringExtra("ip"));
		assertEquals(1, player.getIntExtra("new_pb", 0));
		// prefsCurrent records which room the player was opened for, as a string.
		assertEquals("1", prefs.getString("prefsCurrent", null));
	}

	@Test
	public void emptyTileAfterTheSetUpOneDoesNotTakeItsDevice() {
		Activity rooms = twoRoomsWithRoomOne();
		rooms.findViewById(R.id.room1_b).performClick();
		assertTrue(Host.announce(device, 5000));
		assertTrue(Host.await(() -> shadowOf(rooms).peekNextStartedActivity() != null, 8000));
		// The player that room 1 opened is finished and the list brought back, so the device is
		// already taken when room 2 is tapped.
		Host.next(rooms).finish();
		Host.back(rooms);

		// Captures the dialog currently on top so the wait below triggers only on a new dialog,
		// not on one left from earlier.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		rooms.findViewById(R.id.room2_b).performClick();
		assertTrue(Host.announce(device, 5000));
		assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 6000));
		// The same device seen again for another tile yields the config_room_string_man dialog,
		// and no MAC is stored for room 2.
		assertEquals(app.getString(R.string.config_room_string_man),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(prefs.getString("prefsMAC2", null));
	}

	@Test
	public void pictureIsScaledToItsTileAndResetClearsTheRoom() throws Exception {
		Activity rooms = twoRoomsWithRoomOne();
		View tile = rooms.findViewById(R.id.room1_b);
		// A long click on a set-up tile opens the picker with ACTION_PICK for a result.
		tile.performLongClick();
		Intent pick = shadowOf(rooms).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// Gallery.picture is static and must be set before the provider serves the URI. The 800 by
		// 600 source differs from the tile size, so scaling shows in the stored file's dimensions.
		Gallery.picture = new File(app.getCacheDir(), "garden.png");
		try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.buildContentProvider(Gallery.class).create("media");
		shadowOf(rooms).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Bitmap stored = BitmapFactory.decodeFile(prefs.getString("prefsimg1", null));
		// The stored file has exactly the tile's width and height, whatever the picture's own
		// size.
		assertEquals(tile.getWidth(), stored.getWidth());
		assertEquals(tile.getHeight(), stored.getHeight());

		Activity again = Host.next(Host.next(rooms));
		assertTrue(again.findViewById(R.id.room1_b).getBackground() instanceof BitmapDrawable);

		again.findViewById(R.id.reset1).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Reset clears all five per-room keys, including the picture path, and then returns to
		// Start_activity.
		for (String key : new String[] {"prefsRoom1", "prefsMAC1", "prefsIp1", "prefsname1", "prefsimg1"})
			assertNull(key, prefs.getString(key, null));
		assertEquals(Start_activity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		assertTrue(shadowOf(again).clickMenuItem(R.id.action_settings));
		assertEquals(Settings_all_on_rooms.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pictureWithoutAFilePathIsRefused() {
		Activity rooms = twoRoomsWithRoomOne();
		rooms.findViewById(R.id.room1_b).performLongClick();
		Intent pick = shadowOf(rooms).getNextStartedActivityForResult().intent;
		// Documents answers only a display name. With no file path the picture is refused with
		// android_not_supported, and prefsimg1 stays null.
		Robolectric.buildContentProvider(Documents.class).create("documents");
		shadowOf(rooms).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://documents/image/1")));
		assertEquals(app.getString(R.string.android_not_supported), ShadowToast.getTextOfLatestToast());
		assertNull(prefs.getString("prefsimg1", null));
	}

	@Test
	public void roomInstructionsShowOnceAndClose() {
		// instructionsSeen is not called here, so the two instruction screens open in turn over
		// the room list.
		Activity rooms = chooseRooms(1);
		Activity first = Host.next(rooms);
		assertTrue(Host.screen(first).contains(app.getString(R.string.automatic_instruction)));
		first.findViewById(R.id.OK).performClick();
		Activity second = Host.next(first);
		assertTrue(Host.screen(second).contains(app.getString(R.string.room_picture_instruction)));
		second.findViewById(R.id.OK).performClick();
		assertTrue(first.isFinishing() && second.isFinishing());

		Activity nextStart = Host.next(Host.launch());
		assertEquals(Config_2_activity_general.class, nextStart.getClass());
		// On a second launch nothing is started on top, because the first visit stored the
		// one-time flags.
		assertNull(shadowOf(nextStart).getNextStartedActivity());
	}

	@Test
	public void playerAndQueueInstructionsShowOnceAndClose() {
		Host.rememberRoom("Kitchen", device);
		// Removing both keys makes the swipe and volume instruction screens appear again on this
		// launch.
		prefs.edit().remove("prefsSwipeInstructionOneTime").remove("prefsVolumeInstructionOneTime").commit();
		Activity player = Host.answerStart(Host.launch(), device);
		Activity swipe = Host.next(player);
		assertTrue(Host.screen(swipe).contains(app.getString(R.string.swipe_instruction)));
		swipe.findViewById(R.id.OK).performClick();
		Activity volume = Host.next(swipe);
		assertTrue(Host.screen(volume).contains(app.getString(R.string.volume_instruction)));
		volume.findViewById(R.id.OK).performClick();
		assertTrue(swipe.isFinishing() && volume.isFinishing());
		Host.back(player);
		assertNull(shadowOf(player).getNextStartedActivity());

		ListView drawer = player.findViewById(R.id.left_drawer);
		// Drawer row 1 opens the queue, which shows its own one-time instruction screen.
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		Activity queue = Host.next(player);
		Activity howTo = Host.next(queue);
		assertTrue(Host.screen(howTo).contains(app.getString(R.string.playlist_instruction)));
		howTo.findViewById(R.id.OK).performClick();
		assertTrue(howTo.isFinishing());
		Host.back(queue);
		assertNull(shadowOf(queue).getNextStartedActivity());
	}

	/** The phone's media store as the picker hands a picture over: its file path and its content. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static and shared with Documents, which inherits openFile and getType. Each picture test
		 * sets it before the provider is queried.
		 */
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The DATA column holds the absolute file path; a row with this column is what the
			// screen accepts.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {picture.getAbsolutePath()});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The picker only reads from the provider; writes change nothing and report no rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A document provider as the picker may hand a picture over: its name only, no file path. */
	public static class Documents extends Gallery {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Offers only DISPLAY_NAME, the column a document provider gives, so the lookup finds
			// no DATA path.
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
			cursor.addRow(new Object[] {"garden.png"});
			return cursor;
		}
	}
}
