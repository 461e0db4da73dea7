package com.syvotec.woreply.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.brirodor.base.utils.ContactUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.CheckFwdmsgByNetworkService;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.wozhuan3.common.domain.ILicense;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util.CollectionUtils;
import common.DigestHelper;
import app.background.WxSendTask;

/**
 * Forwarding state lives in KeyValueStore keys. The static fields hold only the lock, the
 * separator and the Gson instance.
 */
public final class WxForwarder {

	private static String separator = "---";
	private static Object wx_lock = new Object();
	
	private static int maxRetries = 20;
	private static Gson gson = new Gson();
	
	public static void setDiscardRetry(Context ctx,boolean discardRetry){  
		KeyValueStore.getInstance(ctx).putValue("DB_WX_DISCARD_RETRY",String.valueOf(discardRetry));
	}
	
	public static void setCheckTimeout(Context ctx,boolean needCheckTimeout) {
		KeyValueStore.getInstance(ctx).putValue("DB_WX_CHECKTIMEOUT",String.valueOf(needCheckTimeout));
	}
	
	public static void setDiscardRetryLimit(Context ctx, int limit) {
		KeyValueStore.getInstance(ctx).putValue("DB_WX_DISCARD_RETRY_LIMIT",String.valueOf(limit));
	}

	public static void setWxSwitch(Context ctx,boolean enabled) {
		KeyValueStore.getInstance(ctx).putValue("DB_WX_SWITCH", String.valueOf(enabled));
	}
	
	private static void appendTodo(Context ctx,SendWxRequest swr) {
		String value = KeyValueStore.getInstance(ctx).getValue("DB_WX_TODO_REQLIST");
		 
		List<SendWxRequest> swrs = new ArrayList<SendWxRequest>();
		
		if (StringUtils.isNotEmpty(value)) {
			swrs = JsonUtils.parseSendWxRequests(value);
		}
		if(!swrs.contains(swr)) {
			swr.setFirstTryTime(System.currentTimeMillis());
			swrs.add(swr);
		}
		value = JsonUtils.toJsonSendWxRequests(swrs);
		KeyValueStore.getInstance(ctx).putValue("DB_WX_TODO_REQLIST", value);
	}
	
	public static void forwardMessage(Context ctx,MessageIn in,String _highCost) {

		forwardMessageTo(ctx,in,_highCost,SmsForwardHelper.buildForwardText(ctx,in.getBody(), in.getFromAddress()),false);
	}

	public static void forwardMessageTo(Context ctx, MessageIn in, String wxNums, String text, boolean byTimeout) {
		if (in == null) {
			return;
		}

		if (StringUtils.isEmpty(wxNums)  ) {
			return;
		}
		if(!isAvailable(ctx)){
			return;
		}
		if (!WxForwarder.isValid(ctx)) {

			AppLog.logDebug("wx not valid");
			return ;
		}

		List<String> highCosts = JsonUtils.parseStringList(wxNums);

		if (CollectionUtils.isEmpty(highCosts)) {
			return;
		}
		for(String wxNum : highCosts) {
			SendWxRequest swr = buildRequest(ctx, in, wxNum, text);
			// The lock makes the check and the mark on the sending map one step within this
			// process.
			synchronized (wx_lock) {
				if(isSending(ctx, swr)){
					AppLog.logRemoteIfEnabled(ctx,"sms is sending to wx:"+swr.getKey());
					// Skips this number, so numbers later in the list are still
					// processed on this call.
					continue;
				}

				if(!byTimeout){
					appendTodo(ctx,swr);
				}

				markSending(ctx,swr);
				try{
					// isSent looks up swr.getKey(), while markSent and isSentTo write and read the
					// digest of smsKey plus wxNumber.
					boolean sentState = isSent(ctx,swr);
					if (sentState == false) {
						AppLog.logDebug("start real fwd sms to wx:" + swr.getWxNumber());
						retryRequest(ctx, swr);
					} else {
						AppLog.logRemoteIfEnabled(ctx,"mi "+in.getKey()+" wx already fwded");
					}

				}finally{
					// Cleared even if retryRequest throws, so a failed attempt does not block
					// later ones.
					clearSending(ctx,swr);
				}

			}
		}
	}

