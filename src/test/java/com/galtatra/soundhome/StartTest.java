package com.galtatra.soundhome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.nsd.NsdManager;
import android.os.Looper;
import android.widget.GridView;

import device.StandInDevice;
import host.Host;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

/** The start: the news dialog, its menu, and the routes later starts take by the saved status. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Replaced in every setUp, so no device state carries between tests.
	 */
	private StandInDevice device;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Mode 0 is Context.MODE_PRIVATE; the tests write straight into the preference file the app
	 * reads, so a scenario can start from any saved state.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("MyPrefsFile", 0);

	@Before
	public void setUp() {
		device = StandInDevice.start();
		Host.wifiOn();
	}

	@After
	public void tearDown() {
		// Teardown runs in the reverse order of setUp: the host is ended before the device it
		// talks to is stopped.
		Host.end();
		device.stop();
	}

	private void roomOneWithItsInstructionsSeen() {
		// Besides the remembered room, both one-time instruction keys are stored as "one_time";
		// the silent-device test starts from this state, while the auto-connect test remembers the
		// room only.
		Host.rememberRoom("Kitchen", device);
		prefs.edit().putString("prefsConfigFirstInstructionOneTime", "one_time")
				.putString("prefsConfigSecondInstructionOneTime", "one_time").commit();
	}

	/** The DNS-SD searches running now. */
	private int searches() {
		// Counts the discovery listeners registered on the shadow NsdManager for the app's service
		// type, so a new search shows up as the count rising.
		ShadowNsdManager nsd = Shadow.extract(app.getSystemService(Context.NSD_SERVICE));
		List<NsdManager.DiscoveryListener> running = nsd.getDiscoveryListeners(Host.SERVICE_TYPE);
		// The shadow returns null before any search has started for the type, which counts as
		// zero.
		return running == null ? 0 : running.size();
	}

	private void assertPlayerFor(int room, Intent intent) {
		assertEquals(Player_activity_1_new.class.getName(), intent.getComponent().getClassName());
		assertEquals(device.host(), intent.getStringExtra("ip"));
		// The default of 0 makes a missing "new_pb" extra fail for any real room number, such as
		// room 1.
		assertEquals(room, intent.getIntExtra("new_pb", 0));
	}

	@Test
	public void newsShowsOncePerVersionAndTheMenuOpensAboutAndTheRoomChoice() {
		Activity start = Host.launch();
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(news.isShowing());
		assertEquals("News in " + app.getString(R.string.ver), shadowOf(news).getTitle().toString());
		news.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's dismissal run before the dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(news.isShowing());

		start = Host.launch();
		// Still one shown dialog after a second launch, namely the first launch's news, so the
		// news is not shown again for the same version.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		assertTrue(shadowOf(start).clickMenuItem(R.id.action_about));
		Activity about = Host.next(start);
		assertEquals(About.class, about.getClass());
		assertTrue(Host.screen(about).contains(app.getString(R.string.ver)));

		assertTrue(shadowOf(start).clickMenuItem(R.id.action_next));
		assertEquals(Apartment_1.class, Host.next(start).getClass());
	}

	@Test
	public void roomOneWithAutoConnectFindsItsDeviceAndOpensThePlayer() {
		Host.rememberRoom("Kitchen", device);
		Activity start = Host.launch();
		// Nothing starts until the device has been announced; the announcement must happen within
		// 5 s, then the player start is awaited for up to 8 s.
		assertTrue(Host.announce(device, 5000));
		assertTrue(Host.await(() -> shadowOf(start).peekNextStartedActivity() != null, 8000));
		assertPlayerFor(1, shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void silentDeviceGivesNotFoundAndTheRoomChoiceKeepsTheRoomUsable() {
		roomOneWithItsInstructionsSeen();
		Activity start = Host.launch();
		// No announcement is made here, so the search gives up and the not-found dialog appears
		// within 6 s, with no player started.
		assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 6000));
		assertTrue(Host.screen(start).contains(app.getString(R.string.device_not_found)));
		assertNull(shadowOf(start).peekNextStartedActivity());

		// The user then chooses one room again and taps its tile, now that the device answers.
		assertTrue(shadowOf(start).clickMenuItem(R.id.action_next));
		Activity choice = Host.next(start);
		GridView grid = choice.findViewById(R.id.gridView1);
		// Position 0 of the room-choice grid is room one, clicked with item id 0.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity room = Host.next(choice);
		assertEquals(Config_1_activity_general.class, room.getClass());
		assertTrue(Host.screen(room).contains("Kitchen( " + device.host() + " )"));
		// The search count before the tap is the baseline; the tap must start one more DNS-SD
		// search before the device answers it.
		int searches = searches();
		room.findViewById(R.id.room1_b).performClick();
		assertTrue(Host.await(() -> searches() > searches, 5000));
		assertTrue(Host.announce(device, 5000));
		assertTrue(Host.await(() -> shadowOf(room).peekNextStartedActivity() != null, 8000));
		assertPlayerFor(1, shadowOf(room).getNextStartedActivity());
	}

	@Test
	public void statusOpensItsRoomScreenAfterTheNewsAndABadValueIsClearedOnce() {
		// A saved popup version of "0.9" differs from the app's version, so the news shows first,
		// and status "3" chooses the third room's screen.
		prefs.edit().putString("prefsPopup", "0.9").putString("prefsStatus", "3").commit();
		Activity start = Host.launch();
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("News in " + app.getString(R.string.ver), shadowOf(news).getTitle().toString());
		news.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the news restarts the start screen, and that new instance opens
		// Config_3_activity_general for status 3.
		Activity again = Host.next(start);
		assertEquals(Start_activity.class, again.getClass());
		assertEquals(Config_3_activity_general.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// Status "9" matches no room: a wrong-value toast and no screen started.
		prefs.edit().putString("prefsStatus", "9").commit();
		start = Host.launch();
		assertEquals(app.getString(R.string.value_wrong), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());

		ShadowToast.reset();
		// A third launch shows no toast, so the bad status was cleared after one warning, and the
		// menu still offers Next.
		start = Host.launch();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());
		assertTrue(Host.menu(start).contains("Next"));
	}
}
