package com.syvotec.woreply.utils;

import android.content.Context;

import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.MsgFwdRequest;

/**
 * 转发请求处理状态记录（ForwardProcessState）。
 *
 * <p>使用 {@link KeyValueStore} 持久化转发请求的处理状态：
 * <ol>
 *   <li>{@link #markProcessing} — 在 DB_MFR_PROCESSING_MAP 中标记</li>
 *   <li>{@link #markProcessed} — 在 DB_MFR_PROCESS_MAP 中标记为已处理</li>
 *   <li>{@link #clearProcessing} — 从 DB_MFR_PROCESSING_MAP 中移除标记</li>
 * </ol>
 * 以 {@link com.syvotec.woreply.domain.MsgFwdRequest#getKey()} 作为键。
 */
public class ForwardProcessState {
    /**
     * Entries are keyed by getKey(), so requests with equal keys share one entry. The value "true"
     * only marks presence.
     */
    public static void markProcessing(Context context, MsgFwdRequest msgFwdRequest) {
        KeyValueStore.getInstance(context).putInMap("DB_MFR_PROCESSING_MAP", msgFwdRequest.getKey(), "true");
    }

    public static void clearProcessing(Context context, MsgFwdRequest msgFwdRequest) {
        KeyValueStore.getInstance(context).removeFromMap("DB_MFR_PROCESSING_MAP", msgFwdRequest.getKey());
    }

    /**
     * This writes to a different map from markProcessing and does not remove the processing
     * marker. clearProcessing has to be called on its own.
     */
    public static void markProcessed(Context context, MsgFwdRequest msgFwdRequest) {
        KeyValueStore.getInstance(context).putInMap("DB_MFR_PROCESS_MAP", msgFwdRequest.getKey(), "true");
    }
}