	public static void forwardMfr(Context ctx, MsgFwdRequest mfr) {
		if (mfr == null) {
			return;
		}

		String wxNums = mfr.getTarget().getFwdToWxTargets();

		if (StringUtils.isEmpty(wxNums)  ) {
			return;
		}
		if(!isAvailable(ctx)){
			return;
		}
		if (!WxForwarder.isValid(ctx)) {
			AppLog.logDebug("wx not valid");
			return ;
		}

		List<String> highCosts = JsonUtils.parseStringList(wxNums);

		if (CollectionUtils.isEmpty(highCosts)) {
			return;
		}
		for(String wxNum : highCosts) {
			SendWxRequest swr = buildMfrRequest(ctx, mfr, wxNum);
			synchronized (wx_lock) {
				if(isSending(ctx, swr)){
					AppLog.logRemoteIfEnabled(ctx,"mfr is sending to wx:"+swr.getKey());
					continue;
				}
				appendTodo(ctx,swr);
				markSending(ctx,swr);
				try{
					boolean sentState = isSent(ctx,swr);
					if (sentState == false) {
						AppLog.logDebug("start real fwd mfr to wx:" + swr.getWxNumber());
						retryRequest(ctx, swr);
					} else {
						AppLog.logRemoteIfEnabled(ctx,"mfr " + mfr.getKey() + " wx already fwded");
					}

				}finally{
					clearSending(ctx,swr);
				}

			}
		}
	}


	private static void markSending(Context ctx, SendWxRequest swr) {
		try {
			String key = swr.getKey();
			KeyValueStore.getInstance(ctx).putInMap("DB_FWD_WX_SENDING_STATEMAP",key,"true");
		} catch (Exception e) {

		}
	}
	
	private static void markFwdOld(Context ctx, SendWxRequest swr) {
		KeyValueStore.getInstance(ctx).putInMap("DB_WX_FWDOLD_MAP",swr.getKey(),"true");
	}

	private static void startTimeoutService(Context ctx, SendWxRequest swr) {
		Intent i = new Intent(ctx,CheckFwdmsgByNetworkService.class);
		i.putExtra("msgKey",swr.getSmsKey());
		i.putExtra("toAddress",swr.getWxNumber());
		// The whole request travels as Gson JSON so the service can rebuild it.
		i.putExtra("wxRequestJson",gson.toJson(swr));
		i.putExtra("type","wx");
		ctx.startService(i);
	}

	/**
	 * use thread to do backend job as a timeout counterpart.
	 * @param ctx
	 * @param swr
	 */
	public static void scheduleTimeoutCheck(final Context ctx,final SendWxRequest swr) {
		// Waits 60 s, then falls back to the old path if the request is still not marked sent. An
		// interrupt only ends the wait early.
		PriorityThread pt = new PriorityThread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(60 * 1000);
				} catch (InterruptedException e) {

				}

				AppLog.logDebug("wx fwdmsg timeout checker called " + swr.getSmsKey());

