// Stand-in for the serial port library (not served here): what is written goes to the port's file, to be
// read back; reading blocks, as on a quiet port, until the port is closed.
package android_serialport_api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private final FileOutputStream out;
    private final Object lock = new Object();
    private boolean closed;
    private final InputStream in = new InputStream() {
        @Override
        public int read() throws IOException {
            synchronized (lock) {
                while (!closed) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
            return -1;
        }
    };

    /**
     * Baudrate and flags are ignored here, unlike the real library, which opens the device with
     * them.
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        out = new FileOutputStream(device, true);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        synchronized (lock) {
            closed = true;
            lock.notifyAll();
        }
        try {
            out.close();
        } catch (IOException e) {
        }
    }
}
