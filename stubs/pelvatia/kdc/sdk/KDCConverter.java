/*
 * Stand-in for the rest of the KDC barcode reader SDK (pelvatia.kdc.sdk), which no registry serves;
 * KDCData, KDCDeviceInfo and KDCMSRPacket of that SDK are in src/main/java. Only what the app and
 * those three files use; written from those callers.
 */
package pelvatia.kdc.sdk;

public class KDCConverter {

    /** The bytes as an unsigned number, most significant byte first. */
    public static int ToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }
}
