/*
 * Stand-in for the rest of the KDC barcode reader SDK (pelvatia.kdc.sdk), which no registry serves;
 * KDCData, KDCDeviceInfo and KDCMSRPacket of that SDK are in src/main/java. Only what the app and
 * those three files use; written from those callers.
 */
package pelvatia.kdc.sdk;

/** Told of each barcode the reader reads. */
public interface KDCBarcodeDataReceivedListener {
    void BarcodeDataReceived(KDCData data);
}