					retryTimeout(ctx, swr);

			}
		});
		pt.start();
	}


	public static void markSent(Context ctx,SendWxRequest swr) {
	  
		try {

			// Keyed by the digest of smsKey plus wxNumber, the same scheme isSentTo reads.
			// Failures are logged and swallowed.
			String key = DigestHelper.getInstance().digest(swr.getSmsKey() + swr.getWxNumber());

			KeyValueStore.getInstance(ctx).putInMap("DB_WX_SENT_MAP", key, String.valueOf(true));		
		} catch (Exception e) {
			AppLog.logException("", e);

		}
	}
	
	/**
	 * 发送时清除todoList
	 * @param ctx
	 * @param swr
	 */
	public static  void removeTodo(Context ctx, SendWxRequest swr) {

		try {
			String value = KeyValueStore.getInstance(ctx).getValue("DB_WX_TODO_REQLIST");
			
			List<SendWxRequest> swrs = new ArrayList<SendWxRequest>();
			boolean changed = false;
			if (value != null) {
				swrs = JsonUtils.parseSendWxRequests(value);
				if (swrs != null && swrs.size() > 0) {
					// Relies on SendWxRequest.equals. The list is written back only when an entry
					// was removed.
					changed = swrs.remove(swr);
				}					
			}
			if(changed){
				value = JsonUtils.toJsonSendWxRequests(swrs);
				KeyValueStore.getInstance(ctx).putValue("DB_WX_TODO_REQLIST", value);
			}
				
		} catch (Exception e) {

		}
	}

	static void retryTimeout(final Context ctx,final SendWxRequest swr) {
		forwardIfTimeout(ctx,swr);		
	}
	
	 
	private static void forwardIfTimeout(Context ctx,SendWxRequest swr) {
		if (swr == null) {
			return;
		}
			
			boolean sentState = isSent(ctx,swr);
			if (!sentState) {
				AppLog.logInfo("found timeout fwdByWxRequest:"+ swr);

			
				forwardByOld(ctx, swr);

				AppLog.logDebug("fwd wx by old ok:" + swr +",and local state clear");

			} else {
				AppLog.logDebug("fwdwxReqeust " + swr.getSmsKey() + " is not timeout yet.");
			}
			
		 
	}


	 private static void clearSending(Context ctx,SendWxRequest swr) {
		 try {
			 String key = swr.getKey();
			 KeyValueStore.getInstance(ctx).removeFromMap("DB_FWD_WX_SENDING_STATEMAP",key);
		 } catch (Exception e) {
		 }
	 }


	public static int getNumberCount(Context ctx) {
		List<String> numbers = getNumbers(ctx);
		if(CollectionUtils.isEmpty(numbers)) {
			return 0;
		}
		return numbers.size();
	}


	/**
	 * Two guards keep the old path from sending twice: the DB_WX_FWDOLD_MAP flag, and
	 * SmsForwardHelper.isAlreadyForwarded on a MessageIn rebuilt with smsKey as both id and key.
	 */
	private static void forwardByOld(Context ctx,SendWxRequest swr){

		if(isAlreadyFwdOld(ctx,swr)){
			AppLog.logDebug("already fwd wx by old "+swr.getKey());
			return;
 		}

		MessageIn in = new MessageIn();
		in.setBody(swr.getRealBody());
		in.setMessageId(swr.getSmsKey());
		in.setRecvDate(swr.getSmsRecvTime());
		in.setFromAddress(swr.getSmsFrom());
		in.setKey(swr.getSmsKey());

		boolean alreadyForwarded = SmsForwardHelper.isAlreadyForwarded(ctx, in, swr.getWxNumber());
		if (alreadyForwarded) {
			AppLog.logDebug("wx old sms fwd abort, because already fwded.");
			return;
		}
		
		// Sends the formatted body (forward text, separator, date), not realBody. The old-path
		// flag is set only after this call returns.
		SmsForwarder2.forwardRawSms(swr.getSmsFrom(),swr.getWxNumber(),swr.getBody(),swr.getSmsKey(),ctx,true);
		markFwdOld(ctx, swr);
 	}


	/**
	 * The value is in hours and defaults to 24 when unset. A non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	public static int getRetryLimit(Context ctx) {
		String hours = KeyValueStore.getInstance(ctx).getValue("DB_WX_DISCARD_RETRY_LIMIT");

		if(StringUtils.isEmpty(hours)) {
			return 24;
		}
		
		return Integer.parseInt(hours) ;
		
	}
	 
	/**
	 * Reuses the request's own map when it has one, overwriting these three entries.
	 */
	private static Map<String, String> buildOtherProps(Context ctx, Map<String, String> otherProps) {
		if (otherProps == null) {
			otherProps = new HashMap<String, String>();
		}
		otherProps.put("userName", WebForwardUtils.getWebUserName(ctx));
		otherProps.put("extraCount", String.valueOf(getWxCount(ctx)));
		otherProps.put("wxfw", "true");
		return otherProps;
	}
	
	private static SendWxRequest buildRequest(Context ctx,MessageIn in, String toNumber, String text) {
		SendWxRequest req = new SendWxRequest();
		//format recv date.
		String recvDateStr = TimeUtils.formatDateTimeWithContext(ctx,in.getRecvDate());
		
		// Body is the forward text, then "---", then the formatted receive time.
		req.setBody(text + separator + recvDateStr);
		req.setRealBody(in.getBody());
		req.setSmsKey(in.getKey());
		req.setDeviceId(App.getDeviceId(ctx));
		req.setSmsFrom(in.getFromAddress());
		req.setSmsFromName(ContactUtils.findContactName(ctx,in.getFromAddress()));
		req.setWxNumber(toNumber);
		req.setOtherProps(buildOtherProps(ctx, req.getOtherProps()));

		return req;
	}
	private static SendWxRequest buildMfrRequest(Context ctx,MsgFwdRequest mfr, String toNumber) {
		SendWxRequest req = new SendWxRequest();
		//format recv date.
		String recvDateStr = TimeUtils.formatDateTimeWithContext(ctx,mfr.getRecvTime());

		req.setBody(SmsForwardHelper.buildForwardText(ctx,mfr.getContent(), mfr.getFrom())+ separator + recvDateStr);
		req.setRealBody(mfr.getContent());
		req.setSmsKey(mfr.getKey());
		req.setDeviceId(App.getDeviceId(ctx));
		req.setSmsFrom(mfr.getFrom());
		req.setSmsFromName(ContactUtils.findContactName(ctx,mfr.getFrom()));
		req.setWxNumber(toNumber);
		req.setOtherProps(buildOtherProps(ctx, req.getOtherProps()));

		return req;
	}

	/**
	 * Null when nothing is stored. getNumberCount turns that into 0.
	 */
	public static List<String> getNumbers(Context ctx) {
		String value = KeyValueStore.getInstance(ctx).getValue("DB_WX_NUMBERS");
		 
		List<String> strings =null;
		
		if (StringUtils.isNotEmpty(value)) {
			strings = JsonUtils.parseStringList(value );
		}
 
		return strings;
	}
 
	/**
	 * The base is 1, or 3 for license type 4, plus DB_WX_EXTRA_COUNT when it is numeric. For
	 * example, type 4 with an extra of "2" gives 5.
	 */
	public static int getWxCount(Context ctx){

		ILicense l = LicenseManager.loadLicense(ctx);
		int extCount = 1;
		if (l != null && l.getType() == 4) {
			extCount = 3;
		}
		
		
		String assignExtra = KeyValueStore.getInstance(ctx).getValue("DB_WX_EXTRA_COUNT");
		if (StringUtils.isNotEmpty(assignExtra)) {
			try {
				extCount += Integer.parseInt(assignExtra);
			} catch (Exception e) {

			}
		}
		  
		
		return extCount;
	}
	
	private static boolean isCheckTimeout(Context ctx) {
		String checkTimeout = KeyValueStore.getInstance(ctx).getValue("DB_WX_CHECKTIMEOUT");

		if(null != checkTimeout && checkTimeout.equals("true")) {
			return true;
		}
		return false;
	}
	
	public static boolean isDiscardRetry(Context ctx) {
		String discardRetry = KeyValueStore.getInstance(ctx).getValue("DB_WX_DISCARD_RETRY");
	 
		if(null != discardRetry && discardRetry.equals("true")) {
			return true;
		}
		return false; 
	}
	
	public static boolean isCheckTimeoutOn(Context ctx) {
		return isCheckTimeout(ctx);
	}

	private static boolean isSending(Context ctx,SendWxRequest swr) {

		try {
			String key = swr.getKey();
			String _status = KeyValueStore.getInstance(ctx).getFromMap("DB_FWD_WX_SENDING_STATEMAP",key);
			if (_status != null && _status.equals("true")) {
				return true;
			}
		} catch (Exception e) {

		}

		return false;
	}
	
	public static boolean isAvailable( Context ctx) {
		return Boolean.parseBoolean(KeyValueStore.getInstance(ctx).getValue("DB_WX_SWITCH"));
	}
	public static boolean isValid(Context ctx) {
		return true;
	}


	private static boolean isAlreadyFwdOld(Context ctx, SendWxRequest swr) {
		String status = KeyValueStore.getInstance(ctx).getFromMap("DB_WX_FWDOLD_MAP", swr.getKey());
		if (status != null && status.equals("true")) {
			return true;
		}
		return false;
	}
	 
	  
	/**
	 * parseBoolean accepts "true" in any case, while isSending requires exactly "true".
	 */
	private static boolean isSent(Context ctx,SendWxRequest swr) {

		try {
			String key = swr.getKey();
			String _status = KeyValueStore.getInstance(ctx).getFromMap("DB_WX_SENT_MAP", key);
			if (_status != null && Boolean.parseBoolean(_status)) {
				return true;
			}
		} catch (Exception e) {

		}

		return false;
	}
	
	public static boolean isSentTo(Context ctx, String smsId, String to) {
		try {
			String key = DigestHelper.getInstance().digest(smsId + to);

			String _status = KeyValueStore.getInstance(ctx).getFromMap("DB_WX_SENT_MAP", key);
			if (_status != null && Boolean.parseBoolean(_status)) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}
   
	public static void enableSwitch(Context ctx) {
		KeyValueStore.getInstance(ctx).putValue("DB_WX_SWITCH", "true");
	}   
 
	
	/**
	 * The timeout service starts before the network check, so it runs even when this attempt
	 * aborts offline. It is skipped once the old path has already forwarded the request.
	 */
	private static void retryRequest(final Context ctx,final SendWxRequest swr) {
		if (isCheckTimeout(ctx)) {
			if(!isAlreadyFwdOld(ctx, swr)){
				AppLog.logDebug("check timeout for wx request:" + swr.getSmsKey());
				startTimeoutService(ctx,swr);
			}
		}

		if (!NetworkUtils.isNetworkAvailable(ctx)) {
		
			AppLog.logRemoteIfEnabled(ctx,"not online now,fwd wx mi" + swr.getSmsKey() + " abort");
			return;
		}

		new WxSendTask(ctx,swr).start();

	}
	 
 	   
    /**
     * remove fwded wxRequestList
     * @param ctx
     */
	    private static void removeFwded(Context ctx) {
			String value = KeyValueStore.getInstance(ctx).getValue("DB_WX_TODO_REQLIST");
	    	List<SendWxRequest> swrs =new ArrayList<SendWxRequest>();
	    	if(StringUtils.isNotEmpty(value)){
	    		swrs =JsonUtils.parseSendWxRequests(value);
	    	}
	    	
	    	Iterator<SendWxRequest> it = swrs.iterator();
			boolean changed = false;
			while(it.hasNext()) {
	    		SendWxRequest swr = it.next();
	    		boolean sentState = isSent(ctx,  swr);
				if(sentState){
					AppLog.logDebug("found fwded wx req:"+swr);
					it.remove();
					changed = true;
				}
	    	}
			if (changed == true) {
				value = JsonUtils.toJsonSendWxRequests(swrs);
				KeyValueStore.getInstance(ctx).putValue("DB_WX_TODO_REQLIST", value);
			}
		}
    
    
    /**
     * remove discard(too old and discard is set) from todoRequestList.
     * @param ctx
     */
    private static void removeOutOfDate(Context ctx) {
		if(!isDiscardRetry(ctx)){
			return;
		}
		String value = KeyValueStore.getInstance(ctx).getValue("DB_WX_TODO_REQLIST");
    	List<SendWxRequest> swrs =new ArrayList<SendWxRequest>();
    	if(StringUtils.isNotEmpty(value)){
    		swrs =JsonUtils.parseSendWxRequests(value);
    	}
    	
    	int threshold = getRetryLimit(ctx);
    	Iterator<SendWxRequest> it = swrs.iterator();
    	boolean changed = false;
    	while(it.hasNext()) {
			SendWxRequest swr = it.next();
			long firstTryTime= swr.getFirstTryTime();
			// The limit is converted from hours to milliseconds. For example, the default of 24
			// gives 86,400,000 ms.
			if((System.currentTimeMillis()- firstTryTime) > threshold * 3600L * 1000) {
				AppLog.logDebug("found out of date wx req:"+swr);
				it.remove();
				changed = true;
			}
		}
	
    	if (changed == true) {
    		value = JsonUtils.toJsonSendWxRequests(swrs);
    		KeyValueStore.getInstance(ctx).putValue("DB_WX_TODO_REQLIST", value);
    	}
	}
    
    
    // removes requests older than 48 hours, regardless of the user's discard setting
    private static void removeTooOld(Context ctx) {
		String value = KeyValueStore.getInstance(ctx).getValue("DB_WX_TODO_REQLIST");
    	List<SendWxRequest> swrs =new ArrayList<SendWxRequest>();
    	if(StringUtils.isNotEmpty(value)){
    		swrs =JsonUtils.parseSendWxRequests(value);
    	}
    	 
    	Iterator<SendWxRequest> it = swrs.iterator();
    	boolean changed = false;
    	while(it.hasNext()) {
			SendWxRequest swr = it.next();
			long firstTryTime= swr.getFirstTryTime();
			// 48 hours is 172,800,000 ms, which fits in an int.
			if((System.currentTimeMillis()- firstTryTime) > 48 * 3600 * 1000) {
				AppLog.logDebug("found too old wx req:"+swr);
				it.remove();
				changed = true;
			}
		}
	
    	if (changed == true) {
    		value = JsonUtils.toJsonSendWxRequests(swrs);
    		KeyValueStore.getInstance(ctx).putValue("DB_WX_TODO_REQLIST", value);
    	}
	}
  
	
 
	/**
	 * Being offline is only logged. Pruning still runs, and each retryRequest then aborts by
	 * itself. The retries run without wx_lock or the sending mark.
	 */
	public static void retryPending(Context ctx) {
		if(!NetworkUtils.isNetworkAvailable(ctx)) {
			
			AppLog.logRemoteIfEnabled(ctx,"net offline,retry aborted.");
		}
		// Each pruning step reloads and rewrites the list, so every step sees the previous step's
		// removals.
		removeOutOfDate(ctx); //first remove
		removeTooOld(ctx); //then removeTooOld;
		removeFwded(ctx); //last 
		String value = KeyValueStore.getInstance(ctx).getValue("DB_WX_TODO_REQLIST");
    	
    	if (StringUtils.isNotEmpty(value)) {
    		List<SendWxRequest> swrs = JsonUtils.parseSendWxRequests(value);
    		if(CollectionUtils.isNotEmpty(swrs)){
				for (SendWxRequest swr : swrs) {
		    		retryRequest(ctx, swr);
				}
 
    		}
    	}
	}

}
