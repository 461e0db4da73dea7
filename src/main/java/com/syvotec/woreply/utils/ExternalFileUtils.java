package com.syvotec.woreply.utils;

import java.io.File;

/**
 * Files the app keeps in a folder of its own, such as downloaded updates.
 */
public class ExternalFileUtils {

    private ExternalFileUtils() {
    }

    /**
     * Deletes the named file in folder; true when it is gone afterwards.
     */
    public static boolean deleteFile(File folder, String fileName) {
        File file = new File(folder, fileName);
        return !file.exists() || file.delete();
    }

    /**
     * Deletes every file in folder whose name starts with prefix and ends with suffix; returns how
     * many.
     */
    public static int deleteFiles(File folder, String prefix, String suffix) {
        File[] files = folder.listFiles();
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
