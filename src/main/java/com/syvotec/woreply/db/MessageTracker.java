/*
 * Records which incoming messages have been handled, using maps in KeyValueStore keyed by the
 * message key together with the timestamps kept by SmsDuplicateChecker. markProcessed writes both
 * records and drops the message from the processing map. isProcessed checks the processed map
 * first and asks the duplicate checker second.
 */
package com.syvotec.woreply.db;

import android.content.Context;

import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.SmsDuplicateChecker;

public class MessageTracker {
    private static MessageTracker instance;
    private static DbManager dbHelper;
    private static KeyValueStore store;
    private static Context appContext;

    private MessageTracker() {
        dbHelper = DbManager.getInstance(appContext);
        store = KeyValueStore.getInstance(appContext);
    }

    public static MessageTracker getInstance(Context context) {
        if (context != null) {
            appContext = context;
            if (instance == null) {
                instance = new MessageTracker();
            }
        }
        return instance;
    }

    /**
     * Removes the entry for the given key from MSG_PROCESSING_MAP; nothing is added.
     */
    public void markProcessing(String to) {
        KeyValueStore.getInstance(appContext).removeFromMap("MSG_PROCESSING_MAP", to);
    }

    /**
     * Only a stored "true", in any letter case via Boolean.parseBoolean, counts from
     * MSG_PROCESSED_MAP. Otherwise SmsDuplicateChecker decides, and a positive answer is passed to
     * AppLog.logRemoteIfEnabled with the sender and body.
     */
    public boolean isProcessed(MessageIn msgIn) {
        boolean processed = false;
        String value = KeyValueStore.getInstance(appContext).getFromMap("MSG_PROCESSED_MAP", msgIn.getKey());

        if (value != null) {
            boolean bo = Boolean.parseBoolean(value);
            if (bo) {
                processed = true;
            }
        }

        // double check timestamp
        if (!processed) {
            processed = SmsDuplicateChecker.isDuplicateSms(appContext, msgIn);
            if(processed){
                AppLog.logRemoteIfEnabled(appContext, "message " + msgIn.getFromAddress() + "," + msgIn.getBody() + " already processed currentMin.");
            }
        }

        return processed;
    }

    /**
     * Saves the timestamp before updating the maps. The processed flag is stored as the string
     * "true", which isProcessed reads back.
     */
    public void markProcessed(Context context, MessageIn message) {
        // 记录已处理的短信, 避免再次处理
        SmsDuplicateChecker.saveSmsTimestamp(context, message);
        KeyValueStore.getInstance(context).putInMap("MSG_PROCESSED_MAP", message.getKey(), "true");
        KeyValueStore.getInstance(context).removeFromMap("MSG_PROCESSING_MAP", message.getKey());
    }
}
