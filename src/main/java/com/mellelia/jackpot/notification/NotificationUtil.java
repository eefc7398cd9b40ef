/*
 * Stores local notification data and posts local notifications. saveNotificationData serialises a
 * notification's fields to JSON in the default SharedPreferences under a per-id key and records
 * the id in a comma-separated id list; getNotificationData reads that JSON back, and
 * removeNotificationData deletes both entries. getNotificationIntent and getPendingIntent build
 * the intent used to deliver a notification, aimed at TimerNotificationService for repeating ones
 * and LocalNotificationReceiver otherwise, with the notification id as request code. notify builds
 * and posts the visible notification, whose tap reopens the app with the content as extras.
 */
package com.mellelia.jackpot.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

// ローカルプッシュ

public final class NotificationUtil {

	// アプリ立ち上げ時キー
	public static final String INTENT_KEY = "jackpot_notification";
	/**
	 * notify puts these extras on the launch intent, so the opened app can read the tapped
	 * notification's id and content.
	 */
	public static final String INTENT_KEY_NOTIFICATION_ID = "jackpot_notification_id";
	public static final String INTENT_KEY_TITLE = "title";
	public static final String INTENT_KEY_MESSAGE = "message";
	public static final String INTENT_KEY_SOUND_NAME = "sound_name";
	public static final String INTENT_KEY_USER_INFO = "user_info";
	
	// 永続化
	private static final String JSON_KEY_TITLE = "title";
	/**
	 * Field names of the JSON stored for each notification; getNotificationData reads back the
	 * same names.
	 */
	private static final String JSON_KEY_MESSAGE = "message";
	private static final String JSON_KEY_IS_REPEAT = "is_repeat";
	private static final String JSON_KEY_DAYOFWEEK = "day_of_week";
	private static final String JSON_KEY_HOUR = "hour";
	private static final String JSON_KEY_MINUTES = "minutes";
	private static final String JSON_KEY_SECOND = "second";
	private static final String JSON_KEY_SOUND_NAME = "sound_name";
	private static final String JSON_KEY_USER_INFO ="user_info";

	/**
	 * Each notification's JSON is stored under this prefix plus its id, so id 5 gives
	 * JACKPOT_LOCAL_NOTIFICATION_5. The id-list key shares the prefix, but a key built from an int
	 * can never equal it.
	 */
	private static final String PREF_KEY_NOTIFICATION_PREFIX = "JACKPOT_LOCAL_NOTIFICATION_";
	private static final String PREF_KEY_NOTIFICATION_IDS = "JACKPOT_LOCAL_NOTIFICATION_IDS";

	/**
	 * Repeating notifications target a service and one-shot ones a broadcast receiver, so
	 * getPendingIntent must get the same isRepeat value to match getService or getBroadcast.
	 */
	public static synchronized Intent getNotificationIntent(Context context, boolean isRepeat) {
		Intent intent = new Intent(context, isRepeat ? TimerNotificationService.class : LocalNotificationReceiver.class);
		intent.setAction("com.mellelia.jackpot.intent.action.LOCALPUSH");

		return intent;
	}

