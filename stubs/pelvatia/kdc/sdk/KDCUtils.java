/*
 * Stand-in for the rest of the KDC barcode reader SDK (pelvatia.kdc.sdk), which no registry serves;
 * KDCData, KDCDeviceInfo and KDCMSRPacket of that SDK are in src/main/java. Only what the app and
 * those three files use; written from those callers.
 */
package pelvatia.kdc.sdk;

public class KDCUtils {

    /** True when the byte sum of all parts but the last, modulo 256, equals the check byte. */
    public static boolean mod256(byte[] header, byte[] length, byte[] symbology, byte[] data, byte[] check,
                                 byte[] checkByte) {
        int sum = 0;
        for (byte[] part : new byte[][] {header, length, symbology, data, check}) {
            for (byte b : part) {
                sum += b & 0xff;
            }
        }
        return (sum & 0xff) == (checkByte[0] & 0xff);
    }
}
