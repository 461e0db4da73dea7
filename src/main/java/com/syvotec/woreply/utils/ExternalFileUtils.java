package com.syvotec.woreply.utils;

import android.os.Environment;

import java.io.File;

/**
 * Files the app keeps directly in the external storage directory, such as downloaded updates.
 */
public class ExternalFileUtils {

    private ExternalFileUtils() {
    }

    /**
     * Deletes the named file; true when it is gone afterwards.
     */
    public static boolean deleteFile(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        return !file.exists() || file.delete();
    }

    /**
     * Deletes every file whose name starts with prefix and ends with suffix; returns how many.
     */
    public static int deleteFiles(String prefix, String suffix) {
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && name.startsWith(prefix) && name.endsWith(suffix) && file.delete()) {
                    count++;
                }
            }
        }
        return count;
    }
}
