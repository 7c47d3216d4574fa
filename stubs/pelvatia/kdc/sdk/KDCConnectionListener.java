/*
 * Stand-in for the rest of the KDC barcode reader SDK (pelvatia.kdc.sdk), which no registry serves;
 * KDCData, KDCDeviceInfo and KDCMSRPacket of that SDK are in src/main/java. Only what the app and
 * those three files use; written from those callers.
 */
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;

/**
 * Told when the reader's connection changes; state as S2kUtility.getScannerConnStatus reads it
 * (2 connecting, 3 connected, 4 lost, 5 failed, 0 none).
 */
public interface KDCConnectionListener {
    void ConnectionChanged(BluetoothDevice device, int state);
}
