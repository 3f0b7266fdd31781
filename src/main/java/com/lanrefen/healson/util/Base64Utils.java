/*
 * Converts between bitmaps and Base64 text: one way compresses to JPEG at full quality and encodes
 * the bytes with default flags, the other decodes the text and rebuilds a bitmap.
 */
package com.lanrefen.healson.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Utils {
    public static String bitmapToBase64(Bitmap bitmap) {

        // Stays null for a null bitmap or a failed write, so callers see null, never an empty
        // string.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//JPEG  压缩到流里（比例100）
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();//提取字节
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        // Text that is not valid Base64 makes decode throw; valid Base64 that is not an image
        // gives a null bitmap.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);//先把base64数据解码成字节
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);//再通过工厂API转成位图

    }
}
