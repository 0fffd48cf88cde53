package com.galtatra.soundhome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Start_activity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(Start_activity.class, launcher).setup().get();
	}

	@Test
	public void newsShowsOncePerVersionAndNextOpensRoomChoice() {
		Start_activity start = launch();
		AlertDialog news = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(news.isShowing());
		assertEquals("News in " + start.getString(R.string.ver), shadowOf(news).getTitle().toString());
		news.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(news.isShowing());

		start = launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		assertTrue(shadowOf(start).clickMenuItem(R.id.action_next));
		assertEquals(Apartment_1.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