	public static synchronized PendingIntent getPendingIntent(Context context, Intent intent, int notificationId, boolean isRepeat) {
		PendingIntent pendingintent;
		if (isRepeat) {
			// The notification id is the request code, so each id has its own PendingIntent, and
			// FLAG_CANCEL_CURRENT replaces an existing one for the same id and intent.
			pendingintent = PendingIntent.getService(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		} else {
			pendingintent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}

		return pendingintent;
	}

	/**
	 * Returns true only when both the data commit and the id-list update succeed. Saving an id
	 * again overwrites its JSON without duplicating it in the list.
	 */
	public static synchronized boolean saveNotificationData(Context context, int notificationId, String title, String message, int dayOfWeek, int hour, int minutes,
			int second, String soundName, boolean isRepeat, String[] keys, String[] values) {
		JSONObject json = new JSONObject();
		try {
			json.put(JSON_KEY_TITLE, title);
			json.put(JSON_KEY_MESSAGE, message);
			json.put(JSON_KEY_DAYOFWEEK, dayOfWeek);
			json.put(JSON_KEY_HOUR, hour);
			json.put(JSON_KEY_MINUTES, minutes);
			json.put(JSON_KEY_SECOND, second);
			json.put(JSON_KEY_SOUND_NAME, soundName);
			json.put(JSON_KEY_IS_REPEAT, isRepeat);

			// user_info is stored as one flat string built from the key and value arrays, not as a
			// nested JSON object.
			String jsonString = convertJsonString(keys, values);
			json.put(JSON_KEY_USER_INFO, jsonString);
		} catch (JSONException e) {
			Log.e(e.getMessage());
			return false;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putString(getNotificationDataKey(notificationId), json.toString());

		// Because && short-circuits, the id list is updated only after the data commit has
		// succeeded.
		return (edit.commit() && saveNotificationIds(context, notificationId));
	}

	/**
	 * Returns null when the key is missing or empty, or when the JSON lacks a required field or
	 * holds the wrong type. sound_name is optional and stays unset when it is absent or JSON null.
	 */
	public static synchronized NotificationData getNotificationData(Context context, int notificationId) {
		String key = getNotificationDataKey(notificationId);
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			if (!pref.contains(key)) {
				Log.e("shardPreferences is not contains:" + key);
				return null;
			}

			String json = pref.getString(key, "");
			if ("".equals(json)) {
				Log.e("shardPreferences has not data:" + key);
				return null;
			}
			NotificationData notificationData = new NotificationData();

			JSONObject jsonObject = new JSONObject(json);
			notificationData.setTitle(jsonObject.getString(JSON_KEY_TITLE));
			notificationData.setMessage(jsonObject.getString(JSON_KEY_MESSAGE));
			notificationData.setIsRepeat(jsonObject.getBoolean(JSON_KEY_IS_REPEAT));
			notificationData.setDayOfWeek(jsonObject.getInt(JSON_KEY_DAYOFWEEK));
			notificationData.setHour(jsonObject.getInt(JSON_KEY_HOUR));
			notificationData.setMinutes(jsonObject.getInt(JSON_KEY_MINUTES));
			notificationData.setSecond(jsonObject.getInt(JSON_KEY_SECOND));

			if (!jsonObject.isNull(JSON_KEY_SOUND_NAME)) {
				notificationData.setSoundName(jsonObject.getString(JSON_KEY_SOUND_NAME));
			}
				
			notificationData.setUserInfo(jsonObject.getString(JSON_KEY_USER_INFO));

			return notificationData;
		} catch (JSONException e) {
			Log.e(e.getMessage());
			return null;
		}
	}

	/**
	 * Removes the stored JSON, then drops the id from the list; the list update is skipped if the
	 * first commit fails.
	 */
	public static synchronized boolean removeNotificationData(Context context, int notificationId) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.remove(getNotificationDataKey(notificationId));
		return (edit.commit() && removeNotificationId(context, notificationId));
	}

	/**
	 * Posts under notificationId, so posting the same id again replaces the notification already
	 * shown. Tapping it reopens the app's launch activity with the notification content as extras.
	 */
	public static void notify(Context context, Integer notificationId, String title, String message, String soundName, String userInfo) {

		// 通知バーのタップ時のIntent設定。
		PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(INTENT_KEY, true);
		intent.putExtra(INTENT_KEY_NOTIFICATION_ID, notificationId);
		intent.putExtra(INTENT_KEY_TITLE, title);
		intent.putExtra(INTENT_KEY_MESSAGE, message);
		intent.putExtra(INTENT_KEY_SOUND_NAME, soundName);
		intent.putExtra(INTENT_KEY_USER_INFO, userInfo);

		// With the id as request code, FLAG_UPDATE_CURRENT keeps one tap intent per id and
		// refreshes its extras on each call.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// ApplicationInfo取得
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(e.getMessage());
			return;
		}

		// アイコンのリソースID設定。FCM版のリソースID設定を使用する
		int smallIcon = applicationInfo.icon;
		// Uses the Firebase messaging default icon from manifest meta-data when it is present, and
		// the app icon otherwise.
		smallIcon = applicationInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon", smallIcon);

		// icon backgroundのリソースID設定。FCM版のリソースID設定を使用する
		int iconColor = Color.TRANSPARENT;
		try {
			// The meta-data holds a colour resource id, where 0 means none is set. It is resolved
			// through getResources().getInteger, and a missing resource keeps the transparent
			// default.
			int icon_background_id = applicationInfo.metaData.getInt("com.google.firebase.messaging.default_notification_color");
			if (icon_background_id != 0) {
				iconColor = context.getResources().getInteger(icon_background_id);
			}
		} catch (Resources.NotFoundException e) {
			Log.e(e.getMessage());
			iconColor = Color.TRANSPARENT;
		}

