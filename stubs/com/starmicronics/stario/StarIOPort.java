/*
 * Stand-in for the Star Micronics StarIO SDK (com.starmicronics.stario), which no registry serves.
 * Only what the app calls; written from the app's callers.
 *
 * A port "BT:<address>" opens when a Bluetooth device with that address is paired with this
 * device (BluetoothAdapter.getBondedDevices); otherwise getPort fails as a printer out of reach
 * does. Everything written to a port is kept, by port name, so that a run or a test can read back
 * what the printer was sent (getWritten). The printer's state is in the static fields below, which
 * a test may set to make the printer report a fault.
 */
package com.starmicronics.stario;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StarIOPort {

    /** The printer's cover is open. */
    public static boolean coverOpen = false;
    /** The printer has no receipt paper. */
    public static boolean receiptPaperEmpty = false;
    /** The printer is offline for another reason. */
    public static boolean offline = false;
    /** Model name in the printer's firmware information. */
    public static String modelName = "SM-T400i";

    private static final Map<String, ByteArrayOutputStream> written = new HashMap<String, ByteArrayOutputStream>();

    private final String portName;
    private final String portSettings;
    private boolean open = true;

    private StarIOPort(String portName, String portSettings) {
        this.portName = portName;
        this.portSettings = portSettings;
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context)
            throws StarIOPortException {
        String address = portName.toUpperCase().startsWith("BT:") ? portName.substring(3) : "";
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> paired = adapter == null ? null : adapter.getBondedDevices();
        if (paired != null) {
            for (BluetoothDevice device : paired) {
                if (device.getAddress().equalsIgnoreCase(address)) {
                    return new StarIOPort(portName, portSettings);
                }
            }
        }
        throw new StarIOPortException("Failed to open port " + portName);
    }

    public static void releasePort(StarIOPort port) throws StarIOPortException {
        port.open = false;
    }

    public String getPortName() {
        return portName;
    }

    public String getPortSettings() {
        return portSettings;
    }

    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        return retreiveStatus();
    }

    public void writePort(byte[] data, int offset, int length) throws StarIOPortException {
        checkOpen();
        synchronized (written) {
            ByteArrayOutputStream out = written.get(portName.toUpperCase());
            if (out == null) {
                out = new ByteArrayOutputStream();
                written.put(portName.toUpperCase(), out);
            }
            out.write(data, offset, length);
        }
    }

    public void setEndCheckedBlockTimeoutMillis(int timeoutMillis) {
    }

    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        return retreiveStatus();
    }

    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        checkOpen();
        StarPrinterStatus status = new StarPrinterStatus();
        status.coverOpen = coverOpen;
        status.receiptPaperEmpty = receiptPaperEmpty;
        status.offline = offline || coverOpen || receiptPaperEmpty;
        return status;
    }

    public Map<String, String> getFirmwareInformation() throws StarIOPortException {
        checkOpen();
        Map<String, String> info = new HashMap<String, String>();
        info.put("ModelName", modelName);
        return info;
    }

    private void checkOpen() throws StarIOPortException {
        if (!open) {
            throw new StarIOPortException("Port " + portName + " is closed");
        }
    }

    /** All bytes written to the port of that name (any case) since the last clearWritten; empty if none. */
    public static byte[] getWritten(String portName) {
        synchronized (written) {
            ByteArrayOutputStream out = written.get(portName.toUpperCase());
            return out == null ? new byte[0] : out.toByteArray();
        }
    }

    public static void clearWritten() {
        synchronized (written) {
            written.clear();
        }
    }
}
