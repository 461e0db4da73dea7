package com.syvotec.woreply.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.woreply.domain.SMS;

import java.util.ArrayList;
import java.util.Calendar;

import com.brirodor.base.utils.StringUtils;
import smsstorage.MessageSaver;
import smsstorage.ThreadStore;

/**
 * 短信转发工具。
 */
public class SmsForwarder {

	/**
	 * Created on the first storeSms call and reused by every later call.
	 */
	private static ThreadStore ts;
	/**
	 * 普通短信转发锁
	 */
	private static Object lock = new Object();

	/**
	 * 直接发，无检查，无重发。
	 * 
	 * @param from
	 * @param body
	 * @param to
	 * @param ctx
	 */
	private static boolean sendParts(String from, String body, String to, Context ctx) {
		String content;
		if (body != null && body.trim().length() > 0) {
			content = body;
		} else {
			content = null;
		}
		if (content != null) {
			body = content;
		}
		SmsManager sm = SmsManager.getDefault();
		ArrayList<String> parts;
		try {
			// divideMessage splits the body into parts that each fit one SMS. If it throws, the
			// whole body goes out as a single part.
			parts = sm.divideMessage(body);
			AppLog.logRemoteIfEnabled(ctx,"divided parts=" + parts.size()+",for mfr:" + from );
		} catch (Exception e) {
			parts = new ArrayList<String>();
			parts.add(body);
			AppLog.logRemoteIfEnabled(ctx,"divided2 parts=" + parts.size()+",for mfr:" + from );
		}

		AppLog.logRemoteIfEnabled(ctx,"really sending sms from " + from + " to " + to + ",content:" + body);

		int c = parts.size();
		ArrayList<PendingIntent> pis = new ArrayList<PendingIntent>();
		// sendMultipartTextMessage expects one sent intent per part, so this list must stay the
		// same size as parts.
		for (int i = 0; i < c; i++) {
			Intent sentIn = new Intent("com.wozhuan.SMS_SENT").setPackage(ctx.getPackageName());
			// Only the last part carries LAST_PART, the message and the number, so a receiver of
			// com.wozhuan.SMS_SENT can treat one multipart send as one message.
			if(i == c-1) {
				sentIn.putExtra("LAST_PART", "true");
				sentIn.putExtra("message", body);
				sentIn.putExtra("toPhoneNumber", to);
			}

			// The request code is the current time in milliseconds, truncated to int, plus the part index.
			PendingIntent sentPI = AndroidUtils.createDefaultPendingIntent( ctx, (int)Calendar.getInstance().getTimeInMillis() + i, sentIn, AndroidUtils.PendingIntentType.broadcast);
			pis.add(sentPI);
		}
		sm.sendMultipartTextMessage(to, null, parts, pis, null);
		// Always true once handed to SmsManager. The send result arrives only through the SMS_SENT
		// broadcast.
		return true;
	}
	
	/**
	 * The thread id is looked up by address before the insert, so the stored row joins that
	 * address's thread.
	 */
	public static void storeSms(Context ctx,SMS sms) {
		if(ts ==null){
			ts = new ThreadStore(ctx);
		}
		sms.set_threadID(ts.getThreadId( sms.get_address()));
		ts.insertSms(sms);
		MessageSaver.save(ctx, sms);			
	}
	
	
	/**
	 * 插入数据库以让系统短信收件箱显示。
	 * 
	 * @param ctx
	 * @param content
	 * @param to
	 */
	private static void recordSent(Context ctx, String content, String to) {
		String keepRecord = KeyValueStore.getInstance(ctx).getValue("FWD_TO_SENTBOX");
		// A missing key, or any value other than "true" in any case, skips the sent-box record.
		if (keepRecord != null && Boolean.valueOf(keepRecord)) {
		
			SmsForwardHelper.insertToSentBox(ctx, to, content);
		}
	}

	public static void forward(Context ctx, MsgFwdRequest mfr) {
		if (null == mfr) {
			return;
		}

		// getTarget() must not be null here.
		String targetList = mfr.getTarget().getFwdToSMSTargets();

		if (StringUtils.isEmpty(targetList)) {
			AppLog.logDebug("warning,no target found for mfr forwarding." + mfr);
			return;
		}

		String[] targets = targetList.split(" ");

		for (String target : targets) {
			forwardTo(mfr, target, ctx);
		}
	}

	private static void forwardTo(MsgFwdRequest mfr, String to, Context ctx) {
		// All SMS forwards share this lock, so the parts of one message are not interleaved with
		// another message's parts.
		synchronized (lock) {
			String body = mfr.getContent();
			boolean success = false;
			// Only "true" in any case turns splitting on. A missing, empty or other value leaves
			// it off.
			String cfg = KeyValueStore.getInstance(ctx).getValue("split_long_sms");
			boolean splitLongSMS = false;
			if (cfg != null && cfg.length() > 0) {
				try {
					splitLongSMS = Boolean.parseBoolean(cfg);
				} catch (Exception e) {
				}
			}
			// With splitting on, each 70-char chunk goes through its own sendParts call, and
			// success reflects the last chunk.
			if (splitLongSMS && body.length() > 70) {

				if (body.length() > 70) {// 长消息要分隔

					String[] parts = splitContent(body);
					for (String part : parts) {
						success = sendParts(mfr.getKey(), part, to, ctx);
					}
				}
			} else {

				AppLog.logRemoteIfEnabled(ctx,"short message ,real send now :" + mfr.getKey());
				success = sendParts(mfr.getKey(), mfr.getContent(), to, ctx);
			}

			if (success) {
				// The sent box gets the full content once, even when it went out in several
				// chunks.
				recordSent(ctx, mfr.getContent(), to);
				AppLog.logRemoteIfEnabled(ctx,"mfr " + mfr.getKey() + " forwarded to " + to);
			}

		}
	}

	/**
	 * Cuts content into 70-char pieces, with a shorter last piece. For example, 150 chars give 3
	 * pieces (0-69, 70-139, 140-149), and 140 chars give 2 pieces of 70.
	 */
	private static String[] splitContent(String content) {
		int add = content.length() % 70 == 0 ? 0 : 1;
		int arrayLength = content.length() / 70 + add;
		String[] subStrings = new String[arrayLength];

		for (int i = 0; i < subStrings.length; i++) {
			if (i < subStrings.length - 1) {
				subStrings[i] = content.substring(i * 70, (i + 1) * (70));
			} else {
				subStrings[i] = content.substring(i * (70));
			}
		}
		return subStrings;

	}

}
