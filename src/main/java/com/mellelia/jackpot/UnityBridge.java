/*
 * Static helpers that answer device queries through the Unity player's current activity: writable
 * storage directories, free disk space, locale and time zone, battery state, process memory, and
 * launching another app by URI. The class has no fields, and each method reads system state at the
 * moment it is called. The directory and free-space methods share the two private external-storage
 * checks, and both battery methods read the same sticky battery broadcast. Methods that
 * dereference UnityPlayer.currentActivity need that activity to be set before they are called.
 */
package com.mellelia.jackpot;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

public class UnityBridge {

	/**
	 * Returns the external files directory only if a probe folder can be created, confirmed and
	 * deleted there, which shows it is writable; otherwise it returns internal files storage. If
	 * __verify_write already exists, mkdir returns false and the internal directory is used.
	 */
	public static String getPersistentDirectory() {
		String ret_path = ""; 
		if( UnityBridge.isExternalStorageAvailable() && UnityBridge.isExternalStorageWritable() ) {
			File file = UnityPlayer.currentActivity.getExternalFilesDir(null);
			if( file != null && file.exists() ) {
				String base_path = file.getAbsolutePath();
				String verify_write_folder_path = base_path + File.separator + "__verify_write";
				File new_folder = new File(verify_write_folder_path);
				// The && chain short-circuits, so delete runs only after the folder was created
				// and confirmed as a directory, and any failed step leaves ret false.
				boolean ret = new_folder.mkdir() && new_folder.exists() && new_folder.isDirectory() && new_folder.delete();
				if( ret ) {
					ret_path = base_path; // 外部ストレージにアクセスできたのでそのパスを使う
				}
			}
		}
		// ret_path is never null here; the empty check covers every path on which the external
		// probe did not succeed.
		if( ret_path == null || ret_path.length() == 0 ) {
			ret_path = UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
		}
		return ret_path;
	}

	/**
	 * Uses the same writable probe as getPersistentDirectory, but on the external cache directory,
	 * and falls back to the internal cache directory.
	 */
	public static String getCacheDirectory() {
		String ret_path = ""; 
		if( UnityBridge.isExternalStorageAvailable() && UnityBridge.isExternalStorageWritable() ) {
			File file = UnityPlayer.currentActivity.getExternalCacheDir();
			if( file != null && file.exists() ) {
				String base_path = file.getAbsolutePath();
				String verify_write_folder_path = base_path + File.separator + "__verify_write";
				File new_folder = new File(verify_write_folder_path);
				boolean ret = new_folder.mkdir() && new_folder.exists() && new_folder.isDirectory() && new_folder.delete();
				if( ret ) {
					ret_path = base_path; // 外部ストレージにアクセスできたのでそのパスを使う
				}
			}
		}
		if( ret_path == null || ret_path.length() == 0 ) {
			ret_path = UnityPlayer.currentActivity.getCacheDir().getPath();
		}
		return ret_path;
	}


