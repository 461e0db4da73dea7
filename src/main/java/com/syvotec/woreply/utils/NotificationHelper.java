/*
 * Builds and posts the app's notifications: plain and insistent message alerts, ongoing status
 * notices, the foreground service notification, reply alerts and new-message alerts. A tap opens
 * SplashActivity, or a class given by the caller, through a PendingIntent from AndroidUtils that
 * carries extras such as msgContent and notificationID. On Android O and above each notification
 * is tied to one of four channel ids: Message_Notification, GOING_NOTIF_CHANNEL_ID,
 * brirodor_replynotif and the package name. The channel is created just before posting.
 * Notification ids decide which notifications replace each other: 1637 for the service,
 * Integer.MAX_VALUE shared by ongoing and SMS notices, 0 shared by reply and new-message alerts,
 * and a random id for each showNotification call.
 */
package com.syvotec.woreply.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.brirodor.base.utils.ContactUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.StubLogger;
import com.syvotec.woreply.domain.SMSForwardLog;
import com.syvotec.woreply.ui.main.SplashActivity;

import java.util.Random;

public class NotificationHelper {
	/**
	 * Source of notification ids, used only by showNotification.
	 */
	private static Random random = new Random();
	/**
	 * The class holds only static helpers, so no instances are made.
	 */
	private NotificationHelper() {
	}

