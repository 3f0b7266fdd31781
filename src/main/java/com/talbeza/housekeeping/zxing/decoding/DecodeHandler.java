package com.talbeza.housekeeping.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.talbeza.housekeeping.zxing.camera.CameraManager;

import java.util.Map;

/**
 * Decodes preview frames on the decode thread and reports each outcome to the capture handler.
 */
public final class DecodeHandler extends Handler {

    private final Handler captureHandler;
    private final MultiFormatReader multiFormatReader;

    /**
     * Bound to the looper of the thread that creates it. hints may be null.
     */
    public DecodeHandler(Handler captureHandler, Map<DecodeHintType, ?> hints) {
        // This must be created on its own thread after Looper.prepare, as DecodeThread.run does.
        super(Looper.myLooper());
        this.captureHandler = captureHandler;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == MessageIds.DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == MessageIds.QUIT) {
            // quit drops the messages still queued on this looper, including pending frames.
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = decodeFrame(data, width, height);
        if (rawResult != null) {
            Message.obtain(captureHandler, MessageIds.DECODE_SUCCEEDED, rawResult).sendToTarget();
        } else {
            Message.obtain(captureHandler, MessageIds.DECODE_FAILED).sendToTarget();
        }
    }

    /**
     * Decodes one camera frame: YUV bytes of width x height with the luminance plane first (at
     * least width * height bytes). When the preview is shown turned, the frame is turned the same
     * way first; with an open camera only the scan frame is read, otherwise the whole frame.
     * Returns null when no code is found.
     */
    public Result decodeFrame(byte[] data, int width, int height) {
        CameraManager manager = CameraManager.get();
        PlanarYUVLuminanceSource source;
        if (manager != null) {
            if (manager.isRotated()) {
                // Only the luminance plane is turned. The source below reads nothing else.
                byte[] rotatedData = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // This turns the frame 90 degrees clockwise: pixel (x, y) moves to row x,
                        // column height - 1 - y. For width 4 and height 2, (0,0) goes to index 1
                        // and (3,1) to index 6 of the 2-wide frame.
                        rotatedData[x * height + height - y - 1] = data[x + y * width];
                    }
                }
                int tmp = width;
                width = height;
                height = tmp;
                data = rotatedData;
            }
            source = manager.buildLuminanceSource(data, width, height);
        } else {
            source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            return multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            return null;
        } finally {
            // The reader is reset after every frame, found or not, so no state carries over to the
            // next one.
            multiFormatReader.reset();
        }
    }
}