	/**
	 * Returns free space in KiB (bytes divided by 1024), measured on external storage when it is
	 * mounted and writable, and on the data partition otherwise. For example, 4096-byte blocks
	 * times 1,000,000 available blocks is 4,096,000,000 bytes, which is returned as 4,000,000.
	 */
	@SuppressLint("NewApi")
	public static long getDiskFreeSpace() {
		File base_dir;
		if( UnityBridge.isExternalStorageAvailable() && UnityBridge.isExternalStorageWritable() ) {
			base_dir = Environment.getExternalStorageDirectory();
		}
		else {
			base_dir = Environment.getDataDirectory();
		}
		
		StatFs stat_fs = new StatFs(base_dir.getAbsolutePath());
		long free_space; 
		// The long StatFs getters exist from API 18 on, and older devices use the int versions.
		// Those int results are widened into long variables, so the product is still computed in
		// long.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
			long block_size = stat_fs.getBlockSizeLong();
			long blocks = stat_fs.getAvailableBlocksLong();
			free_space = (block_size * blocks) / 1024;
		} 
		else {
			long block_size = stat_fs.getBlockSize();
			long blocks = stat_fs.getAvailableBlocks();
			free_space = (block_size * blocks) / 1024;
		}
		return free_space;
	}

	public static String getDefaultLocaleString() {
		return Locale.getDefault().toString();
	}

	/**
	 * Yields an empty string instead of null or a thrown exception, so the caller always receives
	 * a string.
	 */
	public static String getDefaultLocaleCountry() {
		String locale;
		try {
			locale = Locale.getDefault().getCountry();
			if (locale == null) {
				locale = "";
			}
		} catch (Exception e) {
			locale = "";
		}
		return locale;
	}

	public static String getDefaultLocaleLanguage() {
		String language;
		try {
			language = Locale.getDefault().getLanguage();
			if (language == null) {
				language = "";
			}
		} catch (Exception e) {
			language = "";
		}
		return language;
	}

	public static String getDeviceTimeZone() {
		return TimeZone.getDefault().getID();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Constructs the request with aListener, calls createResemaraDetectionId on it before
	 * returning, and hands the same request object back to the caller.
	 */
	public static ResemaraDetectionIdentiferRequest getResemaraDetectionId(Listener aListener) {
		ResemaraDetectionIdentiferRequest request = new ResemaraDetectionIdentiferRequest(aListener);
		request.createResemaraDetectionId();

		return request;
	}
	
	/**
	 * Maps the battery broadcast's status to a BatteryStatusKind int. Discharging and not-charging
	 * both become Discharging, while a missing intent, a missing extra (-1) or an unlisted status
	 * gives Unknown.
	 */
	public static int getBatteryStatus() {
		BatteryStatusKind kind = BatteryStatusKind.Unknown;

		Intent  intent = getBatteryIntent();
		
		if (intent == null) {
			return kind.getKindInt();
		}

		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			kind = BatteryStatusKind.Charging;
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			kind = BatteryStatusKind.Discharging;
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			kind = BatteryStatusKind.Full;
			break;
		default:
			break;
		}

		return kind.getKindInt();
	}
	
	public static int getBatteryLevel() {
		Intent  intent = getBatteryIntent();
		
		if (intent == null) {
			return 0;
		}

		// Returns EXTRA_LEVEL exactly as reported, without dividing by EXTRA_SCALE, and 0 when the
		// extra is absent.
		return intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	}

	/**
	 * 外部ストレージがマウントされているかチェック
	 */
	private static boolean isExternalStorageAvailable() {
		boolean ret = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * 外部ストレージが書き込み可能かチェック
	 */
	private static boolean isExternalStorageWritable() {
		// Only the mounted read-only state gives false, so any other state passes, including
		// unmounted; the callers pair this check with isExternalStorageAvailable.
		boolean ret = true;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ) {
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Sums total PSS, in kilobytes, over the memory infos returned for this process's single pid.
	 */
	public static long getUsedMemory() {
		ActivityManager activityManager = (ActivityManager)UnityPlayer.currentActivity.getApplication().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		int[] pids = new int[] { android.os.Process.myPid() };
		Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
		
		long result = 0;
		for (Debug.MemoryInfo memoryInfo : memoryInfos) {
			result = result + memoryInfo.getTotalPss();
		}
		return result;
	}

 	/**
 	 * getApplicationInfo throws if packageName is not installed, and the catch turns that into
 	 * false. Otherwise uriScheme is opened with ACTION_VIEW in a new task, and a failure to start
 	 * the activity also returns false.
 	 */
 	public static boolean LaunchApp(String uriScheme, String packageName) {
		boolean bRet = true;

		try {
			UnityPlayer.currentActivity.getApplication().getApplicationContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriScheme));
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			UnityPlayer.currentActivity.startActivity(myIntent);
		} catch (Exception e) {
			bRet = false;
		}
		return bRet;
	}

	private static Intent getBatteryIntent() {
		Context context = UnityPlayer.currentActivity.getApplication().getApplicationContext();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver only returns the current sticky ACTION_BATTERY_CHANGED
		// intent, or null, and leaves no receiver registered.
		return context.registerReceiver(null, intentFilter);
	}

	/**
	 * The private constructor keeps the class usable only through its static methods.
	 */
	private UnityBridge() {
	}
}