	/**
	 * Removes only this app's status notification, id 1637, the one the services post. Both
	 * branches cancel the same id and differ only in how the manager is looked up.
	 */
	public static void cancelNotification(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NotificationManager manager = context.getSystemService(NotificationManager.class);
			manager.cancel(1637);
		} else {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1637);
		}
	}

	/**
	 * Plain alias that behaves exactly like showNotification.
	 */
	public static void postNotification(Context context, String title, String content) {
		showNotification(context, title, content);
	}

	public static void showNotification(Context context, String title, String content) {
		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("msgContent", content);
		intent.putExtra("notificationID", 786);
		// CLEAR_TOP together with SINGLE_TOP reuses a SplashActivity already on top instead of
		// stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// The request code is the current time cut to an int, so calls made in different
		// milliseconds get separate PendingIntents, and FLAG_UPDATE_CURRENT does not overwrite the
		// extras of an earlier notification. The cast keeps only the low 32 bits and may be
		// negative, which a request code allows.
		PendingIntent contentIntent = AndroidUtils.createPendingIntent(context,
				(int) System.currentTimeMillis(),
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT,
				AndroidUtils.PendingIntentType.activity);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The builder starts without a channel id; one is attached below only on Android O and
		// above.
		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(content)
				.setSmallIcon(R.drawable.ic_direct_reply_black_36dp)
				.setStyle(new Notification.BigTextStyle().bigText(content))
				.setContentIntent(contentIntent)
				.setPriority(Notification.PRIORITY_MAX);
		// From Android 8 a notification without a channel is not shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel must exist before notify on Android O and above. Creating an existing id
			// again does not reset the user's settings for it.
			createMessageChannel(context, notificationManager);
			builder.setChannelId("Message_Notification");
		}
		Notification notification = builder.build();
		// This assignment replaces any flags the builder set. The result is auto-cancel on tap
		// plus an insistent alert, whose sound repeats until the notification is cancelled or
		// opened.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
		// nextInt(Integer.MAX_VALUE) gives a value from 0 to Integer.MAX_VALUE - 1, so each call
		// almost always adds a new notification rather than replacing an earlier one.
		notificationManager.notify(random.nextInt(Integer.MAX_VALUE), notification);
	}

	public static void showOngoingNotification(Context context, String title, String content) {
		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("msgContent", content);
		intent.putExtra("notificationID", 786);
		// Create a pending intent that will launch SplashActivity
		PendingIntent contentIntent = AndroidUtils.createDefaultPendingIntent(context,
				(int) System.currentTimeMillis(),
				intent,
				AndroidUtils.PendingIntentType.activity);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String text = content;
		if (text.length() > 45) {
			text = text.substring(0, 45);
		}
		// Unlike showNotification, the intent carries no activity flags and there is no big-text
		// style, so the content shows as a single line.
		Notification.Builder notificationBuilder = new Notification.Builder(context);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(content);
		notificationBuilder.setSmallIcon(R.drawable.ic_direct_reply_black_36dp);
		notificationBuilder.setContentIntent(contentIntent);
		// Ongoing keeps the user from swiping the notification away, while auto-cancel still lets
		// a tap remove it.
		notificationBuilder.setOngoing(true);
		notificationBuilder.setNumber(100);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Uses the low-importance ongoing channel, not the message channel.
			notificationBuilder.setChannelId(ensureGoingChannel(context));
		}
		// With the fixed id Integer.MAX_VALUE, a later call or showSmsNotification replaces this
		// notice instead of adding another. getNotification is the older name for build.
		notificationManager.notify(Integer.MAX_VALUE, notificationBuilder.getNotification());
	}

	public static void showSmsNotification(Context context, String from, String to, String msgContent) {
		SMSForwardLog log = new SMSForwardLog();

		try {
			// Each party is shown by its contact name when ContactUtils finds one, otherwise by
			// the raw number. If a lookup throws, the log keeps only the fields set before the
			// exception, and the rest stay at their defaults.
			String fromNumberName = ContactUtils.findContactName(context, from);
			log.setFrom(from);
			if (fromNumberName != null) {
				log.setFrom(fromNumberName);
			}

			String toNumberName = ContactUtils.findContactName(context, to);
			log.setTo(to);
			if (toNumberName != null) {
				log.setTo(toNumberName);
			}
			log.setMsg(msgContent);
			log.setTime(System.currentTimeMillis());
		} catch (Exception e) {
			Log.e("WoReply2", e.getMessage(), e);
		}

		Intent intent = new Intent(context, SplashActivity.class);
		// The time is sent as text; concatenating with an empty string turns the long into its
		// decimal form.
		intent.putExtra("msgTime", "" + log.getTime());
		intent.putExtra("msgContent", log.getMsg());
		intent.putExtra("msgFrom", log.getFrom());
		intent.putExtra("msgTo", log.getTo());
		// 设定notificationID，便于点击后取消通知显示
		intent.putExtra("notificationID", 786);
		// Create a pending intent that will launch SplashActivity
		PendingIntent contentIntent = AndroidUtils.createDefaultPendingIntent(context,
				(int) System.currentTimeMillis(),
				intent,
				AndroidUtils.PendingIntentType.activity);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String title = context.getString(R.string.notification_title);
		String shortContent = msgContent;
		// Example: "Hello world!" has 12 characters, which is more than 10, so the body shows
		// "Hello worl...". Texts of 10 characters or fewer are shown whole.
		if (msgContent.length() > 10) {
			shortContent = msgContent.substring(0, 10) + "...";
		}
		String contentFormat = context.getString(R.string.notification_detail);
		// The three format arguments are passed in this order: sender, recipient, then the
		// shortened text.
		String content = String.format(contentFormat, log.getFrom(), log.getTo(), shortContent);
		StubLogger.logInfo("NEW_MESSAGE_NOTIFY");

		Notification.Builder notificationBuilder = new Notification.Builder(context);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(content);
		notificationBuilder.setSmallIcon(R.drawable.ic_direct_reply_black_36dp);
		notificationBuilder.setContentIntent(contentIntent);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setNumber(100);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationBuilder.setChannelId("Message_Notification");
		}
		Notification notification = notificationBuilder.getNotification();
		// The channel named above must exist before notify on Android O and above, so this call
		// has to stay ahead of notify. Below O it does nothing.
		createMessageChannel(context,notificationManager);

		notificationManager.notify(Integer.MAX_VALUE, notification);
	}

	public static void showPlaceholderNotification(Context context, String coloros_sms_key_context, String coloros_sms_key_subject, String coloros_sms_key_address, String coloros_sms_key_service_center) {

	}

	public static Notification buildDefaultServiceNotification(Context context) {
		String successTitle = context.getString(R.string.service_is_running);
		String text = successTitle;
		// When ServiceConsent reports the auto switch off, the text changes to the not-running
		// message; the notification is still built either way.
		if (!ServiceConsent.isAutoSwitchOn(context)) {
			text = context.getString(R.string.service_is_not_running);
		}

		return buildServiceNotification(context, text);
	}

	/**
	 * Used by buildDefaultServiceNotification and by callers that pass their own status text. The
	 * notificationID extra 1637 matches the id the foreground service posts under.
	 */
	public static Notification buildServiceNotification(Context context, String text) {
		String title = context.getString(R.string.service_ntf_title);

		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("msgContent", text);
		intent.putExtra("notificationID", 1637);

		PendingIntent contentIntent = AndroidUtils.createDefaultPendingIntent(context,
				(int) System.currentTimeMillis(),
				intent,
				AndroidUtils.PendingIntentType.activity);

		RemoteViews customNotificationView = new RemoteViews(
				context.getPackageName(),
				R.layout.notification_layout_normal
		);
		customNotificationView.setTextViewText(R.id.sub_title, title);
		customNotificationView.setTextViewText(R.id.content, text);
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

		// Below O, ensureGoingChannel returns an empty id, which NotificationCompat ignores, so
		// the MIN priority sets how prominent the notice is. On O and above, the channel's low
		// importance decides this instead.
		Notification notification = new NotificationCompat.Builder(context, ensureGoingChannel(context))
				.setContentTitle(title)
				.setContentText(text)
				.setSmallIcon(R.drawable.ic_direct_reply_black_24dp)
				.setAutoCancel(true)   // Dismiss notification on tap
				.setOngoing(true)      // Make sure the notification persists
				.setContentIntent(contentIntent)  // Trigger intent when notification is tapped
				.setPriority(Notification.PRIORITY_MIN)
				.build();

		return notification;
	}

	/**
	 * Fetched from the first context passed in, then shared by showReplyNotification and
	 * showNewMessageNotification.
	 */
	private static NotificationManager mNotificationManager;
	public static void showReplyNotification(Context context, String title, String message, Class aClass) {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		NotificationCompat.Builder mBuilder = null;
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// 创建 Notification Channel
			String channel_id = "brirodor_replynotif";

			// An existing channel is reused as it is, so its name stays the title from the first
			// call; later titles do not rename it.
			NotificationChannel channel = mNotificationManager.getNotificationChannel(channel_id);

			if (channel == null) {
				channel = new NotificationChannel(channel_id, title, NotificationManager.IMPORTANCE_HIGH);
				// Configure the notification channel.
				channel.enableVibration(true);
				mNotificationManager.createNotificationChannel(channel);
			}

			Intent intent = new Intent(context, aClass);

			mBuilder = new NotificationCompat.Builder(context, channel_id);
			// With the fixed request code 0, every reply notification for the same target class
			// shares one PendingIntent.
			PendingIntent clickPendingIntent = AndroidUtils.createDefaultPendingIntent(
					context, 0, intent, AndroidUtils.PendingIntentType.activity);
			mBuilder.setContentTitle(title)
					.setSmallIcon(android.R.drawable.ic_popup_reminder)
					.setContentText(message)
					.setDefaults(Notification.DEFAULT_ALL)
					.setAutoCancel(true)
					.setContentIntent(clickPendingIntent)
					.setTicker(message)
					.setVibrate(new long[]{100, 500});

			// The default notification sound is added only when AppStateUtils does not report
			// silent mode.
			if (!AppStateUtils.isSilentMode(context)) {
				mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}

		} else {
			// Below O the channel id is ignored. The HIGH priority set below gives the importance
			// that the channel gives on O and above.
			mBuilder = new NotificationCompat.Builder(context, "brirodor_replynotif");
			Intent intent = new Intent(context, aClass);

			PendingIntent clickPendingIntent = AndroidUtils.createDefaultPendingIntent(
					context, 0, intent, AndroidUtils.PendingIntentType.activity);

			mBuilder.setContentTitle(title)
					.setSmallIcon(android.R.drawable.ic_popup_reminder)
					.setContentText(message)
					.setDefaults(Notification.DEFAULT_ALL)
					.setAutoCancel(true)
					.setContentIntent(clickPendingIntent)
					.setTicker(message)
					.setVibrate(new long[]{100, 500})
					.setPriority(Notification.PRIORITY_HIGH);

			if (!AppStateUtils.isSilentMode(context)) {
				mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}
		}

		Notification notification = mBuilder.build();
		// Id 0 is shared with showNewMessageNotification, so each reply alert replaces the
		// previous one, and either kind replaces the other.
		mNotificationManager.notify(0, notification);
	}

	private static String ensureGoingChannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Called before every ongoing or service notification so the channel is sure to exist.
			// The id returned is this constant.
			String channelId = "GOING_NOTIF_CHANNEL_ID";
			CharSequence channelName = context.getString(R.string.foreground_service_channel_name);
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
			// 注册通道，注册后除非卸载再安装否则不改变
			NotificationManager manager = context.getSystemService(NotificationManager.class);
			manager.createNotificationChannel(channel);
			return channel.getId();
		} else {
			// No channel below API 26
			return "";
		}
	}


	/**
	 * Message channel used by showNotification and showSmsNotification. The vibration pattern
	 * alternates wait and vibrate durations in milliseconds, starting with a 100 ms wait.
	 */
	private static void createMessageChannel(Context context,NotificationManager mNotificationManager) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = context.getString(R.string.new_notify_foreground_channel_name);
			int importance = NotificationManager.IMPORTANCE_HIGH;
			String category = "Message_Notification";
			NotificationChannel channel = new NotificationChannel(category, name, importance);
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			mNotificationManager.createNotificationChannel(channel);
		}
	}

	public static void showNewMessageNotification(Context context, String title, String content) {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Intent intent = new Intent(context, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent contentIntent = AndroidUtils.createDefaultPendingIntent(
				context, 0, intent, AndroidUtils.PendingIntentType.activity);

		long[] vibrationPattern = {0, 500, 1000, 1500};

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// The package name serves as the channel id, so all new-message alerts go to one
			// channel named after the app.
			String CHANNEL_ID = context.getPackageName();
			CharSequence name = context.getString(R.string.new_message_notification);
			Notification.Builder notificationBuilder = new Notification.Builder(context).setContentTitle(title)
					.setContentText(content)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.ic_direct_reply_black_24dp)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
					.setVibrate(vibrationPattern)
					.setContentIntent(contentIntent)
					.setPriority(Notification.PRIORITY_HIGH)
					.setDefaults(Notification.DEFAULT_ALL)
					.setChannelId(CHANNEL_ID)
					.setSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
			NotificationChannel notificationChannel;
			{
				// The channel is created on every call with default importance. Re-creating an
				// existing channel keeps its current settings, apart from name changes.
				notificationChannel = new NotificationChannel(CHANNEL_ID,
						name, NotificationManager.IMPORTANCE_DEFAULT);
				mNotificationManager.createNotificationChannel(notificationChannel);
			}
			// Id 0 is shared with showReplyNotification.
			mNotificationManager.notify(0, notificationBuilder.build());
		} else {
			// Below O the heading is a fixed string, and the caller's title becomes the body text.
			Notification notification = new Notification.Builder(context).setContentTitle("\u60a8\u6709\u4e00\u6761\u65b0\u6d88\u606f New Message").setContentText(title)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.ic_direct_reply_black_24dp)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
					.setVibrate(vibrationPattern)
					.setContentIntent(contentIntent)
					.setWhen(System.currentTimeMillis())
					.setPriority(Notification.PRIORITY_HIGH)
					.setDefaults(Notification.DEFAULT_ALL)
					.setSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)
					.build();
			mNotificationManager.notify(0, notification);
		}
	}

	public static void startForegroundNotification(Service service, Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Id 1637 is the one cancelNotification removes. Below O the service is not put in the
			// foreground here.
			service.startForeground(1637, NotificationHelper.buildDefaultServiceNotification(context));
		}
	}
}