		int defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
		// サウンド設定。サウンド指定があった場合はデフォルトのサウンドにしない
		Uri sound = getSoundUri(soundName);
		// This compares by reference, which works because getSoundUri returns the Uri.EMPTY
		// constant itself when there is no custom sound. Only in that case is the system default
		// sound added.
		if(sound == Uri.EMPTY) {
		    defaults |= Notification.DEFAULT_SOUND;
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);
		builder.setTicker(title);
		builder.setSmallIcon(smallIcon);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setWhen(System.currentTimeMillis());
		builder.setSound(sound, AudioManager.STREAM_NOTIFICATION);
		// デフォルト値の設定
		builder.setDefaults(defaults);
		// smallIcon Color設定
		builder.setColor(iconColor);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, builder.build());
	}
	
	/**
	 * Appends the id to the stored comma-separated list unless it is already there, and always
	 * rewrites the list. For example, a stored 3,7 with id 9 gives 3,7,9, while id 7 leaves 3,7.
	 */
	public static boolean saveNotificationIds(Context context, int notificationId) {
		String[] ids = getNotificationIds(context);
		if (ids == null) {
			ids = new String[] { String.valueOf(notificationId) };
		} else if (!Arrays.asList(ids).contains(String.valueOf(notificationId))) {
			ids = Arrays.copyOf(ids, ids.length + 1);
			ids[ids.length - 1] = String.valueOf(notificationId);
		}
		
		StringBuilder idsStringBuilder = new StringBuilder();
		for (String id : ids) {
			idsStringBuilder.append(id).append(",");
		}
		// ids always has at least one entry here, so the builder ends with a comma, and the
		// substring drops it.
		String idsString = idsStringBuilder.substring(0, idsStringBuilder.length() - 1);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putString(PREF_KEY_NOTIFICATION_IDS, idsString);

		return edit.commit();
	}

	/**
	 * Rewrites the list without the id; removing the only id stores an empty string, which
	 * getNotificationIds reads as null. If no list exists, it returns true without writing.
	 */
	public static boolean removeNotificationId(Context context, int notificationId) {

		boolean result = true;
		String[] ids = getNotificationIds(context);
		if (ids != null && ids.length != 0) {

			StringBuilder idsStringBuilder = new StringBuilder();
			for (String id : ids) {
				if (!String.valueOf(notificationId).equals(id)) {
					idsStringBuilder.append(id).append(",");
				}
			}

			String idsString = "";
			if (idsStringBuilder.length() > 0) {
				idsString = idsStringBuilder.substring(0, idsStringBuilder.length() - 1);
			}

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			Editor edit = pref.edit();
			edit.putString(PREF_KEY_NOTIFICATION_IDS, idsString);

			result = edit.commit();
		}

		return result;
	}

	/**
	 * Clears only the id list; the per-id JSON entries remain in preferences.
	 */
	public static void removeAllNotificationIds(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().remove(PREF_KEY_NOTIFICATION_IDS).commit();
	}

	public static String[] getNotificationIds(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String idsString = pref.getString(PREF_KEY_NOTIFICATION_IDS, "");
		// A missing or empty list gives null rather than an empty array, so callers check for
		// null.
		return (idsString.length() == 0) ? null : idsString.split(",");
	}

	/**
	 * soundName is treated as a file path, and a null, empty or nonexistent path gives Uri.EMPTY,
	 * which notify takes as a request for the default sound.
	 */
	private static Uri getSoundUri(String soundName) {
		// サウンド未指定の場合は EMPTY
		if(soundName == null || soundName.equals("")) {
			return Uri.EMPTY;
		}
		File file = new File(soundName);
		if(!file.exists()) {
			return Uri.EMPTY;
		}
		return Uri.fromFile(file);
	}

	private static String getNotificationDataKey(int notificationId) {
		return PREF_KEY_NOTIFICATION_PREFIX + notificationId;
	}

	/**
	 * Joins the pairs as key:value separated by commas, so keys {a,b} with values {1,2} give
	 * a:1,b:2, and empty keys give an empty string. values needs at least as many entries as keys,
	 * and null keys throws.
	 */
	private static String convertJsonString(String []keys,String [] values){

		StringBuilder user_builder=new StringBuilder();

    	for(int i=0;i<keys.length;i++){			
			

			user_builder.append(keys[i]).append(':').append(values[i]);
			
			if(i<keys.length-1){
				user_builder.append(',');
			}
			
		}			
		return user_builder.toString();
	}

	
}
