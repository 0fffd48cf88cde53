/*
 * Drives the settings screens reached from the player's drawer under Robolectric. Most tests reach
 * the player through player(), open settings at drawer row 6, and walk list rows with row() to the
 * screen under test. Each change is checked on both sides: on screen through spinners, switches,
 * toasts and dialogs, and on the device through device.settings(), plugins(), library() and
 * received(name), which lists the payloads the device got for a request. Device replies arrive off
 * the UI thread, so most checks go through Host.await with a time limit rather than asserting at
 * once. Helpers at the end hold the navigation and the view lookups; prefs() reads the same file
 * the screens write.
 */
package com.galtatra.soundhome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import device.StandInDevice;
import host.Host;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings from the player's drawer: home, rooms, playback options, system options, sources and NAS shares. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Section names passed to device.settings().setting(section, key). ALSA holds the output,
	 * playback and volume options; SYSTEM holds the system switches.
	 */
	private static final String ALSA = "audio_interface/alsa_controller";
	private static final String SYSTEM = "system_controller/system";

	private StandInDevice device;

	/**
	 * Unlike RoomsTest, no preferences are written here; player() stores the room each test needs.
	 */
	@Before
	public void setUp() {
		device = StandInDevice.start();
		Host.wifiOn();
	}

	@After
	public void tearDown() {
		Host.end();
		device.stop();
	}

	@Test
	public void settingsHomeOpensItsScreensAndStoresAutoConnect() {
		Activity settings = settings();
		// Row order of the settings home list: 0 sources, 1 playback, 2 system, 3 about. The
		// helpers and the other tests rely on rows 0, 1 and 2 meaning the same thing.
		Class<?>[] screens = {Sources_options.class, Settings_all_Playback.class, System_options.class, About.class};
		for (int row = 0; row < screens.length; row++) {
			shadowOf((ListView) settings.findViewById(R.id.mainListView)).performItemClick(row);
			assertEquals(screens[row].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}

		CompoundButton auto = (CompoundButton) settings.findViewById(R.id.switch_web_album_art);
		// With one room, the auto-connect switch (which uses the id switch_web_album_art) starts
		// enabled and on.
		assertTrue(auto.isEnabled() && auto.isChecked());
		auto.performClick();
		// Turning it off writes room1_remove false; the default true makes the assertion fail if
		// the key was never written.
		assertFalse(prefs().getBoolean("room1_remove", true));
		// without auto-connect the next start shows the room instead of connecting
		assertEquals(Config_1_activity_general.class, nextOf(Host.launch()).getClass());
	}

	@Test
	public void roomsCountChangesAndReductionForgetsRoomsAndNextStartRoutesByThem() {
		((CompoundButton) settings().findViewById(R.id.switch_web_album_art)).performClick();
		Activity oneRoom = nextOf(Host.launch());
		// Nothing marked the instructions as seen, so both screens must be dismissed before the
		// rooms menu can be used.
		seeInstructions(oneRoom);
		Activity rooms = roomSettings(oneRoom);
		// Choosing rd_2 stores prefsStatus "2" at once, and the next start routes to the two-room
		// list.
		setRooms(rooms, R.id.rd_2);
		assertEquals("2", prefs().getString("prefsStatus", null));
		Activity twoRooms = nextOf(Host.next(rooms));
		assertEquals(Config_2_activity_general.class, twoRooms.getClass());

		// room 1 of two: its settings offer no auto-connect
		twoRooms.findViewById(R.id.room1_b).performClick();
		// Drawer row 6 is settings. In room 1 of two, the switch is both disabled and off.
		Activity settings = row(Host.answerStart(twoRooms, device), R.id.left_drawer, 6);
		CompoundButton auto = (CompoundButton) settings.findViewById(R.id.switch_web_album_art);
		assertFalse(auto.isEnabled() || auto.isChecked());

		// room 2 as its setup leaves it; fewer rooms forget it
		prefs().edit().putString("prefsRoom2", "DONE").putString("prefsMAC2", "room-2-uuid")
				.putString("prefsIp2", device.host()).putString("prefsname2", "Den( " + device.host() + " )").commit();
		rooms = roomSettings(twoRooms);
		setRooms(rooms, R.id.rd_1);
		// Going down to one room does not yet change the status; a confirm dialog comes first.
		assertEquals("2", prefs().getString("prefsStatus", null));
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// Accepting the dialog stores "1" and removes room 2's name, address and MAC, while room
		// 1's name stays untouched.
		assertEquals("1", prefs().getString("prefsStatus", null));
		assertNull(prefs().getString("prefsname2", null));
		assertNull(prefs().getString("prefsIp2", null));
		assertNull(prefs().getString("prefsMAC2", null));
		assertEquals("Kitchen( " + device.host() + " )", prefs().getString("prefsname1", null));
		assertEquals(Config_1_activity_general.class, nextOf(Host.next(rooms)).getClass());
	}

	@Test
	public void playbackHomeOpensTheThreeOptionScreens() {
		Activity playback = row(settings(), R.id.mainListView, 1);
		assertEquals(Settings_all_Playback.class, playback.getClass());
		// The playback home lists four rows: 0 output, 1 playback, 2 volume, 3 About.
		// playbackOption uses the first three indices.
		Class<?>[] screens = {Output_options.class, Playback_options.class, Volume_options.class, About.class};
		for (int row = 0; row < screens.length; row++) {
			shadowOf((ListView) playback.findViewById(R.id.mainListView)).performItemClick(row);
			assertEquals(screens[row].getName(), shadowOf(playback).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void outputOptionsLoadAndSave() {
		Activity output = playbackOption(0);
		Spinner outputs = (Spinner) output.findViewById(R.id.spinner_output);
		// The output spinner is filled from the device's reply, so the test waits until it holds
		// the three outputs.
		assertTrue(Host.await(() -> outputs.getCount() == 3, 5000));
		assertEquals("Headphones", outputs.getSelectedItem());
		assertTrue(Host.await(() -> Host.screen(output).contains("Convert every track to one format."), 2000));
		// The sample-rate spinner has no selection while resampling is off.
		assertNull(((Spinner) output.findViewById(R.id.spinner_target_sample_rate)).getSelectedItem());

		outputs.setSelection(1);
		((CompoundButton) output.findViewById(R.id.audio_resampling)).setChecked(true);
		Spinner rate = (Spinner) output.findViewById(R.id.spinner_target_sample_rate);
		// Turning resampling on fills the rate spinner with "Native" first; index 2 then saves as
		// "48 kHz".
		assertEquals("Native", rate.getSelectedItem());
		rate.setSelection(2);
		assertTrue(shadowOf(output).clickMenuItem(R.id.action_next));
		assertTrue(Host.await(() -> label(device.settings().setting(ALSA, "resampling_target_samplerate")).equals("48 kHz"), 5000));
		assertEquals("HDMI Out", label(device.settings().setting(ALSA, "output_device")));
		assertEquals(true, device.settings().setting(ALSA, "resampling"));
		// i2s is saved false because the I2S switch was never touched.
		assertEquals(false, device.settings().setting(ALSA, "i2s"));
		assertTrue(ShadowToast.showedToast("Configuration sent successfully"));
	}

	@Test
	public void outputWithI2sDacAsksForRestartAndNoReloads() {
		Activity output = playbackOption(0);
		Spinner outputs = (Spinner) output.findViewById(R.id.spinner_output);
		assertTrue(Host.await(() -> outputs.getCount() == 3, 5000));
		((CompoundButton) output.findViewById(R.id.I2Sswitch)).setChecked(true);
		// With I2S on, the DAC spinner shows the device's current DAC first; index 1 saves as "Pro
		// DAC".
		Spinner dac = (Spinner) output.findViewById(R.id.spinner);
		assertEquals("HiFi DAC", dac.getSelectedItem());
		dac.setSelection(1);
		assertTrue(shadowOf(output).clickMenuItem(R.id.action_next));
		assertTrue(Host.await(() -> Host.screen(output).contains("The new DAC is used after a restart."), 5000));
		assertEquals(true, device.settings().setting(ALSA, "i2s"));
		assertEquals("Pro DAC", label(device.settings().setting(ALSA, "i2sid")));

		// Snapshot of the request count, so the wait below sees a new getUiConfig request rather
		// than the first load.
		int asked = device.received("getUiConfig").size();
		// "No" keeps the player running and reloads the page from it (never "Yes": it ends the process)
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Host.await(() -> device.received("getUiConfig").size() > asked, 5000));
		// After the reload, the DAC spinner holds two entries with the saved one selected, and the
		// I2S switch is still on.
		assertTrue(Host.await(() -> dac.getCount() == 2 && "Pro DAC".equals(dac.getSelectedItem()), 5000));
		assertTrue(((CompoundButton) output.findViewById(R.id.I2Sswitch)).isChecked());
		assertTrue(device.received("reboot").isEmpty());
	}

	@Test
	public void outputSavedWithI2sOnKeepsTheCurrentOutput() {
		Activity output = playbackOption(0);
		Spinner outputs = (Spinner) output.findViewById(R.id.spinner_output);
		assertTrue(Host.await(() -> outputs.getCount() == 3, 5000));
		((CompoundButton) output.findViewById(R.id.I2Sswitch)).setChecked(true);
		assertTrue(shadowOf(output).clickMenuItem(R.id.action_next));
		assertTrue(Host.await(() -> Boolean.TRUE.equals(device.settings().setting(ALSA, "i2s")), 5000));
		// Only the I2S switch changed, so the saved output_device stays the loaded one.
		assertEquals("Headphones", label(device.settings().setting(ALSA, "output_device")));
	}

	@Test
	public void playbackOptionsLoadAndSave() {
		Activity playback = playbackOption(1);
		Spinner buffer = (Spinner) playback.findViewById(R.id.spinner_audio_buffer);
		// The buffer spinner is set from the device, so the wait also proves the page has loaded
		// before anything is changed.
		assertTrue(Host.await(() -> "2 MB".equals(buffer.getSelectedItem()), 5000));
		assertTrue(((CompoundButton) playback.findViewById(R.id.persistent_queue)).isChecked());
		assertFalse(((CompoundButton) playback.findViewById(R.id.DSD)).isChecked());
		// The small descriptive line comes from the device's reply, not from the app's strings.
		assertEquals("Keep the queue after a restart.", text(playback, R.id.small_line_4));

		int asked = device.received("getUiConfig").size();
		((CompoundButton) playback.findViewById(R.id.DSD)).setChecked(true);
		((CompoundButton) playback.findViewById(R.id.volume_normalization)).setChecked(true);
		buffer.setSelection(2);
		((Spinner) playback.findViewById(R.id.spinner_playback_mode)).setSelection(1);
		assertTrue(shadowOf(playback).clickMenuItem(R.id.action_next));
		assertTrue(Host.await(() -> label(device.settings().setting(ALSA, "audio_buffer_size")).equals("8 MB"), 5000));
		assertEquals(true, device.settings().setting(ALSA, "volume_normalization"));
		// The DSD switch is saved under the dop key, whose value is a map holding a "value" entry.
		assertEquals(true, ((Map<?, ?>) device.settings().setting(ALSA, "dop")).get("value"));
		assertEquals("Single", label(device.settings().setting(ALSA, "playback_mode_list")));
		assertEquals(true, device.settings().setting(ALSA, "persistent_queue"));
		// the page reloads from the player after the save
		assertTrue(Host.await(() -> device.received("getUiConfig").size() > asked, 5000));
		// After the reload, the spinner shows the saved "8 MB".
		assertTrue(Host.await(() -> "8 MB".equals(buffer.getSelectedItem()), 5000));
	}

	@Test
	public void volumeOptionsLoadAndSave() {
		Activity volume = playbackOption(2);
		Spinner steps = (Spinner) volume.findViewById(R.id.spinner_one_click_volume_steps);
		// Volume steps load as "10"; index 2 saves as "5", which the assertions below also check
		// in the app's preferences.
		assertTrue(Host.await(() -> "10".equals(steps.getSelectedItem()), 5000));
		assertTrue(((CompoundButton) volume.findViewById(R.id.sw)).isChecked());
		assertFalse(((CompoundButton) volume.findViewById(R.id.volume_curve_togglebutton)).isChecked());
		assertEquals("SoftMaster", ((Spinner) volume.findViewById(R.id.spinner_mixer_control_name)).getSelectedItem());

		((CompoundButton) volume.findViewById(R.id.hw)).setChecked(true);
		((CompoundButton) volume.findViewById(R.id.volume_curve_togglebutton)).setChecked(true);
		((Spinner) volume.findViewById(R.id.spinner_max_volume_level)).setSelection(1);
		steps.setSelection(2);
		assertTrue(shadowOf(volume).clickMenuItem(R.id.action_next));
		assertTrue(Host.await(() -> label(device.settings().setting(ALSA, "volumesteps")).equals("5"), 5000));
		assertEquals("Hardware", label(device.settings().setting(ALSA, "mixer_type")));
		assertEquals("linear", ((Map<?, ?>) device.settings().setting(ALSA, "volumecurvemode")).get("value"));
		assertEquals("80", label(device.settings().setting(ALSA, "volumemax")));
		// the volume keys of the app step by the saved value
		assertEquals(5, prefs().getInt("prefsVolumeStep", 0));
	}

	@Test
	public void systemOptionsLoadAndSave() {
		Activity system = row(settings(), R.id.mainListView, 2);
		// The version line joins four fields from the device into one text.
		assertTrue(Host.await(() -> text(system, R.id.system_version_value)
				.equals("System version: 3.0.2 - Released: 2024-05-10 - Variant: stand-in - Hardware: x86"), 5000));
		assertTrue(Host.await(() -> text(system, R.id.edittext_player_name).equals("Living Room"), 5000));
		assertTrue(Host.await(() -> "English".equals(((Spinner) system.findViewById(R.id.spinner_select_language_settings)).getSelectedItem()), 5000));
		CompoundButton statistics = (CompoundButton) system.findViewById(R.id.switch_allow_ui);
		assertFalse(statistics.isChecked());

		((EditText) system.findViewById(R.id.edittext_player_name)).setText("Den");
		system.findViewById(R.id.button_save_general_settings).performClick();
		// The player name is saved with its own button, separate from the language save below.
		assertTrue(Host.await(() -> device.settings().playerName().equals("Den"), 5000));
		assertTrue(ShadowToast.showedToast("success - Settings saved successfully"));

		statistics.performClick();
		// The statistics switch saves as soon as it is clicked, without a save button.
		assertTrue(Host.await(() -> ShadowToast.showedToast("Allow UI statistics collection enabled!"), 5000));
		assertEquals(true, device.settings().setting(SYSTEM, "allow_ui_statistics"));

		// factory reset asks first; "No" leaves the player alone
		system.findViewById(R.id.button_factory_reset).performClick();
		AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
		// The factory reset button first opens a confirmation dialog, and the negative button only
		// closes it.
		assertEquals("Confirm factory reset", shadowOf(reset).getTitle().toString());
		press(reset, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(reset.isShowing());

		// a new language reopens the page in it
		((Spinner) system.findViewById(R.id.spinner_select_language_settings)).setSelection(2);
		system.findViewById(R.id.button_save_language_settings).performClick();
		// Saving a new language finishes the page. The device stores "de", and the reopened page
		// shows "Deutsch" and keeps the saved name.
		assertTrue(Host.await(system::isFinishing, 5000));
		assertEquals("de", ((Map<?, ?>) device.settings().setting("miscellanea/appearance", "language")).get("value"));
		Activity again = Host.next(system);
		assertEquals(System_options.class, again.getClass());
		assertTrue(Host.await(() -> "Deutsch".equals(((Spinner) again.findViewById(R.id.spinner_select_language_settings)).getSelectedItem()), 5000));
		assertTrue(Host.await(() -> text(again, R.id.edittext_player_name).equals("Den"), 5000));
	}

	@Test
	public void systemUpdateShowsProgressAndRestartsIntoTheNewVersion() {
		Activity system = row(settings(), R.id.mainListView, 2);
		assertTrue(Host.await(() -> text(system, R.id.system_version_value).startsWith("System version: 3.0.2"), 5000));
		system.findViewById(R.id.button_check_updates).performClick();
		// Checking for updates shows the available version; the positive button sends update with
		// value "now".
		assertTrue(Host.await(() -> Host.screen(system).contains("Version 3.1.0 available"), 5000));
		assertTrue(ShadowToast.showedToast("Checking for updates - Please wait"));
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.await(() -> Host.screen(system).contains("Downloading"), 5000));
		assertEquals("now", ((Map<?, ?>) device.received("update").get(0)).get("value"));
		// Once the download finishes, a dialog offers "Restart Now".
		assertTrue(Host.await(() -> Host.screen(system).contains("Restart Now"), 5000));
		assertTrue(Host.screen(system).contains("Update finished."));

		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		// In the finished dialog, the negative button sends exactly one reboot, finishes the page
		// and opens Start_activity.
		assertTrue(Host.await(() -> device.received("reboot").size() == 1, 5000));
		assertTrue(system.isFinishing());
		Activity start = Host.next(system);
		assertEquals(Start_activity.class, start.getClass());

		// back at the player: the system page shows the new version and finds no further update
		Activity again = row(row(Host.answerStart(start, device), R.id.left_drawer, 6), R.id.mainListView, 2);
		assertTrue(Host.await(() -> text(again, R.id.system_version_value).startsWith("System version: 3.1.0"), 5000));
		again.findViewById(R.id.button_check_updates).performClick();
		assertTrue(Host.await(() -> ShadowToast.showedToast("No Updates Available - The system is up to date"), 5000));
		// The second check reports no update and sends closeModals exactly once.
		assertTrue(Host.await(() -> device.received("closeModals").size() == 1, 5000));
	}

	@Test
	public void sourcesShowStatsAndDrivesAndSwitchPluginsAndVisibility() {
		Activity sources = row(settings(), R.id.mainListView, 0);
		// The four lists fill after the reply; count returns -1 before an adapter exists, so
		// unloaded lists never match.
		assertTrue(Host.await(() -> count(sources, R.id.mymusic_listview) == 1 && count(sources, R.id.networkdrives_listview) == 1
				&& count(sources, R.id.functionalities_listview) > 0 && count(sources, R.id.visibility_listview) > 0, 5000));
		View collection = item(sources, R.id.mymusic_listview, 0);
		// The collection counts vary, so only the label format is checked: a heading, a newline,
		// then digits.
		assertTrue(text(collection, R.id.label_01).matches("Artists:\n\\d+"));
		assertTrue(text(collection, R.id.label_02).matches("Albums:\n\\d+"));
		assertTrue(text(collection, R.id.label_03).matches("Tracks:\n\\d+"));
		assertTrue(text(collection, R.id.label_04).matches("PlayTime:\n[\\d:]+"));
		View drive = item(sources, R.id.networkdrives_listview, 0);
		assertEquals("Alias:\nShare", text(drive, R.id.label_01));
		assertEquals("Path:\n\"\\\\192.168.1.20\\music\"", text(drive, R.id.label_02));
		assertEquals("Mounted:\nYes", text(drive, R.id.label_03));

		View plugin = item(sources, R.id.functionalities_listview, 0);
		assertEquals("Music Library", text(plugin, R.id.label_01));
		assertTrue(((CompoundButton) plugin.findViewById(R.id.switch_01)).isChecked());
		plugin.findViewById(R.id.switch_01).performClick();
		assertTrue(Host.await(() -> ShadowToast.showedToast("Music Library disabled"), 5000));
		// Switching off the "Music Library" plugin disables "mpd" on the device.
		assertFalse(device.plugins().enabled("mpd"));

		View source = item(sources, R.id.visibility_listview, 0);
		assertEquals("Music Library", text(source, R.id.label_01));
		assertTrue(((CompoundButton) source.findViewById(R.id.switch_01)).isChecked());
		source.findViewById(R.id.switch_01).performClick();
		assertTrue(Host.await(() -> ShadowToast.showedToast("My Music Browse sources updated"), 5000));
		// Hiding the same source removes it from every browse source the device lists.
		for (Map<String, Object> shown : device.library().browseSources())
			assertNotEquals("Music Library", shown.get("name"));

		// the collection's update button reloads the page: both switches stay off
		collection.findViewById(R.id.update_button).performClick();
		// update_button reopens the sources page, which shows both switches off after the reload.
		Activity again = Host.next(sources);
		assertEquals(Sources_options.class, again.getClass());
		assertTrue(Host.await(() -> count(again, R.id.functionalities_listview) > 0 && count(again, R.id.visibility_listview) > 0, 5000));
		assertFalse(((CompoundButton) item(again, R.id.functionalities_listview, 0).findViewById(R.id.switch_01)).isChecked());
		assertFalse(((CompoundButton) item(again, R.id.visibility_listview, 0).findViewById(R.id.switch_01)).isChecked());
	}

	@Test
	public void nasAddRefusesMissingFieldsThenAddsTheShareToTheDrives() {
		Activity sources = row(settings(), R.id.mainListView, 0);
		assertTrue(Host.await(() -> count(sources, R.id.networkdrives_listview) == 1, 5000));
		sources.findViewById(R.id.add_nas_button).performClick();
		Activity add = Host.next(sources);
		assertEquals(NAS_add_1.class, add.getClass());

		// Field order is name, address, user, password. The refused rows are: no name, an address
		// that is not numeric, and a user without a password.
		String[][] refused = {{"", "192.168.1.30", "", ""}, {"Attic Disk", "attic", "", ""}, {"Attic Disk", "192.168.1.30", "anna", ""}};
		for (String[] share : refused) {
			fillShare(add, share);
			// A refused form returns false from the menu click and shows val_nok, and nothing
			// reaches the device.
			assertFalse(shadowOf(add).clickMenuItem(R.id.action_next));
			assertEquals(add.getString(R.string.val_nok), ShadowToast.getTextOfLatestToast());
		}

		// A full form with a folder, nfs checked and switch1 on is accepted. The payload then
		// carries fstype "nfs" and options "vers=1.0".
		fillShare(add, new String[] {"Attic Disk", "192.168.1.30", "anna", "secret"});
		((EditText) add.findViewById(R.id.edit_folder)).setText("music");
		((CompoundButton) add.findViewById(R.id.nfs)).setChecked(true);
		((CompoundButton) add.findViewById(R.id.switch1)).setChecked(true);
		assertTrue(shadowOf(add).clickMenuItem(R.id.action_next));
		assertTrue(Host.await(add::isFinishing, 8000));
		// The toast names the room by its stored display name, here "Kitchen( host )".
		assertTrue(ShadowToast.showedToast("Added NAS Kitchen( " + device.host() + " ) and mounted correctly"));
		assertEquals(1, device.received("addShare").size());
		Map<?, ?> sent = (Map<?, ?>) device.received("addShare").get(0);
		assertEquals("nfs", sent.get("fstype"));
		// Spaces in the name become underscores ("Attic Disk" to "Attic_Disk"), and the folder
		// gets a trailing slash ("music/").
		assertEquals("Attic_Disk", sent.get("name"));
		assertEquals("192.168.1.30", sent.get("ip"));
		assertEquals("music/", sent.get("path"));
		assertEquals("anna", sent.get("username"));
		assertEquals("secret", sent.get("password"));
		assertEquals("vers=1.0", sent.get("options"));

		Host.back(sources);
		// Returning to sources reloads the drives, which now show two rows with the new alias
		// second.
		assertTrue(Host.await(() -> count(sources, R.id.networkdrives_listview) == 2, 5000));
		assertEquals("Alias:\nAttic_Disk", text(item(sources, R.id.networkdrives_listview, 1), R.id.label_01));
	}

	@Test
	public void nasAddInARoomWithoutItsOwnAddressGoesToTheFirstRoomsPlayer() {
		Activity sources = row(settings(), R.id.mainListView, 0);
		assertTrue(Host.await(() -> count(sources, R.id.networkdrives_listview) == 1, 5000));
		// room 2 of two has no player address of its own
		prefs().edit().putString("prefsStatus", "2").putString("prefsCurrent", "2").putString("prefsname2", "Den").commit();
		sources.findViewById(R.id.add_nas_button).performClick();
		Activity add = Host.next(sources);
		fillShare(add, new String[] {"Attic Disk", "192.168.1.30", "", ""});
		assertTrue(shadowOf(add).clickMenuItem(R.id.action_next));
		assertTrue(Host.await(add::isFinishing, 8000));
		assertTrue(ShadowToast.showedToast("Added NAS Den and mounted correctly"));
		assertEquals(1, device.received("addShare").size());
	}

	@Test
	public void nasRemovedFromTheNasListOpensTheLibrary() {
		// Drawer row 2 opens the library; its remove menu item opens Remove_nas_1.
		Activity library = row(player(), R.id.left_drawer, 2);
		shadowOf(library).clickMenuItem(R.id.action_remove);
		Activity nas = Host.next(library);
		assertEquals(Remove_nas_1.class, nas.getClass());
		assertTrue(Host.await(() -> count(nas, R.id.mainListView) == 1, 5000));
		shadowOf((ListView) nas.findViewById(R.id.mainListView)).performItemClick(0);
		assertTrue(Host.screen(nas).contains(nas.getString(R.string.really_remove) + " 'Share'?"));
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

		// the library shows as soon as the page asks for it, and the page then hears no more from the player
		assertTrue(Host.await(() -> shadowOf(nas).peekNextStartedActivity() != null, 5000));
		assertEquals(Datbase_first_activity_1_new.class, Host.next(nas).getClass());
		assertTrue(nas.isFinishing());
		assertTrue(ShadowToast.showedToast("NAS Share " + nas.getString(R.string.removed)));
		// The share is deleted by its id "1", and the device holds no shares afterwards.
		assertEquals("1", ((Map<?, ?>) device.received("deleteShare").get(0)).get("id"));
		assertTrue(device.settings().shares().isEmpty());
	}

	@Test
	public void nasRemovedWithTheDeleteButtonOfADriveLeavesTheDrives() {
		Activity sources = row(settings(), R.id.mainListView, 0);
		assertTrue(Host.await(() -> count(sources, R.id.networkdrives_listview) == 1, 5000));
		// The delete button on a drive row asks for confirmation, unlike the plain question on the
		// NAS list.
		item(sources, R.id.networkdrives_listview, 0).findViewById(R.id.delete_button).performClick();
		assertTrue(Host.screen(sources).contains(sources.getString(R.string.really_remove) + "?"));
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

		assertTrue(Host.await(() -> ShadowToast.showedToast("NAS " + sources.getString(R.string.removed)), 5000));
		assertTrue(device.settings().shares().isEmpty());
		// After the removal, sources reopens itself and lists no drives; count 0 here means loaded
		// and empty.
		Activity again = nextOf(sources);
		assertEquals(Sources_options.class, again.getClass());
		assertTrue(Host.await(() -> count(again, R.id.networkdrives_listview) == 0, 5000));
	}

	// ---- steps ----

	/** The player of a one-room setup, reached from the start. */
	private Activity player() {
		// Stores room "Kitchen" for the device; Host.answerStart then connects and leaves the
		// player open.
		Host.rememberRoom("Kitchen", device);
		Activity player = Host.answerStart(Host.launch(), device);
		assertEquals(Player_activity_1_new.class, player.getClass());
		return player;
	}

	/** Settings, opened from the player's drawer. */
	private Activity settings() {
		return row(player(), R.id.left_drawer, 6);
	}

	/** An option screen of the playback settings (0 output, 1 playback, 2 volume). */
	private Activity playbackOption(int row) {
		// Two hops: settings row 1 opens the playback home, then the given row opens one of its
		// three option screens.
		return row(row(settings(), R.id.mainListView, 1), R.id.mainListView, row);
	}

	/** The rooms' settings, from the options menu of a room list. */
	private static Activity roomSettings(Activity roomList) {
		// The assertion fails at once if the room list has no settings item in its menu.
		assertTrue(shadowOf(roomList).clickMenuItem(R.id.action_settings));
		return Host.next(roomList);
	}

	/** The first visit of a room list shows how to use it, in two screens. */
	private static void seeInstructions(Activity roomList) {
		Activity first = Host.next(roomList);
		assertEquals(Config_first_instruction.class, first.getClass());
		first.findViewById(R.id.OK).performClick();
		Activity second = Host.next(first);
		assertEquals(Config_second_instruction.class, second.getClass());
		second.findViewById(R.id.OK).performClick();
		assertTrue(first.isFinishing() && second.isFinishing());
		// Both instruction screens are finished, so going back brings the room list to the front
		// for the next step.
		Host.back(roomList);
	}

	/** Picks a number of rooms in the rooms' settings dialog and confirms it. */
	private static void setRooms(Activity rooms, int radio) {
		// Row 0 of the room settings opens the room count dialog; radio is rd_1 or rd_2.
		shadowOf((ListView) rooms.findViewById(R.id.mainListView)).performItemClick(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((CompoundButton) dialog.findViewById(radio)).setChecked(true);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** Presses a button of the dialog on top (its click reaches the listener through the main looper). */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a row through the shadow ListView, then takes the screen that click started, via
	 * Host.next.
	 */
	private static Activity row(Activity activity, int list, int row) {
		shadowOf((ListView) activity.findViewById(list)).performItemClick(row);
		return Host.next(activity);
	}

	/** The screen an activity asks for, once it asked. */
	private static Activity nextOf(Activity activity) {
		// Waits first because some screens are started only after a device reply, off the UI
		// thread.
		assertTrue(Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
		return Host.next(activity);
	}

	/** Types a share's name, address, user and password into the NAS form. */
	private static void fillShare(Activity add, String[] share) {
		int[] fields = {R.id.edit_nasname, R.id.edit_nasip, R.id.edit_username, R.id.edit_password};
		for (int i = 0; i < fields.length; i++)
			((EditText) add.findViewById(fields[i])).setText(share[i]);
	}

	/** The rows of a list once its adapter is set; -1 before. */
	private static int count(Activity activity, int list) {
		ListAdapter adapter = ((ListView) activity.findViewById(list)).getAdapter();
		// -1 lets a wait tell a list that has not loaded yet from one that has loaded with no
		// rows.
		return adapter == null ? -1 : adapter.getCount();
	}

	/** A row of a list, as its adapter shows it (the lists share a small screen). */
	private static View item(Activity activity, int list, int row) {
		ListView view = (ListView) activity.findViewById(list);
		// Builds the row view fresh from the adapter with no view to reuse. This works for rows
		// not laid out on screen, and clicks on it reach the adapter's listeners.
		return view.getAdapter().getView(row, null, view);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String label(Object option) {
		// An option is a map from the device; a missing "label" entry gives the text "null" rather
		// than throwing.
		return String.valueOf(((Map<?, ?>) option).get("label"));
	}

	private static SharedPreferences prefs() {
		// MODE_PRIVATE and the same file name as RoomsTest, so these are the keys the screens read
		// and write.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	}
}
