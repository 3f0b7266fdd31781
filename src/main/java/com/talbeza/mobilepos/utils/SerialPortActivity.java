/*
 * An abstract base screen. onCreate takes the serial port shared by the application, keeps its two
 * streams and starts a reader thread. That thread reads up to 64 bytes at a time into one reused
 * buffer and passes each chunk to the subclass. onDestroy stops the thread and asks the
 * application to close the port. Subclasses send bytes through mOutputStream.
 */
package com.talbeza.mobilepos.utils;

import android.os.Bundle;

import android_serialport_api.SerialPort;

import com.lanrefen.healson.base.BaseActivity;
import com.obrevan.housekeeping.app.HousekeepingApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

/**
 * Screen that talks to the printer's serial port: opens it on create, hands what the port sends
 * to onDataReceived (on a reading thread) and closes it on destroy.
 */
public abstract class SerialPortActivity extends BaseActivity {

    /**
     * Stays null when opening the port failed, so subclasses must check it before writing.
     */
    protected OutputStream mOutputStream;
    private InputStream mInputStream;
    private ReadThread mReadThread;

    private class ReadThread extends Thread {
        @Override
        public void run() {
            // The same buffer is refilled by every read, so onDataReceived must copy any bytes it
            // keeps.
            byte[] buffer = new byte[64];
            while (!isInterrupted()) {
                int size;
                try {
                    size = mInputStream.read(buffer);
                } catch (IOException e) {
                    // A read error ends the thread without any notice to the screen.
                    return;
                }
                // -1 means the stream has ended, and the thread stops.
                if (size < 0) {
                    return;
                }
                if (size > 0) {
                    onDataReceived(buffer, size, 0);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SerialPort serialPort = HousekeepingApplication.getApplication().getSerialPort();
            mOutputStream = serialPort.getOutputStream();
            mInputStream = serialPort.getInputStream();
            mReadThread = new ReadThread();
            mReadThread.start();
        } catch (SecurityException | IOException | InvalidParameterException e) {
            e.printStackTrace();
            showToast("打印机串口打开失败");
        }
    }

    /**
     * Bytes read from the port: buffer[0..size); flag is always 0.
     */
    protected abstract void onDataReceived(byte[] buffer, int size, int flag);

    @Override
    protected void onDestroy() {
        if (mReadThread != null) {
            // The loop checks the interrupt flag only between reads.
            mReadThread.interrupt();
            mReadThread = null;
        }
        // The port is closed even if opening it had failed in onCreate.
        HousekeepingApplication.getApplication().closeSerialPort();
        super.onDestroy();
    }
}
