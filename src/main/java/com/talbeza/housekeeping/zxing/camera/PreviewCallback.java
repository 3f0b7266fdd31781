/*
 * Forwards one preview frame to the handler that requestPreviewFrame set, as a message that
 * carries the preview size from CameraManager.
 */
package com.talbeza.housekeeping.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Takes one preview frame and passes it on to the handler that asked for it.
 */
final class PreviewCallback implements Camera.PreviewCallback {

    private Handler previewHandler;
    private int previewMessage;

    void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame bytes carry no size, so the size chosen in openDriver goes along as arg1 and
        // arg2.
        Point cameraResolution = CameraManager.get().getCameraResolution();
        if (previewHandler != null && cameraResolution != null) {
            Message message = previewHandler.obtainMessage(previewMessage, cameraResolution.x,
                    cameraResolution.y, data);
            message.sendToTarget();
            // Cleared so each request passes on one frame at most.
            previewHandler = null;
        }
    }
}
