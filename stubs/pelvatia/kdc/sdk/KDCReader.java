/*
 * Stand-in for the rest of the KDC barcode reader SDK (pelvatia.kdc.sdk), which no registry serves;
 * KDCData, KDCDeviceInfo and KDCMSRPacket of that SDK are in src/main/java. Only what the app and
 * those three files use; written from those callers.
 */
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;

import java.util.Date;

/**
 * A KDC reader linked to this device. A test calls scan to pull the trigger: the barcode goes to
 * the barcode listener as a KDCData, until Disconnect. The connection listener is told of the
 * disconnect (state 0).
 */
public class KDCReader {

    private final BluetoothDevice device;
    private final KDCBarcodeDataReceivedListener barcodeListener;
    private final KDCConnectionListener connectionListener;
    private boolean connected = true;

    /**
     * The app passes no device, no other data listeners (general, GPS, MSR, NFC: the unnamed Object
     * slots) and false.
     */
    public KDCReader(BluetoothDevice device, Object dataListener, KDCBarcodeDataReceivedListener barcodeListener,
                     Object gpsListener, Object msrListener, Object nfcListener,
                     KDCConnectionListener connectionListener, boolean reconnect) {
        this.device = device;
        this.barcodeListener = barcodeListener;
        this.connectionListener = connectionListener;
    }

    /** The reader's sync-mode record format; the stand-in keeps no sync records. */
    public void EnableAttachType(boolean enable) {
    }

    public void EnableAttachSerialNumber(boolean enable) {
    }

    public void EnableAttachTimestamp(boolean enable) {
    }

    public void EnableAttachLocation(boolean enable) {
    }

    public void SetDataDelimiter(KDCConstants.DataDelimiter delimiter) {
    }

    public void SetRecordDelimiter(KDCConstants.RecordDelimiter delimiter) {
    }

    public void Disconnect() {
        if (connected) {
            connected = false;
            if (connectionListener != null) {
                connectionListener.ConnectionChanged(device, 0);
            }
        }
    }

    /** The reader reads barcode; returns false when it is disconnected and nothing is sent. */
    public boolean scan(String barcode) {
        if (!connected || barcodeListener == null) {
            return false;
        }
        KDCData data = new KDCData();
        data._rawData = barcode.getBytes();
        data._data = barcode;
        data._record = barcode;
        data._dataLength = data._rawData.length;
        data._dataType = KDCConstants.DataType.BARCODE;
        data._barcodeSymbology = KDCConstants.Symbology.UNDEFINED;
        data._timestamp = new Date();
        barcodeListener.BarcodeDataReceived(data);
        return true;
    }
}
