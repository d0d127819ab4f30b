/*
 * Lazily created singleton that posts one chat notification per sender number. On Android O and
 * later it creates the messages channel once, in the constructor. Tapping a notification opens the
 * chat activity for that number.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

public final class Notifier
{
	private static Notifier instance;
	private Context context;
	private final NotificationManager manager;

	private Notifier(Context context)
	{
		// Keeps the application context, so the singleton holds no activity alive.
		this.context = context.getApplicationContext();
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel("messages", context.getString(R.string.util_channel_messages), NotificationManager.IMPORTANCE_DEFAULT));
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls ignore
	 * their context argument.
	 */
	public static synchronized Notifier getInstance(Context context)
	{
		if (instance == null)
			instance = new Notifier(context);
		return instance;
	}

	/**
	 * Replaces the context used for later intents and contact lookups; the manager fetched at
	 * construction stays the same.
	 */
	public void setService(Context service)
	{
		context = service;
	}

	// One notification per sender; tapping it opens the chat with that number.
	public void showMessageNotification(String number, String text)
	{
		Intent open = new Intent().setClassName(context, "com.elvalio.itelmobiledialer.ims.SendMessageActivity")
				.putExtra("number", number).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// When no contact name is found (null), the title falls back to the raw number.
		String name = ContactLookup.getContactName(context, number);
		Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, "messages") : new Notification.Builder(context);
		// The number's hashCode as request code gives each sender its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes its extras when it is reused.
		b.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(name == null ? number : name).setContentText(text)
				.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, number.hashCode(), open,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// Tag is the number and the id is fixed at 1, so a new message from the same sender
		// replaces the earlier notification instead of adding another.
		manager.notify(number, 1, b.build());
	}
}
