package com.syvotec.woreply.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AndroidUtils {
	private AndroidUtils() {

	}

	public enum PendingIntentType{
		activity,broadcast,service
	}
	/**
	 * @param context
	 * @param requestCode
	 * @param intent
	 * @param flag
	 * @return
	 */
	public static PendingIntent createPendingIntent(Context context, int requestCode, Intent intent, int flag, PendingIntentType pit) {
		// From Android 12 (API 31) a PendingIntent must declare its mutability. FLAG_IMMUTABLE is
		// added so callers can pass only FLAG_ONE_SHOT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flag = flag | PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pi = null;
		if(pit == PendingIntentType.activity) {
			pi = PendingIntent.getActivity(context,requestCode,intent,flag);
		} else if(pit == PendingIntentType.broadcast) {
			pi = PendingIntent.getBroadcast(context,requestCode,intent,flag);
		} else if(pit == PendingIntentType.service) {
			pi = PendingIntent.getService(context,requestCode,intent,flag);
		}

		// Null when pit is null.
		return pi;
		
	}

	/**
	 * One-shot: the intent can be sent only once.
	 */
	public static PendingIntent createDefaultPendingIntent(Context context, int requestCode, Intent intent, PendingIntentType pit) {
		return createPendingIntent(context,requestCode,intent, PendingIntent.FLAG_ONE_SHOT,pit);
	}

}
