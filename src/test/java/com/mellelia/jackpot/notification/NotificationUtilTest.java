/*
 * Tests NotificationUtil's stored notification data, its id list, notification posting, and the
 * two alarm paths on Robolectric's application context. Saving data is expected to record its id,
 * and removing the data drops the id again. Once no ids remain, getNotificationIds returns null
 * rather than an empty array. schedule builds the same intent, PendingIntent and alarm chain for
 * either path. One-shot alarms are broadcast to the receiver, which posts and removes the data.
 * Repeat alarms start TimerNotificationService, which posts and keeps the data.
 */
package com.mellelia.jackpot.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

	/**
	 * Robolectric gives each test a fresh application, so saved data and ids do not carry over
	 * between tests.
	 */
	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * Day 2, 09:30:15, with user info built from keys {a, b} and values {1, 2}.
	 */
	private boolean save(int id, String soundName, boolean isRepeat) {
		return NotificationUtil.saveNotificationData(context, id, "Jackpot", "Spin again", 2, 9, 30, 15, soundName, isRepeat,
				new String[] { "a", "b" }, new String[] { "1", "2" });
	}

	/**
	 * Returns the notification posted under id, or null if none was posted.
	 */
	private Notification posted(int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(id);
	}

	@Test
	public void saveGetAndRemoveNotificationData() {
		// An id that was never saved yields null, not an empty object.
		assertNull(NotificationUtil.getNotificationData(context, 9));

		assertTrue(save(7, null, true));
		NotificationData data = NotificationUtil.getNotificationData(context, 7);
		assertEquals("Jackpot", data.getTitle());
		assertEquals("Spin again", data.getMessage());
		assertTrue(data.getIsRepeat());
		assertEquals(2, data.getDayOfWeek());
		assertEquals(9, data.getHour());
		assertEquals(30, data.getMinutes());
		assertEquals(15, data.getSecond());
		assertNull(data.getSoundName());
		// Keys and values are paired in order and stored as "a:1,b:2".
		assertEquals("a:1,b:2", data.getUserInfo());
		// Saving data records its id, as a string, in the id list.
		assertArrayEquals(new String[] { "7" }, NotificationUtil.getNotificationIds(context));

		// Removing the data is expected to remove its id as well, leaving the list empty, which
		// reads as null.
		assertTrue(NotificationUtil.removeNotificationData(context, 7));
		assertNull(NotificationUtil.getNotificationData(context, 7));
		assertNull(NotificationUtil.getNotificationIds(context));
	}

	@Test
	public void idList() {
		assertNull(NotificationUtil.getNotificationIds(context));
		NotificationUtil.saveNotificationIds(context, 3);
		NotificationUtil.saveNotificationIds(context, 5);
		NotificationUtil.saveNotificationIds(context, 7);
		// Saving an id that is already listed adds no duplicate, and insertion order is kept.
		NotificationUtil.saveNotificationIds(context, 5);
		assertArrayEquals(new String[] { "3", "5", "7" }, NotificationUtil.getNotificationIds(context));

		assertTrue(NotificationUtil.removeNotificationId(context, 5));
		assertArrayEquals(new String[] { "3", "7" }, NotificationUtil.getNotificationIds(context));
		NotificationUtil.removeNotificationId(context, 3);
		NotificationUtil.removeNotificationId(context, 7);
		assertNull(NotificationUtil.getNotificationIds(context));

		NotificationUtil.saveNotificationIds(context, 3);
		// Clears the whole list in one call.
		NotificationUtil.removeAllNotificationIds(context);
		assertNull(NotificationUtil.getNotificationIds(context));
	}

	@Test
	public void notifyPostsWithManifestIconColourSoundAndTapIntent() throws IOException {
		// A real file exists at this path, so it should be used as the custom sound.
		File sound = File.createTempFile("chime", ".ogg");
		NotificationUtil.notify(context, 11, "Jackpot", "Spin again", sound.getAbsolutePath(), "a:1");

		Notification notification = posted(11);
		assertEquals("Jackpot", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Spin again", notification.extras.getString(Notification.EXTRA_TEXT));
		// The icon and colour are resolved by resource name from the app package. A zero id would
		// mean the drawable is missing.
		int icon = context.getResources().getIdentifier("ic_notification", "drawable", context.getPackageName());
		assertTrue(icon != 0);
		assertEquals(icon, notification.icon);
		int colour = context.getResources().getIdentifier("notification_color", "color", context.getPackageName());
		assertEquals(context.getResources().getColor(colour, null), notification.color);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// With a readable sound file, its file URI is set and the default sound flag stays off.
		assertEquals(Uri.fromFile(sound), notification.sound);
		assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);

		// The saved tap intent opens UnityPlayerActivity and repeats every notify argument as an
		// extra.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra(NotificationUtil.INTENT_KEY, false));
		assertEquals(11, tap.getIntExtra(NotificationUtil.INTENT_KEY_NOTIFICATION_ID, 0));
		assertEquals("Jackpot", tap.getStringExtra(NotificationUtil.INTENT_KEY_TITLE));
		assertEquals("Spin again", tap.getStringExtra(NotificationUtil.INTENT_KEY_MESSAGE));
		assertEquals(sound.getAbsolutePath(), tap.getStringExtra(NotificationUtil.INTENT_KEY_SOUND_NAME));
		assertEquals("a:1", tap.getStringExtra(NotificationUtil.INTENT_KEY_USER_INFO));

		// A sound path with no file behind it falls back to the default sound.
		NotificationUtil.notify(context, 12, "Jackpot", "Spin again", "/no/such/chime.ogg", "");
		assertEquals(Notification.DEFAULT_SOUND, posted(12).defaults & Notification.DEFAULT_SOUND);
	}

	private ShadowAlarmManager.ScheduledAlarm schedule(int id, boolean isRepeat) {
		Intent intent = NotificationUtil.getNotificationIntent(context, isRepeat);
		intent.putExtra(NotificationUtil.INTENT_KEY_NOTIFICATION_ID, id);
		// The id goes to the PendingIntent as well as the extra, so each id gets its own alarm
		// target.
		PendingIntent pendingIntent = NotificationUtil.getPendingIntent(context, intent, id, isRepeat);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pendingIntent);
		// Each test starts with no alarms, so the next scheduled alarm is the one just set.
		return shadowOf(alarmManager).peekNextScheduledAlarm();
	}

	@Test
	public void oneShotAlarmPostsAndRemovesItsData() {
		save(21, null, false);
		ShadowAlarmManager.ScheduledAlarm alarm = schedule(21, false);
		shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		// The one-shot broadcast is only delivered once the main looper is idled.
		ShadowLooper.idleMainLooper();

		assertEquals("Jackpot", posted(21).extras.getString(Notification.EXTRA_TITLE));
		// The receiver removed both the data and its id after posting.
		assertNull(NotificationUtil.getNotificationData(context, 21));
		assertNull(NotificationUtil.getNotificationIds(context));
	}

	@Test
	public void repeatAlarmStartsTheServiceWhichPostsAndKeepsItsData() {
		save(31, null, true);
		ShadowAlarmManager.ScheduledAlarm alarm = schedule(31, true);
		shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);

		// Robolectric records the started service but does not run it.
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(TimerNotificationService.class.getName(), started.getComponent().getClassName());
		// The recorded intent is run by hand, with flags 0 and startId 1.
		Robolectric.buildService(TimerNotificationService.class, started).create().startCommand(0, 1);

		assertEquals("Spin again", posted(31).extras.getString(Notification.EXTRA_TEXT));
		// The repeat path keeps the data for the next firing.
		assertNotNull(NotificationUtil.getNotificationData(context, 31));
	}
}
