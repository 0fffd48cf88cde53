package com.galtatra.soundhome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import device.StandInDevice;
import host.Host;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private StandInDevice device;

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

	/** From the start to the player, then its menu's Alarm item; waits until the list shows the device's alarms. */
	private Activity alarms() {
		Host.rememberRoom("Kitchen", device);
		Activity player = PlayerTest.shown(Host.answerStart(Host.launch(), device));
		shadowOf(player).clickMenuItem(R.id.action_alarm);
		Activity alarms = Host.next(player);
		assertTrue(alarms instanceof Alarm_activity_ok);
		assertTrue(shown(alarms));
		// the add button offers the playlists that the list was built with
		ListView list = alarms.findViewById(R.id.mainListView);
		assertTrue(Host.await(() -> Alarm_activity_ok.pl_list_global == ((MyJSONArrayAdapter_alarm_sources) list.getAdapter()).pl_list, 5000));
		return alarms;
	}

	/** Whether the list shows the device's alarms: local time, playlist and on/off of each. */
	private boolean shown(Activity alarms) {
		ListView list = alarms.findViewById(R.id.mainListView);
		List<Map<String, Object>> saved = device.settings().alarms();
		return Host.await(() -> {
			if (list.getAdapter() == null || list.getChildCount() != saved.size())
				return false;
			for (int i = 0; i < saved.size(); i++) {
				Map<String, Object> alarm = saved.get(i);
				if (!row(list, i, R.id.timePicker1).equals(local((String) alarm.get("time"), "HH:mm"))
						|| !row(list, i, R.id.spinner_playlist).equals(alarm.get("playlist"))
						|| ((Switch) list.getChildAt(i).findViewById(R.id.on_off)).isChecked() != Boolean.TRUE.equals(alarm.get("enabled")))
					return false;
			}
			return true;
		}, 8000);
	}

	private static String row(ListView list, int index, int id) {
		return ((TextView) list.getChildAt(index).findViewById(id)).getText().toString();
	}

	private static Date time(String gmt) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return format.parse(gmt);
		} catch (ParseException e) {
			throw new AssertionError(e);
		}
	}

	private static String local(String gmt, String pattern) {
		return new SimpleDateFormat(pattern).format(time(gmt));
	}

	@Test
	public void listsTheDevicesAlarms() {
		alarms();
		assertEquals(1, device.received("getAlarms").size());
		assertEquals(1, device.settings().alarms().size());
	}

	@Test
	public void volumeKeyAfterComingBackStartsFromTheDevicesVolume() {
		Activity alarms = alarms();
		Instrumentation android = InstrumentationRegistry.getInstrumentation();
		android.callActivityOnPause(alarms);
		android.callActivityOnStop(alarms);
		PlayerTest.otherPhone(device, "volume", 70, () -> Host.await(() -> device.player().volume() == 70, 5000));
		Host.back(alarms);
		Host.run(300);
		int step = alarms.getSharedPreferences("MyPrefsFile", 0).getInt("prefsVolumeStep", 1);
		alarms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		alarms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(Host.await(() -> device.player().volume() == 70 + step, 3000));
	}

	@Test
	public void addsAnAlarmWithAPlaylist() {
		Activity alarms = alarms();
		shadowOf(alarms).clickMenuItem(R.id.action_add);
		AlertDialog clock = (AlertDialog) ShadowDialog.getLatestDialog();
		TimePicker picker = clock.findViewById(R.id.timePicker1);
		picker.setHour(7);
		picker.setMinute(5);
		clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(200);
		AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotSame(clock, details);
		Spinner playlists = details.findViewById(R.id.spinner_playlist);
		assertEquals(device.library().playlistNames().size(), playlists.getCount());
		playlists.setSelection(1);
		((Switch) details.findViewById(R.id.on_off)).setChecked(true);
		details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(Host.await(() -> device.settings().alarms().size() == 2, 5000));
		assertTrue(shown(alarms));
		Map<String, Object> added = device.settings().alarms().get(1);
		assertEquals(device.library().playlistNames().get(1), added.get("playlist"));
		assertEquals(true, added.get("enabled"));
		assertEquals("07:05", local((String) added.get("time"), "HH:mm"));
		long ahead = time((String) added.get("time")).getTime() - System.currentTimeMillis();
		assertTrue(ahead > 0 && ahead < 2 * 24 * 3600 * 1000L);
	}

	@Test
	public void enablesAndDeletesAnAlarm() {
		Activity alarms = alarms();
		ListView list = alarms.findViewById(R.id.mainListView);
		list.getChildAt(0).findViewById(R.id.on_off).performClick();
		assertTrue(Host.await(() -> Boolean.TRUE.equals(device.settings().alarms().get(0).get("enabled"))
				&& "Alarm Enabled".equals(ShadowToast.getTextOfLatestToast()), 8000));
		list.getChildAt(0).findViewById(R.id.on_off).performClick();
		assertTrue(Host.await(() -> Boolean.FALSE.equals(device.settings().alarms().get(0).get("enabled"))
				&& "Alarm Disabled".equals(ShadowToast.getTextOfLatestToast()), 8000));

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(alarms.getString(R.string.really_remove_alarm), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.await(() -> device.settings().alarms().isEmpty(), 8000));
		assertTrue(shown(alarms));
		assertEquals("Alarm Deleted!", ShadowToast.getTextOfLatestToast());
		assertEquals(3, device.received("saveAlarm").size());
	}

	@Test
	public void enablesTheAlarmOfARowScrolledIntoView() throws JSONException {
		JSONArray saved = new JSONArray();
		for (int i = 0; i < 12; i++)
			saved.put(new JSONObject().put("enabled", false).put("time", String.format("2024-01-01T%02d:30:00.000Z", i)).put("playlist", "Morning"));
		PlayerTest.otherPhone(device, "saveAlarm", saved, () -> Host.await(() -> device.settings().alarms().size() == 12, 5000));
		Host.rememberRoom("Kitchen", device);
		Activity player = PlayerTest.shown(Host.answerStart(Host.launch(), device));
		shadowOf(player).clickMenuItem(R.id.action_alarm);
		ListView list = Host.next(player).findViewById(R.id.mainListView);
		assertTrue(Host.await(() -> list.getChildCount() > 0 && list.getChildCount() < 12, 8000));

		list.scrollListBy(list.getHeight());
		Host.run(200);
		int last = list.getChildCount() - 1;
		int position = list.getFirstVisiblePosition() + last;
		assertEquals(local(saved.getJSONObject(position).getString("time"), "HH:mm"), row(list, last, R.id.timePicker1));
		list.getChildAt(last).findViewById(R.id.on_off).performClick();
		assertTrue(Host.await(() -> "Alarm Enabled".equals(ShadowToast.getTextOfLatestToast()), 8000));
		for (int i = 0; i < 12; i++)
			assertEquals(i == position, device.settings().alarms().get(i).get("enabled"));
	}

	@Test
	public void withoutPlaylistsAddingExplainsAndCloses() throws JSONException {
		for (String name : device.library().playlistNames())
			PlayerTest.otherPhone(device, "deletePlaylist", new JSONObject().put("name", name),
					() -> Host.await(() -> !device.library().playlistNames().contains(name), 5000));
		Activity alarms = alarms();
		shadowOf(alarms).clickMenuItem(R.id.action_add);
		AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(alarms.getString(R.string.no_playlist_for_alarm), shadowOf(message).getMessage().toString());
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(200);
		assertTrue(alarms.isFinishing());
		assertEquals(1, device.received("getAlarms").size());
		assertTrue(device.received("saveAlarm").isEmpty());
	}
}
