package com.lanrefen.healson.util;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file to the root of the external storage.
 */
public class DownloadManager {

    /**
     * The part of the url after the last "/".
     */
    public static String getFileName(String url) {
        // "a/b/app.apk" gives "app.apk". A url without "/" is returned whole, and one ending in
        // "/" gives "".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Saves url under its file name in the external storage root, showing the bytes read in pd.
     * Returns whether the server answered 200 and the whole body was saved.
     */
    public static boolean download(String url, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength is -1 when the server sends no length.
            pd.setMax(conn.getContentLength());
            // An existing file of the same name is overwritten.
            File file = new File(Environment.getExternalStorageDirectory(), getFileName(url));
            InputStream in = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int total = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    pd.setProgress(total);
                }
                fos.flush();
            } finally {
                fos.close();
                in.close();
            }
            // True once the stream reaches its end; total is not compared with the content length.
            // Network and file errors are thrown, not returned as false.
            return true;
        } finally {
            conn.disconnect();
        }
    }
}
