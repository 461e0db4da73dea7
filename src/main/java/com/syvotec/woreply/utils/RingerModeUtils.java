/*
 * Each call queries AudioManager for the current ringer mode; nothing is cached, so the answer
 * always reflects the mode at the time of the call.
 */
package com.syvotec.woreply.utils;

import android.content.Context;
import android.media.AudioManager;

public class RingerModeUtils {
    /**
     * Returns true only for RINGER_MODE_NORMAL; silent, vibrate and any other value give false.
     */
    public static boolean isNormalMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:

                return true;
            case AudioManager.RINGER_MODE_SILENT:

                break;
            case AudioManager.RINGER_MODE_VIBRATE:

                break;
        }
        return false;
    }

    /**
     * Returns true only for RINGER_MODE_VIBRATE. In silent mode, or any unknown mode, both this
     * method and isNormalMode return false.
     */
    public static boolean isVibrateMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                return false;

            case AudioManager.RINGER_MODE_SILENT:
                return false;
            case AudioManager.RINGER_MODE_VIBRATE:
                return true;
        }
        return false;
    }
}
