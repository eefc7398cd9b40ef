/*
 * Calls the UnityBridge queries once against a Robolectric activity and prints each answer, then
 * takes one one-shot local notification from saved data to a posted notification. Host values that
 * Robolectric leaves empty are set first, because the later queries read them. The notification
 * follows the chain that NotificationUtilTest checks: saved data, then an intent tagged with the
 * id, then a PendingIntent, then an alarm. Firing the alarm and idling the main looper runs the
 * one-shot path. That path posts the notification and removes the stored data. Nothing is
 * asserted; the output is for reading.
 */
package com.mellelia.jackpot;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.mellelia.jackpot.notification.NotificationUtil;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Does the Unity scripts' part on Robolectric: starts UnityPlayerActivity, calls each public call
 * of UnityBridge and schedules a local notification. Run it with
 * mvn -B test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessMemoryShadow.class)
public class UnityHostExample {

	@Test
	public void run() {
		UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
		// Mounted, so the directory and free-space queries take the external paths that the StatFs
		// registration below serves.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// Robolectric leaves these host values empty, so they are given as a test gives them:
		// free space of this machine's disk, a fresh ANDROID_ID and this JVM's used heap as PSS.
		File disk = new File(".");
		// Byte counts are turned into blocks. For example, 100 GiB free at 4096-byte blocks is
		// 26,214,400 blocks, which getDiskFreeSpace reports back as 104,857,600 KiB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
		// A UUID without dashes is 32 hex digits, cut here to the first 16.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().replace("-", "").substring(0, 16));
		Runtime runtime = Runtime.getRuntime();
		// Used heap in bytes divided by 1024 gives KiB, the unit getUsedMemory reports.
		ProcessMemoryShadow.totalPssKib = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
		System.out.println("(stood in for the host: free space, ANDROID_ID, process PSS)");

		System.out.println("persistent directory: " + UnityBridge.getPersistentDirectory());
		System.out.println("cache directory: " + UnityBridge.getCacheDirectory());
		System.out.println("disk free space (KiB): " + UnityBridge.getDiskFreeSpace());
		System.out.println("locale: " + UnityBridge.getDefaultLocaleString() + " country: " + UnityBridge.getDefaultLocaleCountry()
				+ " language: " + UnityBridge.getDefaultLocaleLanguage());
		System.out.println("time zone: " + UnityBridge.getDeviceTimeZone());
		System.out.println("OS version: " + UnityBridge.getOsVersion());
		// No battery broadcast is sent here, so both values print 0, as UnityBridgeTest expects.
		System.out.println("battery status: " + UnityBridge.getBatteryStatus() + " level: " + UnityBridge.getBatteryLevel());
		System.out.println("used memory (KiB): " + UnityBridge.getUsedMemory());
		// The listener runs during this call, so its line prints in order with the others.
		UnityBridge.getResemaraDetectionId(new Listener() {
			@Override
			public void onResemaraDetectionIdCreated(String resemaraDetectionId) {
				System.out.println("re-roll detection id: " + resemaraDetectionId);
			}
		});
		System.out.println("LaunchApp(jackpot://home, " + activity.getPackageName() + "): "
				+ UnityBridge.LaunchApp("jackpot://home", activity.getPackageName()));
		// The package is not installed, so this prints false.
		System.out.println("LaunchApp(other://home, com.example.missing): " + UnityBridge.LaunchApp("other://home", "com.example.missing"));

		int notificationId = 1;
		// The arguments are id, title, message, day of week, hour, minutes, second, sound name,
		// repeat flag, then parallel key and value arrays; the user info is stored as
		// "reward:spins".
		NotificationUtil.saveNotificationData(activity, notificationId, "Jackpot", "Your free spins are ready", 0, 0, 0, 0, null, false,
				new String[] { "reward" }, new String[] { "spins" });
		// false selects the one-shot path, whose alarm goes to the broadcast receiver rather than
		// the service.
		Intent intent = NotificationUtil.getNotificationIntent(activity, false);
		// The receiver finds the stored data only through this id extra. Without it, it reads -1
		// and posts nothing.
		intent.putExtra(NotificationUtil.INTENT_KEY_NOTIFICATION_ID, notificationId);
		PendingIntent pendingIntent = NotificationUtil.getPendingIntent(activity, intent, notificationId, false);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The alarm is set 60 s ahead but is never waited for. It is fired by hand below.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pendingIntent);

		ShadowAlarmManager shadowAlarmManager = Shadows.shadowOf(alarmManager);
		shadowAlarmManager.fireAlarm(shadowAlarmManager.peekNextScheduledAlarm());
		// Firing only queues the broadcast, and idling the main looper lets the receiver run.
		ShadowLooper.idleMainLooper();
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the same id it was saved with.
		Notification notification = Shadows.shadowOf(notificationManager).getNotification(notificationId);
		System.out.println("posted notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " / "
				+ notification.extras.getString(Notification.EXTRA_TEXT));
	}
}
