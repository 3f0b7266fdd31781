package com.lanrefen.healson.bitmap;

/**
 * Result of a picture compression.
 */
public interface CompressListener {

    /**
     * Compressor calls these on the thread that created it, not on the worker.
     */
    void onFailed(String msg);

    void onSuccess(String imgPath);
}
