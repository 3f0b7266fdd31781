package com.lanrefen.healson.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Taking a photo with the camera app and compressing pictures to a size limit.
 */
public class CameraUtils {

    // larger pictures are decoded at a reduced sample size
    private static final int MAX_DECODE_PIXELS = 1920 * 1080;

    /**
     * Starts the camera app to save a new photo in the external DCIM/Camera folder. Returns the
     * file Uri the photo will be written to, or null when there is no external storage or no
     * camera app.
     */
    public static Uri startCamera(Activity activity, int requestCode) {
        if (!SDCardUtils.isMounted()) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Created when missing; if mkdirs fails, no camera is started.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Millisecond name, so photos taken at different times do not overwrite each other.
        Uri uri = Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the photo to this file and the result intent may
        // carry no data, so the caller has to keep the returned Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            return null;
        }
        return uri;
    }

    /**
     * Compresses the picture at uri to at most maxSize bytes (as far as JPEG quality allows) into
     * the app's temp folder. Returns the new file's path, or null when it cannot be decoded.
     */
    public static String compressToFile(Context context, Uri uri, long maxSize) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only width and height and returns no bitmap. It consumes the
        // stream, so a second one is opened for the real decode.
        options.inJustDecodeBounds = true;
        decode(context.getContentResolver().openInputStream(uri), options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(context.getContentResolver().openInputStream(uri), options);
        if (bitmap == null) {
            return null;
        }
        File output = new File(CacheFileUtils.getFileDir(context, CacheFileUtils.CACHE_TEMP),
                "compress_" + System.currentTimeMillis() + ".jpg");
        return write(bitmap, output, maxSize);
    }

    /**
     * Compresses the picture file src to at most maxSize bytes (as far as JPEG quality allows)
     * into output. Returns output's path, or null when src cannot be decoded.
     */
    public static String compressToFile(File src, File output, long maxSize) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(new FileInputStream(src), options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(new FileInputStream(src), options);
        if (bitmap == null) {
            return null;
        }
        return write(bitmap, output, maxSize);
    }

    /**
     * Closes the stream in every case, including a failed decode.
     */
    private static Bitmap decode(InputStream in, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static int sampleSize(BitmapFactory.Options options) {
        int sample = 1;
        // Doubles until pixels / sample² fits. For 4000×3000 = 12,000,000, 2 gives 3,000,000,
        // still over 2,073,600; 4 gives 750,000, so the result is 4. The long cast avoids int
        // overflow. An unreadable image leaves both sides -1 and gives 1.
        while ((long) options.outWidth * options.outHeight / ((long) sample * sample) > MAX_DECODE_PIXELS) {
            sample *= 2;
        }
        return sample;
    }

    private static String write(Bitmap bitmap, File output, long maxSize) throws FileNotFoundException {
        byte[] bytes = BmUtils.bmpToByteArray(bitmap, true, maxSize);
        // Overwrites output if it exists. A FileNotFoundException when it cannot be opened
        // propagates.
        FileOutputStream fos = new FileOutputStream(output);
        try {
            fos.write(bytes);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write returns null and leaves the partial file in place.
            return null;
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return output.getAbsolutePath();
    }
}
