/*
 * Robolectric tests of the home-screen widget against a StandInDevice: each test sets up the app's
 * state, places a widget through the shadow AppWidgetManager, then polls with await until the
 * widget's texts and button icons match the device's player state. No system delivers the widget's
 * broadcasts here, so deliver hands each one sent since the last call to a fresh provider, and the
 * delivered counter keeps that position between polls. Taps are checked twice: by the action of
 * the single broadcast a button sends, and by the commands the device received. setUp and tearDown
 * bracket each test by starting and stopping the device and removing the widgets.
 */
package com.galtatra.soundhome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import device.StandInDevice;
import host.Host;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInDevice device;
	/**
	 * Index into the shadow's broadcast list of the next intent deliver has not handled yet; it
	 * starts at 0 for each test, so broadcasts sent before the widget existed are delivered on the
	 * first poll as well.
	 */
	private int delivered;

	@Before
	public void setUp() {
		device = StandInDevice.start();
		Host.wifiOn();
		// Drops any runtime registration of the provider, so the provider gets broadcasts only
		// through deliver.
		unregisterProviders();
	}

	/** The user leaves the app and takes the widget off the home screen (the system deletes and disables it). */
	@After
	public void tearDown() {
		Host.end();
		int[] ids = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, Sound_Home_WidgetProvider.class));
		// Each widget is deleted before the single disable broadcast, and disable is sent only if
		// a widget was placed.
		for (int id : ids)
			new Sound_Home_WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		if (ids.length > 0)
			new Sound_Home_WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		device.stop();
	}

	/**
	 * Android's part for the widget: each broadcast that resolves to the provider through the manifest goes to a
	 * new provider instance, once. (Robolectric keeps one instance for all broadcasts and also hands explicit
	 * broadcasts to every runtime registration of the provider's class, so those are taken back.)
	 */
	private void deliver() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// delivered carries over between calls, so each intent is handed over at most once in a
		// test.
		while (delivered < sent.size()) {
			Intent intent = sent.get(delivered++);
			if (toProvider(intent))
				new Sound_Home_WidgetProvider().onReceive(app, intent);
			// Registrations the provider made while handling the intent are removed before the
			// next one.
			unregisterProviders();
		}
	}

	/**
	 * True only when the package manager resolves the intent to the provider class; intents that
	 * match no receiver, or only other receivers, are skipped.
	 */
	private boolean toProvider(Intent intent) {
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0))
			if (receiver.activityInfo.name.equals(Sound_Home_WidgetProvider.class.getName()))
				return true;
		return false;
	}

	private void unregisterProviders() {
		// The receivers are gathered first and unregistered after the loop, so the registration
		// list is not changed while it is read, and a provider registered more than once is
		// unregistered once.
		Set<BroadcastReceiver> providers = new HashSet<>();
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			if (wrapper.broadcastReceiver instanceof Sound_Home_WidgetProvider)
				providers.add(wrapper.broadcastReceiver);
		for (BroadcastReceiver provider : providers)
			app.unregisterReceiver(provider);
	}

	/** Runs the main looper and delivers the widget's broadcasts until the condition holds. */
	private boolean await(BooleanSupplier condition) {
		return Host.await(() -> {
			// Pending broadcasts are delivered before every check, so a widget update they cause
			// can satisfy the condition on the same poll; 6000 is the limit handed to Host.await.
			deliver();
			return condition.getAsBoolean();
		}, 6000);
	}

	/** The user puts the widget on the home screen (the system enables the provider and updates the new widget). */
	private int placeWidget() {
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Sound_Home_WidgetProvider.class, R.layout.widget_layout);
		// Creating the widget may register provider instances; they are removed so the following
		// updates only come through deliver.
		unregisterProviders();
		return id;
	}

	private View widget(int id) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
	}

	private boolean shows(int id, StandInDevice device) {
		Map<String, Object> state = device.player().state();
		View widget = widget(id);
		// Matches only if all three texts equal the device's title, artist and album; a missing
		// state key gives null and so false.
		return text(widget, R.id.songtext).equals(state.get("title")) && text(widget, R.id.artist).equals(state.get("artist"))
				&& text(widget, R.id.albumname).equals(state.get("album"));
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** Taps a widget button; returns the action of the broadcast it sent. */
	private String tap(int widget, int button) {
		// Counts the broadcasts before the click: with 4 before, exactly 5 must exist after, and
		// the action of the one at index 4 is returned.
		int sent = shadowOf(app).getBroadcastIntents().size();
		widget(widget).findViewById(button).performClick();
		List<Intent> intents = shadowOf(app).getBroadcastIntents();
		assertEquals(sent + 1, intents.size());
		return intents.get(sent).getAction();
	}

	/** The icon a widget button shows: Robolectric describes a bitmap by the drawable it was decoded from. */
	private String icon(int widget, int button) {
		Drawable drawn = ((ImageView) widget(widget).findViewById(button)).getDrawable();
		return shadowOf(((BitmapDrawable) drawn).getBitmap()).getDescription();
	}

	private boolean icon(int widget, int button, int drawable) {
		// The trailing space keeps "widg_ic_fw" from matching a description that names
		// "widg_ic_fw_grey".
		return icon(widget, button).contains(":drawable/" + app.getResources().getResourceEntryName(drawable) + " ");
	}

	@Test
	public void showsTheTrackAndItsButtonsPlayPauseStopAndNext() {
		Host.rememberRoom("Kitchen", device);
		PlayerTest.shown(Host.answerStart(Host.launch(), device));
		// The app is left before the widget is placed, so the widget gets its state without the
		// app in front.
		Host.end();
		int widget = placeWidget();
		// Before playing, the play button shows play and the next button is grey.
		assertTrue(await(() -> shows(widget, device) && icon(widget, R.id.play, R.drawable.widg_ic_play)
				&& icon(widget, R.id.fw, R.drawable.widg_ic_fw_grey)));

		assertEquals(Sound_Home_WidgetProvider.ACTION_WIDGET_PLAY, tap(widget, R.id.play));
		assertTrue(await(() -> device.player().status().equals("play") && icon(widget, R.id.play, R.drawable.widg_ic_pause)));
		assertEquals(Sound_Home_WidgetProvider.ACTION_WIDGET_PAUSE, tap(widget, R.id.play));
		assertTrue(await(() -> device.player().status().equals("pause") && icon(widget, R.id.play, R.drawable.widg_ic_play)
				&& icon(widget, R.id.fw, R.drawable.widg_ic_fw)));
		assertEquals(Sound_Home_WidgetProvider.ACTION_WIDGET_NEXT, tap(widget, R.id.fw));
		assertTrue(await(() -> device.player().position() == 1 && shows(widget, device)));

		String radio = "http://radio.example.org/jazz-lounge";
		// Another client starts a web radio; while it plays, the play button shows stop and its
		// tap sends the stop action.
		PlayerTest.otherPhone(device, "addPlay", PlayerTest.radio(radio), () -> await(() -> radio.equals(device.player().state().get("uri"))
				&& shows(widget, device) && icon(widget, R.id.play, R.drawable.widg_ic_stop)));
		assertEquals(Sound_Home_WidgetProvider.ACTION_WIDGET_STOP, tap(widget, R.id.play));
		assertTrue(await(() -> device.player().status().equals("stop") && icon(widget, R.id.fw, R.drawable.widg_ic_fw_grey)));
		// Each tapped command reached the device exactly once.
		assertEquals(1, device.received("play").size());
		assertEquals(1, device.received("pause").size());
		assertEquals(1, device.received("next").size());
		assertEquals(1, device.received("stop").size());
	}

	@Test
	public void opensTheAppAndFollowsTheRoomChosenThere() {
		// A second device on another host and the same port stands for the second room.
		StandInDevice other = StandInDevice.start(PlayerTest.otherHost(device.host()), device.port());
		try {
			PlayerTest.startInTwoRooms(device, other);
			Host.end();
			int widget = placeWidget();
			assertTrue(await(() -> shows(widget, device)));

			widget(widget).findViewById(R.id.album).performClick();
			Intent open = shadowOf(app).getNextStartedActivity();
			assertEquals(Player_activity_1_new.class.getName(), open.getComponent().getClassName());
			assertEquals(device.host(), open.getStringExtra("ip"));
			// The intent names the first room's host and sets new_pb to 1.
			assertEquals(1, open.getIntExtra("new_pb", 0));
			Activity player = PlayerTest.shown(Robolectric.buildActivity(Player_activity_1_new.class, open).setup().get());
			// Switches the player to the room at index 1, which is the other device.
			Activity bedroom = PlayerTest.switchRoom(player, 1);
			bedroom.findViewById(R.id.play).performClick();
			assertTrue(Host.await(() -> other.player().status().equals("play")
					&& PlayerTest.background(bedroom, R.id.play) == R.drawable.ic_pause, 5000));
			bedroom.findViewById(R.id.fw).performClick();
			assertTrue(Host.await(() -> other.player().position() == 1, 5000));
			Host.end();

			boolean roomChange = false;
			// The room change must have sent a SETTING_UPDATE_2 broadcast that resolves to the
			// provider.
			for (Intent sent : shadowOf(app).getBroadcastIntents())
				roomChange |= sent.getAction().equals(Sound_Home_WidgetProvider.SETTING_UPDATE_2) && toProvider(sent);
			assertTrue(roomChange);
			// The widget now shows the other device's track, and its play button shows pause
			// because that device is playing.
			assertTrue(await(() -> shows(widget, other) && icon(widget, R.id.play, R.drawable.widg_ic_pause)));
			assertEquals(Sound_Home_WidgetProvider.ACTION_WIDGET_PAUSE, tap(widget, R.id.play));
			assertTrue(await(() -> other.player().status().equals("pause")));
			// The first device was left stopped at its first position.
			assertEquals("stop", device.player().status());
			assertEquals(0, device.player().position());
		} finally {
			Host.end();
			other.stop();
		}
	}

	@Test
	public void albumOpensThePlayerOfTheRoomChosenSince() {
		StandInDevice other = StandInDevice.start(PlayerTest.otherHost(device.host()), device.port());
		try {
			Activity player = PlayerTest.startInTwoRooms(device, other);
			int widget = placeWidget();
			assertTrue(await(() -> shows(widget, device)));
			widget(widget).findViewById(R.id.album).performClick();
			assertEquals(device.host(), shadowOf(app).getNextStartedActivity().getStringExtra("ip"));

			PlayerTest.switchRoom(player, 1);
			Host.end();
			// both devices play the same track, so the widget's texts can't tell when it has turned to the other room
			assertTrue(await(() -> {
				// Each poll clicks again, so every getNextStartedActivity call reads the intent of
				// the latest click; new_pb must be 2 at that point.
				widget(widget).findViewById(R.id.album).performClick();
				Intent open = shadowOf(app).getNextStartedActivity();
				return other.host().equals(open.getStringExtra("ip")) && open.getIntExtra("new_pb", 0) == 2;
			}));
		} finally {
			Host.end();
			other.stop();
		}
	}
}
