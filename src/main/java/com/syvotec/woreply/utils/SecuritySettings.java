package com.syvotec.woreply.utils;

import android.content.Context;

import com.syvotec.woreply.db.KeyValueStore;

/**
 * All values live in FWD_SECURITY_SETTINGS_MAP. A flag counts as on only when the stored string is
 * exactly "true".
 */
public class SecuritySettings {
	
	/**
	 * A missing or non-numeric count yields 0.
	 */
	public static int getCount(Context ctx) {
		String countStr = KeyValueStore.getInstance(ctx).getFromMap(
				"FWD_SECURITY_SETTINGS_MAP", "count");

		try {
			int count = Integer.parseInt(countStr);
			return count;
		} catch (Exception e) {
			
		}

		return 0;
	}
	
	
	public static String getEmail(Context ctx) {
		String recv = KeyValueStore.getInstance(ctx).getFromMap(
				"FWD_SECURITY_SETTINGS_MAP", "email");
		return recv;
	}

	public static String getPhone(Context ctx) {
		String count = KeyValueStore.getInstance(ctx).getFromMap(
				"FWD_SECURITY_SETTINGS_MAP", "phone");
		return count;
	}
	
	public static boolean isAutoControlOn(Context ctx) {
		String switchStatus = KeyValueStore.getInstance(ctx).getFromMap(
				"FWD_SECURITY_SETTINGS_MAP", "autoControlSwitch");
		if (switchStatus != null && switchStatus.equals("true")) {
			return true;
		}
		return false;
	}
	
	/**
	 * The close flag is stored per month key, so a flag set by closeCurrent stops applying once
	 * getThisMonthKey returns a new key.
	 */
	public static boolean isClosed(Context ctx) {
		String currentMonth = StatUtils.getThisMonthKey();
		String closed_currentMonth = KeyValueStore.getInstance(ctx).getFromMap(
				"FWD_SECURITY_SETTINGS_MAP", "close_" + currentMonth);

		if (closed_currentMonth != null
				&& closed_currentMonth.equals("true")) {
			return true;
	 
		}
		return false;
		
	}
	
	public static boolean isNotifyOn(Context ctx) {
		String currentMonth = StatUtils.getThisMonthKey();
		String notifyCurrentMonth = KeyValueStore.getInstance(ctx).getFromMap(
				"FWD_SECURITY_SETTINGS_MAP", "notify_" + currentMonth);
		if (notifyCurrentMonth != null
				&& notifyCurrentMonth.equals("true")) {
			return true;
		}
		return false;
	}
	
	public static boolean isNotifySwitchOn(Context ctx) {
		String notifySwitch = KeyValueStore.getInstance(ctx).getFromMap(
				"FWD_SECURITY_SETTINGS_MAP", "notifySwitch");
		if (notifySwitch != null
				&& notifySwitch.equals("true")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Writes only the current month's key. Keys from earlier months remain in the map.
	 */
	public static void closeCurrent(Context ctx) {
		
		String currentMonth = StatUtils.getThisMonthKey();
		KeyValueStore.getInstance(ctx).putInMap(
				"FWD_SECURITY_SETTINGS_MAP",
				"close_" + currentMonth, "true");
		
	}
	
	public static void enableNotify(Context ctx) {
		String currentMonth = StatUtils.getThisMonthKey();
		KeyValueStore.getInstance(ctx).putInMap(
				"FWD_SECURITY_SETTINGS_MAP",
				"notify_" + currentMonth, "true");
		
	}
	
}
