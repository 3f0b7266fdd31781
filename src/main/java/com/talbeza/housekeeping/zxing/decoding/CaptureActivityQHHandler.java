/*
 * Sends a decoded result to MipcaFragmentCaptureQH.handleDecode with a null second argument and
 * sends redraws to its drawViewfinder, taking the rest of the loop as it is.
 */
package com.talbeza.housekeeping.zxing.decoding;

import com.google.zxing.BarcodeFormat;
import com.obrevan.housekeeping.startservice.MipcaFragmentCaptureQH;

import java.util.Vector;

/**
 * The scan loop of CaptureActivityHandler for MipcaFragmentCaptureQH.
 */
public final class CaptureActivityQHHandler extends CaptureActivityHandler {

    public CaptureActivityQHHandler(MipcaFragmentCaptureQH fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(result -> fragment.handleDecode(result, null), fragment::drawViewfinder, decodeFormats, characterSet);
    }
}
