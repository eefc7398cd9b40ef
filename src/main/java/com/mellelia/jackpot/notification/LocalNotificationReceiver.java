package com.mellelia.jackpot.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm of a one-shot entry: posts the stored notification, then removes its data.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int notificationId = intent.getIntExtra(NotificationUtil.INTENT_KEY_NOTIFICATION_ID, -1);
		NotificationData data = NotificationUtil.getNotificationData(context, notificationId);
		if (data == null) {
			return;
		}
		NotificationUtil.notify(context, notificationId, data.getTitle(), data.getMessage(), data.getSoundName(), data.getUserInfo());
		NotificationUtil.removeNotificationData(context, notificationId);
	}
}
