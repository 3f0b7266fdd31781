// Stand-in for the other POS device's GPIO / COM library (not served here): a COM port writes to a file set
// by the system property "zyapi.com.port" (default: zyapi-com.bin in the temp folder); GPIO pins keep their state.
package android.zyapi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CommonApi {

    private final Map<Integer, Integer> gpioDir = new HashMap<>();
    private final Map<Integer, Integer> gpioOut = new HashMap<>();
    private final Map<Integer, FileOutputStream> ports = new HashMap<>();

    public int openCom(String path, int baudrate, int dataBits, char parity, int stopBits) {
        File file = new File(System.getProperty("zyapi.com.port",
                new File(System.getProperty("java.io.tmpdir"), "zyapi-com.bin").getPath()));
        try {
            int fd = ports.size() + 3;
            ports.put(fd, new FileOutputStream(file, true));
            return fd;
        } catch (IOException e) {
            return -1;
        }
    }

    public int writeCom(int fd, byte[] data, int length) {
        FileOutputStream out = ports.get(fd);
        if (out == null) {
            return -1;
        }
        try {
            out.write(data, 0, length);
            out.flush();
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    public int setGpioDir(int pin, int dir) {
        gpioDir.put(pin, dir);
        return 0;
    }

    public int setGpioOut(int pin, int value) {
        gpioOut.put(pin, value);
        return 0;
    }

    public int getGpioIn(int pin) {
        Integer value = gpioOut.get(pin);
        return value == null ? 0 : value;
    }
}
