/*
 * Writes an error-level message to Android's log under one fixed tag.
 */
package com.mellelia.jackpot.notification;

/**
 * NotificationUtil's error log.
 */
final class Log {

	private static final String TAG = "JackpotNotification";

	static void e(String message) {
		android.util.Log.e(TAG, message);
	}

	private Log() {
	}
}
