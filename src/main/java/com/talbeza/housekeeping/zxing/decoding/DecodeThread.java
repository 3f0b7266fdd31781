package com.talbeza.housekeeping.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Background thread with its own looper that runs the DecodeHandler, so decoding does not block
 * the screen.
 */
final class DecodeThread extends Thread {

    private final Handler captureHandler;
    private final Map<DecodeHintType, Object> hints;
    private final CountDownLatch handlerInitLatch;
    private Handler handler;

    /**
     * Null or empty formats leave the choice to the reader, which then tries every format it
     * knows; a null character set leaves the reader's own guess.
     */
    DecodeThread(Handler captureHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.captureHandler = captureHandler;
        handlerInitLatch = new CountDownLatch(1);
        // Only the hints set below are passed; an empty map leaves every reader default.
        hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    /**
     * Waits until the thread's looper is running.
     */
    Handler getHandler() {
        try {
            // handler is assigned in run, so this blocks until then. If start() is never called,
            // it waits forever.
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            // If interrupted, this returns without waiting, so the handler may still be null, and
            // the interrupt flag is restored.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(captureHandler, hints);
        // The count drops only after handler is assigned, so a thread released from await sees the
        // assigned handler.
        handlerInitLatch.countDown();
        // This blocks until DecodeHandler quits the looper on QUIT.
        Looper.loop();
    }
}
