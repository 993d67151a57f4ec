/*
 * Posts backup and restore results to the status bar; every call reuses one id, so a new
 * notification replaces the previous one rather than adding another.
 */
package com.brinolix.domain;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/** 在通知栏显示备份与恢复的结果 */
public class NotificationHelper {
	private static final int NOTIFICATION_ID = 1;
	private Context context;

	private NotificationHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns a new helper on every call; nothing is cached.
	 */
	public static NotificationHelper getInstance(Context context) {
		return new NotificationHelper(context);
	}

	public void showNotification(int icon, String ticker, String title, String text) {
		Notification notification = new Notification.Builder(context).setSmallIcon(icon)
				.setTicker(ticker).setContentTitle(title).setContentText(text).build();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}
}
