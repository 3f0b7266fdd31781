/*
 * Compresses an image to a maximum size on a new background thread and delivers the outcome
 * through a Handler. Each compress overload runs CameraUtils.compressToFile off the calling
 * thread. It then posts a message that carries either the output path or a failure text.
 * PhotoHandler reaches this Compressor only through a weak reference and calls onSuccess or
 * onFailed, which do nothing unless a subclass overrides them.
 */
package com.lanrefen.healson.bitmap;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lanrefen.healson.util.CameraUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

public class Compressor implements CompressListener {

    /**
     * Message codes that PhotoHandler switches on.
     */
    private static final int PHOTO_COMPRESS_FINISHED = 100;
    private static final int PHOTO_COMPRESS_ERROR = 101;

    private PhotoHandler handler;
    private Context context;

    /**
     * The handler is created here, so it binds to this thread's Looper. The constructing thread
     * must have a Looper, and the callbacks run on that thread.
     */
    public Compressor(Context context) {
        handler = new PhotoHandler(this);
        this.context = context;
    }

    public void compress(final Uri uri, final long maxSize) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message comes from the handler so that sendMessage targets it. A null path
                // and a FileNotFoundException both produce the same error text.
                Message message = handler.obtainMessage();
                try {
                    //将相片压缩到指定最大大小
                    String resultPath = CameraUtils.compressToFile(context, uri, maxSize);
                    if (resultPath != null) {
                        message.what = PHOTO_COMPRESS_FINISHED;
                        message.obj = resultPath;
                    } else {
                        message.what = PHOTO_COMPRESS_ERROR;
                        message.obj = "压缩图片失败";
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    message.what = PHOTO_COMPRESS_ERROR;
                    message.obj = "压缩图片失败";
                }
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Same flow as the Uri overload, except it reads from src and writes into output.
     */
    public void compress(final File src, final File output, final long maxSize) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                try {
                    //将相片压缩到指定最大大小
                    String resultPath = CameraUtils.compressToFile(src, output, maxSize);
                    if (resultPath != null) {
                        message.what = PHOTO_COMPRESS_FINISHED;
                        message.obj = resultPath;
                    } else {
                        message.what = PHOTO_COMPRESS_ERROR;
                        message.obj = "压缩图片失败";
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    message.what = PHOTO_COMPRESS_ERROR;
                    message.obj = "压缩图片失败";
                }
                handler.sendMessage(message);
            }
        }).start();
    }

    private static class PhotoHandler extends Handler {

        /**
         * Holding the listener weakly means a pending message does not keep it reachable. If the
         * listener has been collected, the message is dropped.
         */
        private WeakReference<CompressListener> listenerReference;

        public PhotoHandler(CompressListener listener){
            listenerReference = new WeakReference<CompressListener>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CompressListener listener = listenerReference.get();
            if (listener == null) return;

            // Unknown codes are ignored.
            switch (msg.what) {
                case PHOTO_COMPRESS_FINISHED:
                    listener.onSuccess((String) msg.obj);
                    break;
                case PHOTO_COMPRESS_ERROR:
                    listener.onFailed((String) msg.obj);
                    break;
            }
        }
    }

    /**
     * Empty here, so results only reach code that overrides these two callbacks.
     */
    @Override
    public void onFailed(String msg) {
    }

    @Override
    public void onSuccess(String imgPath) {
    }
}
