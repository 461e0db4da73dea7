/*
 * Deletes files directly under the external storage root, either one by name or every file whose
 * name has a given prefix and suffix. The boolean from File.delete is ignored, so a failed
 * deletion goes unnoticed.
 */
package com.syvotec.woreply.utils;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;

public final class FileUtils {

    public static void deleteFile(String filename) {
        String save_dir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/";
        // filename is appended to the root path as is, so it may include a subfolder such as
        // "logs/a.txt".
        new File(save_dir + filename).delete();
    }

    /**
     * 删除文件夹中已前缀开头并以后缀结尾的文件。
     *
     * @param startStr 前缀
     * @param endStr   后缀
     */
    public static void deleteMatchingFiles(final String startStr,
                                           final String endStr) {
        String save_dir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/";
        // Only the root's direct entries are listed, not subfolders; prefix "log_" with suffix
        // ".txt" matches "log_1.txt" but not "old_log_1.txt".
        File[] tobeDel = new File(save_dir).listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith(startStr) && name.endsWith(endStr);
            }
        });
        // listFiles returns null when the directory cannot be read, and then nothing is deleted.
        if (tobeDel != null) {
            for (File file : tobeDel) {
                file.delete();
            }
        }
    }
}
