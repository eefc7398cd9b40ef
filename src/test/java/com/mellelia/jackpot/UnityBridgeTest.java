/*
 * Checks UnityBridge's static host queries on Robolectric against a new UnityPlayerActivity built
 * before each test. Building it makes it UnityPlayer.currentActivity, which is how code like
 * ResemaraDetectionIdentiferRequest reaches the activity. Each test first sets host state through
 * Robolectric shadows: storage state, StatFs, secure settings, sticky broadcasts and the package
 * manager. ProcessMemoryShadow supplies process memory. The tests then compare UnityBridge's
 * answer with the values given.
 */
package com.mellelia.jackpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessMemoryShadow.class)
public class UnityBridgeTest {

	private UnityPlayerActivity activity;

	@Before
	public void startUnity() {
		// setupActivity runs onCreate, so UnityPlayer.currentActivity points at this activity
		// before any test body runs.
		activity = Robolectric.setupActivity(UnityPlayerActivity.class);
	}

	@Test
	public void directoriesAreExternalWhenMountedElseInternal() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// When external storage is mounted, both directories are expected to come from the
		// external app dirs.
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), UnityBridge.getPersistentDirectory());
		assertEquals(activity.getExternalCacheDir().getAbsolutePath(), UnityBridge.getCacheDirectory());

		// Unmounting alone must switch both answers to the internal dirs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(activity.getFilesDir().getAbsolutePath(), UnityBridge.getPersistentDirectory());
		assertEquals(activity.getCacheDir().getPath(), UnityBridge.getCacheDirectory());
	}

	@Test
	public void persistentDirectoryFallsBackWhenTheProbeFails() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A directory already sitting at this name is expected to make the write check in the
		// external files dir fail. mkdir must succeed, or the fallback would not be exercised.
		assertTrue(new File(activity.getExternalFilesDir(null), "__verify_write").mkdir());
		assertEquals(activity.getFilesDir().getAbsolutePath(), UnityBridge.getPersistentDirectory());
	}

	@Test
	public void diskFreeSpaceIsInKib() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1000 free blocks at Robolectric's 4096-byte block size is 4,096,000 bytes, reported as
		// 4000 KiB. Free and available counts are equal here, so either one gives that figure.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 1000);
		assertEquals(4000, UnityBridge.getDiskFreeSpace());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Unmounted, the data directory is measured instead: 500 × 4096 / 1024 = 2000 KiB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 500, 500);
		assertEquals(2000, UnityBridge.getDiskFreeSpace());
	}

	@Test
	public void localeTimeZoneAndOsVersion() {
		Locale.setDefault(Locale.JAPAN);
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		// The locale string joins language and country with an underscore, and the zone is
		// reported by its ID.
		assertEquals("ja_JP", UnityBridge.getDefaultLocaleString());
		assertEquals("JP", UnityBridge.getDefaultLocaleCountry());
		assertEquals("ja", UnityBridge.getDefaultLocaleLanguage());
		assertEquals("Asia/Tokyo", UnityBridge.getDeviceTimeZone());
		assertEquals(Build.VERSION.RELEASE, UnityBridge.getOsVersion());
	}

	@Test
	public void resemaraDetectionIdReachesTheListener() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// A one-element array lets the anonymous listener write a result that the test can read
		// afterwards.
		final String[] received = new String[1];
		UnityBridge.getResemaraDetectionId(new Listener() {
			@Override
			public void onResemaraDetectionIdCreated(String resemaraDetectionId) {
				received[0] = resemaraDetectionId;
			}
		});
		// The listener must already have been called when getResemaraDetectionId returns.
		assertEquals("0123456789abcdef", received[0]);
	}

	@Test
	public void batteryStatusAndLevel() {
		// No battery broadcast has been sent yet, so both the status and the level read 0.
		assertEquals(0, UnityBridge.getBatteryStatus());
		assertEquals(0, UnityBridge.getBatteryLevel());

		// Pairs of the platform status and the expected BatteryStatusKind int. NOT_CHARGING maps
		// to 2, the same as DISCHARGING.
		int[][] statusToKind = {
				{ BatteryManager.BATTERY_STATUS_CHARGING, 1 },
				{ BatteryManager.BATTERY_STATUS_DISCHARGING, 2 },
				{ BatteryManager.BATTERY_STATUS_NOT_CHARGING, 2 },
				{ BatteryManager.BATTERY_STATUS_FULL, 3 },
				{ BatteryManager.BATTERY_STATUS_UNKNOWN, 0 } };
		for (int[] pair : statusToKind) {
			// Each sticky broadcast replaces the previous one, so every read sees the pair just
			// sent.
			activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra(BatteryManager.EXTRA_STATUS, pair[0])
					.putExtra(BatteryManager.EXTRA_LEVEL, 42)
					.putExtra(BatteryManager.EXTRA_SCALE, 100));
			assertEquals(pair[1], UnityBridge.getBatteryStatus());
		}
		// Level 42 on scale 100 gives 42. The last broadcast, for UNKNOWN, still carries it.
		assertEquals(42, UnityBridge.getBatteryLevel());
	}

	@Test
	public void usedMemoryIsTheProcessTotalPss() {
		// The shadow copies this static into dalvikPss of every MemoryInfo it returns, so the used
		// memory should equal it.
		ProcessMemoryShadow.totalPssKib = 12345;
		assertEquals(12345, UnityBridge.getUsedMemory());
	}

	@Test
	public void launchAppOpensTheUriOnlyWhenThePackageIsInstalled() {
		// With the package not installed, LaunchApp returns false and starts no activity.
		assertFalse(UnityBridge.LaunchApp("other://open", "com.example.other"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = "com.example.other";
		packageInfo.applicationInfo = new ApplicationInfo();
		packageInfo.applicationInfo.packageName = "com.example.other";
		shadowOf(activity.getPackageManager()).installPackage(packageInfo);

		assertTrue(UnityBridge.LaunchApp("other://open", "com.example.other"));
		// Once the package exists, an ACTION_VIEW intent carrying the given URI is expected to be
		// started.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("other://open"), started.getData());
	}

}
