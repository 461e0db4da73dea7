package com.brirodor.base.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HTTP(S). Blocks, so it must run off the main thread.
 */
public class DownloadUtils {

    private DownloadUtils() {
    }

    /**
     * Saves the URL's content as fileName in dir (the external storage directory when dir is
     * null) and returns the saved file's path. The file is written under a temporary name first,
     * so a broken download never leaves a partial file under the final name.
     */
    public static String downloadFile(String url, String dir, String fileName) throws IOException {
        File folder = dir != null ? new File(dir) : Environment.getExternalStorageDirectory();
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File target = new File(folder, fileName);
        File temp = new File(folder, fileName + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("download of " + url + " failed: HTTP " + code);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!temp.renameTo(target)) {
            throw new IOException("cannot save " + target);
        }
        return target.getPath();
    }
}
