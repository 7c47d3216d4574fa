/*
 * Stand-in for the rest of the KDC barcode reader SDK (pelvatia.kdc.sdk), which no registry serves;
 * KDCData, KDCDeviceInfo and KDCMSRPacket of that SDK are in src/main/java. Only what the app and
 * those three files use; written from those callers.
 */
package pelvatia.kdc.sdk;

public class KDCConstants {

    public enum Symbology {
        EAN13, EAN8, UPCA, UPCE, CODE39, ITF14, CODE128, I2OF5, CODABAR, GS1128, CODE93, CODE35,
        PDF417, MICROPDF417, BOOKLANDEAN, UNDEFINED, CODE32, TRIOPTIC, KOREA_POST, AUSTRALIAN_POST,
        BRITISH_POST, CANADIAN_POST, JAPANESE_POST, KIX_POST, PLANET_CODE, OCR, POSTNET, CHINA_POST,
        TCL39, POSICODE, S2OF5IATA, MSI, CODE11, CODE49, MATRIX2OF5, PLESSEY_CODE, CODE16K,
        CODABLOCK_F, QR_CODE, TELEPEN, VERICODE, DATA_MATRIX, MAXICODE, GS1_COMPOSIT, GS1_DATABAR,
        AZTEC_CODE, NO_READ, HANXIN;

        /** The symbology of a symbology byte sent by a camera (2D) model. */
        public static Symbology GetSymbologyBitC(byte b) {
            return lookUp(KDCData._cameraSymbologyMap, b);
        }

        /** The symbology of a symbology byte sent by a laser (1D) model. */
        public static Symbology GetSymbologyBitL(byte b) {
            return lookUp(KDCData._laserSymbologyMap, b);
        }

        private static Symbology lookUp(Symbology[] map, byte b) {
            int index = b & 0xff;
            return index < map.length ? map[index] : UNDEFINED;
        }
    }

    public enum NFCTag {
        NDEF_TYPE1, NDEF_TYPE2, RFID, CALYPSO, MIFARE_4K, TYPE_A, TYPE_B, FELICA, JEWEL, MIFARE_1K,
        MIFARE_UL_C, MIFARE_UL, MIFARE_DESFIRE, ISO15693, UNDEFINED
    }

    public enum DataType {
        BARCODE
    }

    /**
     * Reader models. The model number is the third character of a reader's serial number; the
     * numbers follow the positions of KDCDeviceInfo's model table (0-9, then A-Z). Camera models
     * (a "C" in the name) read 2D codes.
     */
    public enum ModelConfig {
        KDC100("0"), KDC200("1"), UNKNOWN(""), KDC300("3"), KDC250("5"), KDC410("6"), KDC420("7"),
        KDC415("8"), KDC425("9"), KDC430("A"), KDC350L("C"), KDC350C("D"), KDC450("E"), KDC350L2("H"),
        KDC350C2("I"), KDC415R2("J"), KDC425R2("K"), KDC411("L"), KDC421("M"), KDC350C2KT("N"),
        KDC20("O"), KDC20i("P"), KDC30("Q"), KDC30i("R"), KBMXP67("S");

        private final String modelNumber;

        ModelConfig(String modelNumber) {
            this.modelNumber = modelNumber;
        }

        public String GetModelNumber() {
            return modelNumber;
        }

        public String GetModelName() {
            return name();
        }

        public boolean Is2DModel() {
            return name().matches("KDC\\d+C.*");
        }

        /** No card-reader, NFC or GPS models are modelled. */
        public boolean IsMSR() {
            return false;
        }

        public boolean IsNFC() {
            return false;
        }

        public boolean IsGPS() {
            return false;
        }
    }

    public enum DataFormat {
        PACKET_DATA
    }

    public enum DataDelimiter {
        SEMICOLON
    }

    public enum RecordDelimiter {
        CRnLF
    }
}
