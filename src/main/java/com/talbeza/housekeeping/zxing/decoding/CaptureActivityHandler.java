package com.talbeza.housekeeping.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obrevan.housekeeping.startservice.MipcaFragmentCapture;
import com.talbeza.housekeeping.R;
import com.talbeza.housekeeping.zxing.camera.CameraManager;

import java.util.Vector;
import java.util.function.Consumer;

/**
 * Runs the scan loop of MipcaFragmentCapture on the main thread: asks the camera for frames, has
 * the decode thread read them and hands a found code to the fragment's handleDecode. After a code
 * is found no more frames are asked for until the fragment sends R.id.restart_preview.
 */
public class CaptureActivityHandler extends Handler {

    private final Consumer<Result> onDecode;
    private final Runnable drawViewfinder;
    private final DecodeThread decodeThread;
    private State state;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    /**
     * CameraManager.init must have run before (the fragment does it in onCreateView).
     */
    public CaptureActivityHandler(MipcaFragmentCapture fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this(result -> fragment.handleDecode(result, null), fragment::drawViewfinder, decodeFormats, characterSet);
    }

    /** For a capture fragment of another type: where a found code and the viewfinder redraw go. */
    protected CaptureActivityHandler(Consumer<Result> onDecode, Runnable drawViewfinder,
                                     Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Using the main looper makes messages from the decode thread and the camera callbacks run
        // on the UI thread.
        super(Looper.getMainLooper());
        this.onDecode = onDecode;
        this.drawViewfinder = drawViewfinder;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        decodeThread.start();
        // Starting in SUCCESS lets the guard in restartPreviewAndDecode pass for the first loop.
        state = State.SUCCESS;
        // The preview must run first, because requestPreviewFrame and requestAutoFocus do nothing
        // otherwise.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == MessageIds.AUTO_FOCUS) {
            // Focus runs go on only while frames are being read.
            if (state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, MessageIds.AUTO_FOCUS);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == MessageIds.DECODE_SUCCEEDED) {
            // SUCCESS stops the loop: no next frame is requested, and AUTO_FOCUS messages no
            // longer start focus runs.
            state = State.SUCCESS;
            onDecode.accept((Result) message.obj);
        } else if (message.what == MessageIds.DECODE_FAILED) {
            // Nothing found in that frame: read the next one.
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), MessageIds.DECODE);
        }
    }

    /**
     * Hands one frame to the decode thread the same way a camera preview frame goes: YUV bytes of
     * width x height, luminance plane first. The outcome comes back to this handler.
     */
    public void handlePreviewFrame(byte[] data, int width, int height) {
        // This does not check state. A DECODE_FAILED outcome for this frame still switches to
        // PREVIEW and requests a camera frame, even after a success.
        Message.obtain(decodeThread.getHandler(), MessageIds.DECODE, width, height, data).sendToTarget();
    }

    public void quitSynchronously() {
        state = State.DONE;
        // The preview is stopped first so that no new frames reach the decode thread before QUIT.
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), MessageIds.QUIT).sendToTarget();
        try {
            // This waits at most 500 ms, so the decode thread may still be running afterwards.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // A result still queued must not reach the fragment after it paused.
        removeMessages(MessageIds.DECODE_SUCCEEDED);
        removeMessages(MessageIds.DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        // The guard stops a repeated restart from queuing a second frame request while one is
        // pending.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), MessageIds.DECODE);
            CameraManager.get().requestAutoFocus(this, MessageIds.AUTO_FOCUS);
            drawViewfinder.run();
        }
    }
}
