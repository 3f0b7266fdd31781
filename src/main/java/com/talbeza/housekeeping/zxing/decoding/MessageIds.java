package com.talbeza.housekeeping.zxing.decoding;

/**
 * Message codes between the capture handlers, the decode thread and the camera callbacks. The
 * restart of the preview uses the resource id R.id.restart_preview, which the capture fragments
 * send themselves.
 */
public final class MessageIds {
    /** To the capture handler: time for the next focus run. */
    public static final int AUTO_FOCUS = 0x5101;
    /** To the decode thread: arg1 = width, arg2 = height, obj = frame bytes. */
    public static final int DECODE = 0x5102;
    /** To the capture handler: obj = the com.google.zxing.Result. */
    public static final int DECODE_SUCCEEDED = 0x5103;
    /** To the capture handler: the frame held no code. */
    public static final int DECODE_FAILED = 0x5104;
    /** To the decode thread: stop its looper. */
    public static final int QUIT = 0x5105;

    /**
     * The class holds constants only. The codes must differ from each other and from
     * R.id.restart_preview, because the same handler tests them all.
     */
    private MessageIds() {
    }
}
