/*
 * Covers Main's lifecycle and the static calls the game makes on it, under Robolectric. launch
 * returns a fully set-up Main, and find searches a view tree; the other test classes reuse both.
 * The tests follow launch bookkeeping, analytics and attribution reporting, the quit dialog, the
 * restart on restore, the forum web overlay and the size, version and path queries.
 */
package com.lantenor.flame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tenjin.android.c;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	static Main launch() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/**
	 * The search is depth first and pre-order: a matching child wins before its own descendants or
	 * any later sibling is searched, and the result is null when nothing in the subtree matches.
	 */
	static <T extends View> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			T inner = child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	@Test
	public void launchCountsTimes() {
		Main first = launch();
		// Each launch increments times in the RecordNumber preferences, which persist across
		// launches within one test, so the second launch reads 2.
		assertEquals(1, first.getSharedPreferences("RecordNumber", Context.MODE_PRIVATE).getInt("times", 0));
		Main second = launch();
		assertEquals(2, second.getSharedPreferences("RecordNumber", Context.MODE_PRIVATE).getInt("times", 0));
		// getActivity follows the most recent Main.
		assertEquals(second, Main.getActivity());
	}

	@Test
	public void trackerTakesVersionAndNamesAtLaunch() {
		launch();
		GooglePlayHelper helper = Main.mGooglePlayServices;
		// ga_trackingId comes from the tracker's XML resource. The other three keys are not in
		// that file's string values, so launch itself must fill them in.
		assertEquals("UA-00000000-1", helper.mTracker.get("ga_trackingId"));
		assertEquals("1.0", helper.mTracker.get("&av"));
		assertEquals("BOF(Android)", helper.mTracker.get("&an"));
		assertEquals("Beginning Screen(Android)", helper.mTracker.get("&cd"));
		assertNotNull(helper.mFirebaseAnalytics);
	}

	@Test
	public void startAndResumeReportToTenjin() throws InterruptedException {
		// The link is set before the activity exists, so any lookup during its lifecycle sees it.
		com.facebook.b.a.deferredLink = Uri.parse("https://example.com/invite?id=7");
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create();
		c tenjin = c.a(controller.get(), "any");
		// Clearing after create leaves only what start and resume record.
		tenjin.events.clear();
		controller.start().resume();
		// OnStart may arrive after resume returns, so the test polls every 20 ms for up to 250
		// tries, about five seconds.
		for (int i = 0; i < 250 && !tenjin.events.contains("OnStart"); i++) {
			Thread.sleep(20);
		}
		assertEquals("[OnStart]", tenjin.events.toString());
		// The newest recorded deep link is the deferred one.
		assertEquals("https://example.com/invite?id=7", tenjin.deepLinks.get(tenjin.deepLinks.size() - 1));

		com.facebook.b.a.deferredLink = null;
		controller.pause().resume();
		// With no deferred link, resuming again records null as the newest link, so each resume
		// reports afresh.
		assertNull(tenjin.deepLinks.get(tenjin.deepLinks.size() - 1));
	}

	@Test
	public void backAsksBeforeQuitting() {
		Main main = launch();
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.quit_title), shadowOf(dialog).getTitle());
		assertEquals(main.getString(R.string.quit_content), shadowOf(dialog).getMessage());
		assertEquals(main.getString(R.string.quit_comfirm), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(main.getString(R.string.quit_cancel), cancel.getText());

		cancel.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel dismisses the dialog and leaves the process alive.
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirm kills the process, and the shadow records the kill instead of ending the test.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** Turns System.exit into an exception, so the test's JVM stays up. */
	@DoNotInstrument
	static final class ExitTrap extends SecurityManager {
		/**
		 * Every other permission check is allowed, so the rest of the test keeps running while
		 * this manager is installed.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void restoreSchedulesRestartAndExits() {
		Main main = launch();
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new ExitTrap());
		// The previous manager is restored in finally, so later tests are unaffected even when an
		// assertion fails.
		try {
			main.onRestoreInstanceState(new Bundle());
			// fail is reached only if Main returns instead of exiting.
			fail("the process should exit");
		} catch (SecurityException expected) {
			// Main exits with status 0.
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The restart is scheduled before the exit. It is an RTC alarm 100 ms after the shadow
		// clock's current time, and it reopens Main through an activity PendingIntent with request
		// code 123456.
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(ShadowSystem.currentTimeMillis() + 100, alarm.getTriggerAtMs());
		assertTrue(shadowOf(alarm.operation).isActivity());
		assertEquals(123456, shadowOf(alarm.operation).getRequestCode());
		assertEquals(Main.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void forumOverlayOpensClosesAndReopens() {
		Main main = launch();
		ViewGroup content = main.findViewById(android.R.id.content);
		Main.openZendeskWebView();
		// Idling the main looper lets the overlay be built before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Main.isOpenWebview());
		WebView web = find(content, WebView.class);
		assertEquals("https://forum.example", shadowOf(web).getLastLoadedUrl());
		FrameLayout container = (FrameLayout) web.getParent();
		// The container is 90% of the screen in each dimension, truncated to int.
		assertEquals((int) (Main.getWidth() * 0.9), container.getLayoutParams().width);
		assertEquals((int) (Main.getHeight() * 0.9), container.getLayoutParams().height);
		Button close = find(container, Button.class);
		assertEquals(R.drawable.close_button_off, shadowOf(close.getBackground()).getCreatedFromResId());
		ImageView bar = find(content, ImageView.class);
		// The background bar is 100 larger than the container in both width and height.
		assertEquals(container.getLayoutParams().width + 100, bar.getLayoutParams().width);
		assertEquals(container.getLayoutParams().height + 100, bar.getLayoutParams().height);
		// bar_bg2 is the background at the default size; bar_bg appears after the wider qualifiers
		// set below.
		assertEquals(R.drawable.bar_bg2, shadowOf(bar.getBackground()).getCreatedFromResId());

		Main.openZendeskWebView();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening again while the overlay is open keeps the same WebView but replaces the close
		// button and the bar with new ones, and the container keeps two children.
		assertEquals(web, find(content, WebView.class));
		assertEquals(2, container.getChildCount());
		assertNull(close.getParent());
		assertNull(bar.getParent());
		close = find(container, Button.class);
		bar = find(content, ImageView.class);

		close.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing clears the open flag and detaches the web view, the button and the bar.
		assertFalse(Main.isOpenWebview());
		assertNull(web.getParent());
		assertNull(close.getParent());
		assertNull(bar.getParent());

		RuntimeEnvironment.setQualifiers("w1400dp-h800dp");
		Main.openZendeskWebView();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Main.isOpenWebview());
		// At 1400x800 dp a new WebView is built, and the bar uses bar_bg instead of bar_bg2.
		assertNotSame(web, find(content, WebView.class));
		assertEquals(R.drawable.bar_bg, shadowOf(find(content, ImageView.class).getBackground()).getCreatedFromResId());
	}

	@Test
	@Config(qualifiers = "w400dp-h600dp")
	public void queriesAnswerTheGame() {
		Main main = launch();
		// The sizes equal the configured dp values because Robolectric's default density gives one
		// pixel per dp.
		assertEquals(400, Main.getWidth());
		assertEquals(600, Main.getHeight());
		assertEquals("1.0", Main.getAppVersionName());
		assertEquals("1.0", BOFHelper.getAppVersionName());
		assertEquals("1.0", BOFHelper.getVersion());
		// The cache and document paths are the activity's own directories.
		assertEquals(main.getCacheDir().getAbsolutePath(), BOFHelper.getCacheDir());
		assertEquals(main.getFilesDir().getAbsolutePath(), BOFHelper.getDocumentPath());
	}
}
