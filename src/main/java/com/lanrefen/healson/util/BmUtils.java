/*
 * Turns picture files and views into compressed JPEG bytes. getThumbBm reads the picture's bounds
 * first, picks a sample size from the requested box and a pixel cap, then scales and optionally
 * center-crops; the byte methods hand the bitmap to bmpToByteArray, which lowers JPEG quality
 * toward a byte limit and can recycle the bitmap. saveBitmapByte writes bytes to a fixed file in
 * the temp cache directory.
 */
package com.lanrefen.healson.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BmUtils {
	private static final String SCREEN_SHOT="screenshot.jpg";
	//1920 * 1080
	private final static int MAX_DECODE_PICTURE_SIZE = 1920 * 1080;


    /**
     * 根据路径生成缩略图
     *
     * @param picturePath
     * @return
     */
    public static Bitmap getThumbBm(String picturePath, int minWidth, int minHeight, boolean cut) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // This bounds pass only fills outWidth and outHeight; any bitmap it returns is released at
        // once.
        Bitmap localBm = BitmapFactory.decodeFile(picturePath, options);
        if (localBm != null) {
            localBm.recycle();
            localBm = null;
        }

        double heightRatio = options.outHeight * 1.0 / minHeight;
        double widthRatio = options.outWidth * 1.0 / minWidth;
        double compareRatio = heightRatio;
        // Without cut the larger ratio wins so the whole picture fits the box; with cut the
        // smaller wins so it covers the box before cropping. For example, 4000x3000 into 400x400
        // has ratios 7.5 and 10.
        if (!cut) {
            if (heightRatio < widthRatio) {//按长边缩放
                compareRatio = widthRatio;
            }
        } else {
            if (heightRatio > widthRatio) {//按短边裁切
                compareRatio = widthRatio;
            }
        }

        // Truncated, so 7.5 becomes 7; anything below 1 becomes 1.
        options.inSampleSize = Double.valueOf(compareRatio).intValue();
        if (options.inSampleSize <= 1) {
            options.inSampleSize = 1;
        }
        // Raises the sample size until pixel count divided by it is at most 1920*1080 = 2,073,600.
        while (options.outHeight * options.outWidth / options.inSampleSize > MAX_DECODE_PICTURE_SIZE) {
            options.inSampleSize++;
        }

        //目标宽高
        int targetWidth;
        int targetHeight;
        // Targets keep the aspect ratio: the example gives 533x400 with cut and 400x300 without.
        if (cut) {//裁切
            if (heightRatio > widthRatio) {//按宽缩放
                targetWidth = minWidth;
                targetHeight = Double.valueOf(1.0 * minWidth * options.outHeight / options.outWidth).intValue();
            } else {//按高缩放
                targetWidth = Double.valueOf(1.0 * minHeight * options.outWidth / options.outHeight).intValue();
                targetHeight = minHeight;
            }
        } else {
            if (heightRatio < widthRatio) {//按宽缩放
                targetWidth = minWidth;
                targetHeight = Double.valueOf(1.0 * minWidth * options.outHeight / options.outWidth).intValue();
            } else {//按高缩放
                targetWidth = Double.valueOf(1.0 * minHeight * options.outWidth / options.outHeight).intValue();
                targetHeight = minHeight;
            }
        }

        options.inJustDecodeBounds = false;
        localBm = BitmapFactory.decodeFile(picturePath, options);
        if (localBm == null) {
            return null;
        }

        // The sampled decode need not match the target, so it is rescaled when neither side
        // matches; the old bitmap is recycled only once a new one exists.
        if (localBm.getWidth() != targetWidth && localBm.getHeight() != targetHeight) {
            Bitmap scaleBm = Bitmap.createScaledBitmap(localBm, targetWidth,
                    targetHeight, true);
            if (scaleBm != null) {
                localBm.recycle();
                localBm = scaleBm;
            }
        }

        // Center crop: 533x400 into 400x400 starts at x (533 - 400) >> 1 = 66, y 0.
        if (cut && (localBm.getWidth() != minWidth || localBm.getHeight() != minHeight)) {
            Bitmap bm = Bitmap.createBitmap(localBm, (localBm.getWidth() - minWidth) >> 1, (localBm.getHeight() - minHeight) >> 1, minWidth, minHeight);
            if (bm != null) {
                localBm.recycle();
                localBm = bm;
            }
        }
        return localBm;
    }

    public static byte[] getThumbBmByte(String picturePath, int minWidth, int minHeight, boolean cut) {
        Bitmap bm = getThumbBm(picturePath, minWidth, minHeight, cut);
        // A missing or undecodable picture gives no bytes, as getThumbBm gives no bitmap.
        if (bm == null) {
            return null;
        }
        return bmpToByteArray(bm, true, 32 * 1024);
    }

    /**
     * Description:Bitmap单位byte；
     *
     * @param bitmap
     * @param needRecycle
     * @param minSize     超过此数之后才开始压缩
     * @return
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle, long minSize) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);

        // Quality drops by 5 from 100 until the output fits minSize. The loop ends before reaching
        // 0, so the lowest quality used is 5 and the result can still exceed minSize. A minSize of
        // 0 or less keeps quality 100.
        while (minSize > 0 && output.size() > minSize) {
            quality -= 5;
            if (quality <= 0) {
                break;
            }
            output.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }

        // Recycling follows the last compress; with needRecycle the caller must not use the bitmap
        // again.
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Description:根据图片流对象生成新的图片
     *
     * @param bytes
     * @param context
     * @return
     */
    public static File saveBitmapByte(byte[] bytes, Context context) {

        File cacheDir = CacheFileUtils.getFileDir(context, CacheFileUtils.CACHE_TEMP);
        // Each call reuses one file name and replaces the previous content; the File is returned
        // even if writing failed.
        File vFile = new File(cacheDir, SCREEN_SHOT);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(vFile);
            fos.write(bytes);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return vFile;
    }

    /**
     * Description:截取并返回Activity截屏bitmap；
     *
     * @return
     */
    public static byte[] createScreenShotBytes(Activity ctx) {
        return createScreenShotBytes(ctx.getWindow().getDecorView().getRootView());
    }
    /**
     * Description:截取并返回View截屏bitmap；
     *
     * @param view
     * @return
     */
    public static byte[] createScreenShotBytes(View view) {
        view.setDrawingCacheEnabled(true);
        // The bitmap is copied before the cache is turned off, so this method owns the bitmap it
        // later recycles; the byte limit is 200 KB.
        Bitmap orgBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bmpToByteArray(orgBitmap, true, 200 * 1024);
    }

}
