package com.talbeza.housekeeping.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the camera, runs its preview into the capture screen's surface and hands single preview
 * frames to the decode thread. One instance per process, made by init and read through get().
 */
public final class CameraManager {

    /**
     * Upper bounds of the scan frame in view pixels. The capture fragments set them from the size
     * of their view before opening the driver.
     */
    public static int MAX_FRAME_WIDTH = 480;
    public static int MAX_FRAME_HEIGHT = 360;
    private static final int MIN_FRAME_WIDTH = 240;
    private static final int MIN_FRAME_HEIGHT = 240;

    private static CameraManager cameraManager;

    private final Context context;
    private final String isPos;
    private final PreviewCallback previewCallback;
    private final AutoFocusCallback autoFocusCallback;
    private Camera camera;
    private Point viewResolution;
    private Point cameraResolution;
    private int displayOrientation;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean previewing;

    /**
     * isPos is the is_pos setting: empty on a phone, which scans with its back camera; a POS
     * terminal scans with its first camera, whichever way it faces.
     */
    public static void init(Context context, String isPos) {
        // Later calls keep the first context and isPos, so a changed is_pos setting only takes
        // effect in a new process.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context, isPos);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context, String isPos) {
        this.context = context;
        this.isPos = isPos;
        previewCallback = new PreviewCallback();
        autoFocusCallback = new AutoFocusCallback();
    }

    /**
     * Opens the camera and shows its preview in the holder's surface. viewResolution is the size
     * of the view the preview is shown in.
     */
    public void openDriver(SurfaceHolder holder, Point viewResolution) throws IOException {
        if (camera == null) {
            int cameraId = TextUtils.isEmpty(isPos) ? findBackCamera() : 0;
            if (cameraId < 0) {
                throw new IOException("no camera");
            }
            camera = Camera.open(cameraId);
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            this.viewResolution = viewResolution;
            // The rects are reset so they are computed again for the new view size and preview
            // size.
            framingRect = null;
            framingRectInPreview = null;
            // The orientation is read when the camera opens. A later screen rotation is not seen
            // until the driver is reopened.
            displayOrientation = computeDisplayOrientation(cameraId);
            camera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = camera.getParameters();
            // findPreviewSize reads viewResolution, so the view size must be set before this call.
            cameraResolution = findPreviewSize(parameters);
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
            camera.setParameters(parameters);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // release also ends a running preview, so previewing is reset here and not only in
            // stopPreview.
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The one-shot callback is removed before stopping, and both handlers are cleared, so
            // no frame or focus message is delivered after the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewCallback.setHandler(null, 0);
            autoFocusCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * The next preview frame is sent to handler as message `message` with arg1 = width,
     * arg2 = height and obj = the frame bytes (YUV, luminance plane first).
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, message);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusCallback.setHandler(handler, message);
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // Cameras without auto focus refuse the call; scanning goes on without it.
            }
        }
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * The scan frame in view coordinates, centred in the view; null while no camera is open.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            if (camera == null || viewResolution == null) {
                return null;
            }
            // Example for a 1080x1920 view: width = max(240, min(810, 480)) = 480 and height =
            // max(240, min(1440, 360)) = 360. The side is then 360, giving Rect(360, 780, 720,
            // 1140).
            int width = Math.max(MIN_FRAME_WIDTH, Math.min(viewResolution.x * 3 / 4, MAX_FRAME_WIDTH));
            int height = Math.max(MIN_FRAME_HEIGHT, Math.min(viewResolution.y * 3 / 4, MAX_FRAME_HEIGHT));
            // These two lines keep the frame inside a view smaller than the 240-pixel minimum.
            width = Math.min(width, viewResolution.x);
            height = Math.min(height, viewResolution.y);
            int side = Math.min(width, height);
            int left = (viewResolution.x - side) / 2;
            int top = (viewResolution.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The scan frame in the coordinates of an upright frame (see isRotated), or null while no
     * camera is open.
     */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect rect = getFramingRect();
            if (rect == null || cameraResolution == null) {
                return null;
            }
            // For a turned preview, the width of an upright frame is the camera's height. Example:
            // preview 1280x720, turned, view 1080x1920, frame (360, 780, 720, 1140). Then
            // previewWidth = 720 and previewHeight = 1280, and the result is (240, 520, 480, 760).
            int previewWidth = isRotated() ? cameraResolution.y : cameraResolution.x;
            int previewHeight = isRotated() ? cameraResolution.x : cameraResolution.y;
            Rect inPreview = new Rect(rect);
            // Multiplying before dividing keeps the integer scaling exact to within one pixel.
            inPreview.left = rect.left * previewWidth / viewResolution.x;
            inPreview.right = rect.right * previewWidth / viewResolution.x;
            inPreview.top = rect.top * previewHeight / viewResolution.y;
            inPreview.bottom = rect.bottom * previewHeight / viewResolution.y;
            framingRectInPreview = inPreview;
        }
        return framingRectInPreview;
    }

    /**
     * True when the preview is shown turned by 90 or 270 degrees, so a frame must be turned before
     * it matches what the user sees.
     */
    public boolean isRotated() {
        // This is true for 90 and 270.
        return displayOrientation % 180 != 0;
    }

    /**
     * Cuts the scan frame out of an upright frame of width x height. Without an open camera the
     * whole frame is used.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        // When the rect does not fit the given frame, for example a frame of another size passed
        // to handlePreviewFrame, the whole frame is decoded.
        if (rect == null || rect.isEmpty() || rect.right > width || rect.bottom > height) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    private static int findBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The lowest-numbered back camera wins. The method returns -1 when there is none.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The rotation that shows the camera image upright on the current screen rotation.
     */
    private int computeDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (manager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera's image is mirrored, so its rotation runs the other way. For example,
            // orientation 270 with the screen at 90 gives (360 - 0) % 360 = 0. A back camera with
            // orientation 90 gives 90 with the screen at 0, and 0 with the screen at 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The supported preview size whose aspect ratio is closest to the view's, preferring the
     * larger one on a tie.
     */
    private Point findPreviewSize(Camera.Parameters parameters) {
        Camera.Size current = parameters.getPreviewSize();
        Point best = new Point(current.width, current.height);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // Without a list of supported sizes or a usable view size, the camera's current preview
        // size is kept.
        if (sizes == null || viewResolution == null || viewResolution.x <= 0 || viewResolution.y <= 0) {
            return best;
        }
        int viewLong = Math.max(viewResolution.x, viewResolution.y);
        int viewShort = Math.min(viewResolution.x, viewResolution.y);
        // Both ratios are taken as long side over short side, so a portrait view compares with
        // landscape sizes. A 1080x1920 view gives 1.778; 1280x720 matches it exactly, while
        // 640x480 gives 1.333.
        double viewRatio = (double) viewLong / viewShort;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            double diff = Math.abs(ratio - viewRatio);
            // Equal differences occur when sizes share a ratio; the larger area then wins.
            if (diff < bestDiff || (diff == bestDiff && size.width * size.height > best.x * best.y)) {
                bestDiff = diff;
                best = new Point(size.width, size.height);
            }
        }
        return best;
    }
}
