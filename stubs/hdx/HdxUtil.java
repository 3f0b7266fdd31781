// Stand-in for the POS device's printer control library (not served here): names the printer port, a file
// set by the system property "hdx.printer.port" (default: printer-port.bin in the temp folder).
package hdx;

import java.io.File;

public class HdxUtil {

    private static int serialFunction = -1;
    private static int printerPower;

    public static String GetPrinterPort() {
        return System.getProperty("hdx.printer.port",
                new File(System.getProperty("java.io.tmpdir"), "printer-port.bin").getPath());
    }

    public static void SwitchSerialFunction(int function) {
        serialFunction = function;
    }

    public static void SetPrinterPower(int power) {
        printerPower = power;
    }
}
