package com.mellelia.jackpot.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the alarm of a repeat entry: posts the stored notification and keeps its data, since
 * the entry fires again.
 */
public class TimerNotificationService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int notificationId = intent.getIntExtra(NotificationUtil.INTENT_KEY_NOTIFICATION_ID, -1);
		NotificationData data = NotificationUtil.getNotificationData(this, notificationId);
		if (data != null) {
			NotificationUtil.notify(this, notificationId, data.getTitle(), data.getMessage(), data.getSoundName(), data.getUserInfo());
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
