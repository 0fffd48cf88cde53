/*
 * Drives the plugin screens that the player's drawer opens, against a StandInDevice: the installed
 * list at drawer row 7, each plugin's settings dialog, and the catalogue of categories at drawer
 * row 8. Screens are reached as a user would reach them, through drawer() from the start screen.
 * listed() and category() then wait until a list has rows, because the device answers off the UI
 * thread. row() scrolls a row into sight before reading its child, because a ListView holds views
 * only for the rows it shows. Dialogs are found by the text in their views, and a toast counts if
 * it was shown at any time so far.
 */
package com.galtatra.soundhome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VerticalSeekBar;

import device.StandInDevice;
import host.Host;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	/**
	 * A fresh device for every test, remembered as the room Kitchen before any screen opens.
	 */
	private StandInDevice device;

	@Before
	public void setUp() {
		device = StandInDevice.start();
		Host.wifiOn();
		Host.rememberRoom("Kitchen", device);
	}

	@After
	public void tearDown() {
		Host.end();
		device.stop();
	}

	// ---- job 1: installed plugins ----

	@Test
	public void installedPluginsListAndFilterByName() {
		Activity screen = installed();
		ListView list = (ListView) screen.findViewById(R.id.mainListView);
		// Six plugins installed on the device. Each row shows the name, the category, the version
		// and Active or Inactive.
		assertEquals(6, list.getAdapter().getCount());
		String shown = Host.screen(screen);
		assertTrue(shown, shown.contains("Youtube Playback\n  music_service\n  ver.1.2.0 - Active"));
		assertTrue(shown, shown.contains("Spotify\n  music_service\n  ver.2.0.1 - Inactive"));

		screen.findViewById(R.id.search).performClick();
		assertEquals(screen.getString(R.string.ins_txt), ShadowToast.getTextOfLatestToast());

		EditText search = (EditText) screen.findViewById(R.id.e_search);
		// The search ignores case: SPOT finds Spotify.
		search.setText("SPOT");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Found 1 plugins", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Spotify", label(row(list, 0, R.id.label)));

		// The first back only clears the search and restores all six rows; the screen stays open.
		screen.onBackPressed();
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("", search.getText().toString());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void backLeavesTheInstalledPluginsScreen() {
		Activity screen = installed();
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void switchDisablesAndEnablesAPlugin() {
		Activity screen = installed();
		// Switching row 0 disables Youtube Playback, and the screen finishes so that it can start
		// again.
		row((ListView) screen.findViewById(R.id.mainListView), 0, R.id.I2Sswitch).performClick();
		assertTrue(Host.await(() -> toast("Plugin disabled: Youtube Playback"), 5000));
		assertFalse(device.plugins().enabled("youtube"));
		assertTrue(screen.isFinishing());

		screen = reopened(screen);
		assertTrue(Host.screen(screen).contains("ver.1.2.0 - Inactive"));
		row((ListView) screen.findViewById(R.id.mainListView), 0, R.id.I2Sswitch).performClick();
		assertTrue(Host.await(() -> toast("Plugin enabled: ok"), 5000));
		assertTrue(device.plugins().enabled("youtube"));
		assertTrue(Host.screen(reopened(screen)).contains("ver.1.2.0 - Active"));
	}

	@Test
	public void uninstallAsksFirstAndRemovesThePluginOnYes() {
		Activity screen = installed();
		ListView list = (ListView) screen.findViewById(R.id.mainListView);

		// Saying no to the question sends nothing to the device.
		row(list, 4, R.id.uninstall_button).performClick();
		AlertDialog ask = awaitDialog("Do you want to uninstall FritzCallMute?");
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.run(500);
		assertTrue(device.received("unInstallPlugin").isEmpty());

		row(list, 4, R.id.uninstall_button).performClick();
		awaitDialog("Do you want to uninstall FritzCallMute?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.await(() -> toast("Plugin uninstalled"), 5000));
		assertFalse(device.plugins().installedNames().contains("fritzcallmute"));
		Activity after = reopened(screen);
		// One row fewer after the screen reopens.
		assertEquals(5, ((ListView) after.findViewById(R.id.mainListView)).getAdapter().getCount());
		assertFalse(Host.screen(after).contains("FritzCallMute"));
	}

	@Test
	public void volumeKeysStepTheDeviceVolume() {
		Plugin_installed_first_activity screen = (Plugin_installed_first_activity) installed();
		// The device starts at volume 40, so up and then down go to 40+step and back to 40.
		int step = screen.getSharedPreferences("MyPrefsFile", 0).getInt("prefsVolumeStep", 1);
		key(screen, KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(Host.await(() -> device.player().volume() == 40 + step, 5000));
		// the next key waits for the device's answer
		assertTrue(Host.await(() -> !screen.dontclick, 5000));
		key(screen, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue(Host.await(() -> device.player().volume() == 40, 5000));
	}

	// ---- job 2: a plugin's settings ----

	@Test
	public void equaliserPresetThenCustomBandsAreSaved() {
		Activity screen = installed();
		row((ListView) screen.findViewById(R.id.mainListView), 5, R.id.settings_button).performClick();
		AlertDialog presets = awaitDialog("Default Equalizer");
		ListView choices = (ListView) presets.findViewById(R.id.list);
		assertEquals("Rock", choices.getAdapter().getItem(1));
		// Row 1 of the presets is Rock, which is saved as rock in the eqprofile setting.
		choices.performItemClick(null, 1, 1);
		assertTrue(Host.await(() -> toast("success - Volumio simple Equalizer"), 5000));
		assertEquals("rock", ((Map<?, ?>) device.plugins().setting("simple_equalizer", "eqprofile")).get("value"));

		// the switch turns the custom bands on and opens them
		row((ListView) screen.findViewById(R.id.mainListView), 5, R.id.settings_button).performClick();
		presets = awaitDialog("Default Equalizer");
		presets.findViewById(R.id.onoffswitch).performClick();
		AlertDialog bands = awaitDialog("Custom Equalizer");
		assertEquals(true, device.plugins().setting("simple_equalizer", "enablemyeq"));
		VerticalSeekBar first = (VerticalSeekBar) bands.findViewById(R.id.ch1);
		// Bands run from 0 to 24, which maps -12..+12 with an offset of 12. A band value of 7
		// therefore shows progress 19.
		assertEquals(24, first.getMax());
		assertEquals(7 + 12, first.getProgress());
		// value11_text shows the eleventh band, which is -2 in the coef list below.
		assertEquals("-2", ((TextView) bands.findViewById(R.id.value11_text)).getText().toString());

		drag(first, 0f); // to the top: +12
		drag((VerticalSeekBar) bands.findViewById(R.id.ch15), first.getHeight()); // to the bottom: -12
		bands.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait counts every callMethod of this test, not only the save's.
		assertTrue(Host.await(() -> device.received("callMethod").size() == 3, 5000));
		// Only the first and last bands differ from the device's values: 12 and -12.
		assertEquals(Arrays.asList("12", "3", "1", "2", "4", "5", "7", "7", "4", "2", "-2", "1", "2", "4", "-12"),
				device.plugins().setting("simple_equalizer", "coef"));
	}

	@Test
	public void settingsPagesTheAppHandlesAndTheOthers() {
		Activity screen = installed();
		ListView list = (ListView) screen.findViewById(R.id.mainListView);

		signIn(list, "anna", "");
		awaitDialog("error - Missing password"); // the device's error is shown, nothing is saved
		assertEquals("", device.plugins().setting("spop", "username"));
		signIn(list, "anna", "secret");
		assertTrue(Host.await(() -> toast("success - Settings saved"), 5000));
		assertEquals("anna", device.plugins().setting("spop", "username"));

		row(list, 3, R.id.settings_button).performClick();
		AlertDialog info = awaitDialog("System Information");
		// The System Information page is loaded into the WebView as HTML, and its row for the
		// plugin count reads 6.
		String page = shadowOf((WebView) info.findViewById(R.id.mywebview)).getLastLoadData().data;
		assertTrue(page, page.contains("<td>Plugins</td><td>6</td>"));

		row(list, 4, R.id.settings_button).performClick();
		AlertDialog fritz = awaitDialog("FritzCallMute Configuration");
		((EditText) fritz.findViewById(R.id.ip)).setText("10.0.0.1");
		((EditText) fritz.findViewById(R.id.port)).setText("1012");
		((EditText) fritz.findViewById(R.id.waittime)).setText("5");
		fritz.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.await(() -> toast("success - FritzCallMute Configuration - Settings saved"), 5000));
		assertEquals("10.0.0.1", device.plugins().setting("fritzcallmute", "ip"));

		// Neither row opens a page: row 2 shows the disabled toast and row 0 the not-supported
		// one.
		row(list, 2, R.id.settings_button).performClick();
		assertTrue(Host.await(() -> toast(screen.getString(R.string.toast_plugin_disabled)), 5000));
		row(list, 0, R.id.settings_button).performClick();
		assertTrue(Host.await(() -> toast(screen.getString(R.string.toast_plugin_not_supported)), 5000));
	}

	/**
	 * Opens the Spotify settings from row 1, fills in the user and password and confirms. The
	 * callers check the toast or the error dialog that follows.
	 */
	private void signIn(ListView list, String user, String password) {
		row(list, 1, R.id.settings_button).performClick();
		AlertDialog spotify = awaitDialog("Spotify Configuration");
		((EditText) spotify.findViewById(R.id.editTextUserNameToLogin)).setText(user);
		((EditText) spotify.findViewById(R.id.editTextPasswordToLogin)).setText(password);
		spotify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// ---- job 3: the plugin catalogue ----

	@Test
	public void catalogueInstallsAPluginAndEnablesIt() {
		Activity catalogue = catalogue();
		ListView categories = (ListView) catalogue.findViewById(R.id.mainListView);
		// Four rows of categories.
		assertEquals(4, categories.getAdapter().getCount());
		categories.scrollListBy(categories.getChildAt(0).getHeight() + 5); // a row scrolled out, the last one in
		Host.run(200);
		// Each row carries two categories, in setting1 and setting2, each label with a newline on
		// one side.
		assertEquals("\nAudio Interfaces", label(row(categories, 3, R.id.setting1)));
		assertEquals("Sound processing\n", label(row(categories, 3, R.id.setting2)));
		assertEquals("\nMusic Services", label(row(categories, 0, R.id.setting1)));

		Activity plugins = category(catalogue, 3);
		String shown = Host.screen(plugins);
		assertTrue(shown, shown.contains("Room Correction\n  Evens out the room's sound.\n Measures the room with a microphone. \n\n"
				+ "Author: Stand-in - version: 0.3.0 - updated: 2024-06-15\n"));
		Button install = (Button) row((ListView) plugins.findViewById(R.id.plugin_listview), 0, R.id.button_01);
		assertEquals("Install", install.getText().toString());
		install.performClick();
		assertTrue(Host.await(() -> device.plugins().installedNames().contains("roomcorrection"), 5000));
		AlertDialog progress = awaitDialog("Plugin installed. Enable it now?");
		// After the install, the progress dialog stays at 100 and asks whether to enable the
		// plugin.
		assertEquals(100, ((ProgressDialog) progress).getProgress());
		Button enable = progress.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, enable.getVisibility());
		// The list button already reads Uninstall, but the plugin stays disabled until the
		// negative button, which enables it, is clicked.
		assertEquals("Uninstall", install.getText().toString());
		assertFalse(device.plugins().enabled("roomcorrection"));
		enable.performClick();
		assertTrue(Host.await(() -> device.plugins().enabled("roomcorrection"), 5000));
		// Enabling also closes the dialog.
		assertFalse(progress.isShowing());
	}

	@Test
	public void aCategoryLeftBeforeItsPluginsCameShowsThemWhenOpenedAgain() {
		Activity catalogue = catalogue();
		ListView categories = (ListView) catalogue.findViewById(R.id.mainListView);
		View row = row(categories, 3, R.id.setting1);
		synchronized (device) { // the device answers only once the user has left
			// Inside the block the category is opened and left with back within half a second, and
			// Host.back returns to the catalogue.
			categories.performItemClick((View) row.getParent(), 3, 3);
			Activity plugins = Host.next(catalogue);
			Host.run(500);
			plugins.onBackPressed();
			Host.back(catalogue);
		}
		// The same category opened a second time must reach a non-empty list within category()'s 8
		// s.
		category(catalogue, 3);
	}

	@Test
	public void catalogueUninstallsAPluginJustInstalled() {
		Activity plugins = category(catalogue(), 3);
		Button button = (Button) row((ListView) plugins.findViewById(R.id.plugin_listview), 0, R.id.button_01);
		button.performClick();
		awaitDialog("Plugin installed. Enable it now?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("Uninstall", button.getText().toString());
		button.performClick();
		awaitDialog("Do you want to uninstall Room Correction?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.await(() -> !device.plugins().installedNames().contains("roomcorrection"), 5000));
		// The install and the uninstall together sent exactly one installPlugin.
		assertEquals(1, device.received("installPlugin").size());
	}

	@Test
	public void catalogueUninstallsAnInstalledPlugin() {
		Activity plugins = category(catalogue(), 3);
		Button button = (Button) row((ListView) plugins.findViewById(R.id.plugin_listview), 1, R.id.button_01);
		assertEquals("Uninstall", button.getText().toString());
		button.performClick();
		awaitDialog("Do you want to uninstall Simple equalizer?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.await(() -> toast("Plugin uninstalled"), 5000));
		assertFalse(device.plugins().installedNames().contains("simple_equalizer"));
		// The button turns back to Install once the plugin is removed.
		assertEquals("Install", button.getText().toString());
	}

	// ---- steps ----

	/** From the start to the player, then the player's drawer row, as a user goes. */
	private Activity drawer(int row) {
		Activity player = Host.answerStart(Host.launch(), device);
		ListView drawer = (ListView) player.findViewById(R.id.left_drawer);
		// The row view is built from the adapter instead of being taken from the list, so this
		// works even for a row that has not been laid out.
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
		return Host.next(player);
	}

	/**
	 * Drawer row 7, once the installed list has rows.
	 */
	private Activity installed() {
		return listed(drawer(7));
	}

	/** The installed plugins screen started again by the one before, once its list shows. */
	private Activity reopened(Activity before) {
		// The wait's result is not checked; the listed() wait that follows checks the screen.
		Host.await(() -> shadowOf(before).peekNextStartedActivity() != null, 5000);
		return listed(Host.next(before));
	}

	/**
	 * Waits up to 8 s until the list has an adapter and at least one child view, which means the
	 * device's answer is on screen.
	 */
	private Activity listed(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.mainListView);
		assertTrue(Host.await(() -> list.getAdapter() != null && list.getChildCount() > 0, 8000));
		return screen;
	}

	/**
	 * Drawer row 8, once the category list has rows.
	 */
	private Activity catalogue() {
		return listed(drawer(8));
	}

	/** A category's plugins, opened from the catalogue's row. */
	private Activity category(Activity catalogue, int pos) {
		ListView categories = (ListView) catalogue.findViewById(R.id.mainListView);
		View row = row(categories, pos, R.id.setting1);
		// Clicks the row's parent, because the id found is a view inside the row. Position and id
		// are both pos.
		categories.performItemClick((View) row.getParent(), pos, pos);
		Activity plugins = Host.next(catalogue);
		ListView list = (ListView) plugins.findViewById(R.id.plugin_listview);
		assertTrue(Host.await(() -> list.getAdapter() != null && list.getChildCount() > 0, 8000));
		return plugins;
	}

	/** A view of the list's row at pos, scrolled into sight. */
	private View row(ListView list, int pos, int id) {
		// Asks the list to scroll pos into sight. The child index is pos minus the first visible
		// position; for example, pos 5 with first visible 3 gives child 2.
		list.setSelection(pos);
		assertTrue(Host.await(() -> pos >= list.getFirstVisiblePosition() && pos <= list.getLastVisiblePosition(), 2000));
		return list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(id);
	}

	/** Whether the screen showed this toast (toasts of earlier tests' screens may come after it). */
	private static boolean toast(String text) {
		return ShadowToast.showedToast(text);
	}

	private static String label(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The dialog on top once it shows this title or message. */
	private AlertDialog awaitDialog(String text) {
		assertTrue("no dialog with " + text, Host.await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog instanceof AlertDialog && dialog.isShowing()
					&& shown(dialog).contains(text);
		}, 5000));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String shown(Dialog dialog) {
		// Collects the text of every TextView in the dialog's window, depth first, one per line.
		// Buttons are TextViews, so their labels are included.
		StringBuilder out = new StringBuilder();
		texts(dialog.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				texts(((android.view.ViewGroup) view).getChildAt(i), out);
	}

	/**
	 * A full key press, down then up, dispatched to the screen.
	 */
	private static void key(Activity screen, int code) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** A finger put on the bar and lifted at height y. */
	private static void drag(VerticalSeekBar bar, float y) {
		long now = SystemClock.uptimeMillis();
		// Down at the centre, then a move to y, then up at y. y 0 is the top of the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
	}
}
