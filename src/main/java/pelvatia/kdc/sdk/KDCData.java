package pelvatia.kdc.sdk;

import java.util.Date;

import pelvatia.kdc.sdk.KDCConstants.DataType;
import pelvatia.kdc.sdk.KDCConstants.NFCTag;
import pelvatia.kdc.sdk.KDCConstants.Symbology;

/**
 * Data representation of information and data from incoming barcode or MSR data
 * 
 */
public class KDCData
{
	// Symbology map. Index of type read from device is mapped to the Symbology
	static final Symbology[] _laserSymbologyMap = { Symbology.EAN13,
			Symbology.EAN8, Symbology.UPCA, Symbology.UPCE, Symbology.CODE39,
			Symbology.ITF14, Symbology.CODE128, Symbology.I2OF5,
			Symbology.CODABAR, Symbology.GS1128, Symbology.CODE93,
			Symbology.CODE35, Symbology.PDF417, Symbology.MICROPDF417,
			Symbology.BOOKLANDEAN, Symbology.UNDEFINED };

	/**
	 * Entries are positional like the laser map, so reordering or inserting one shifts which
	 * symbology every later index yields.
	 */
	static final Symbology[] _cameraSymbologyMap = { Symbology.CODE32,
			Symbology.TRIOPTIC, Symbology.KOREA_POST,
			Symbology.AUSTRALIAN_POST, Symbology.BRITISH_POST,
			Symbology.CANADIAN_POST, Symbology.EAN8, Symbology.UPCE,
			Symbology.GS1128, Symbology.JAPANESE_POST, Symbology.KIX_POST,
			Symbology.PLANET_CODE, Symbology.OCR, Symbology.POSTNET,
			Symbology.CHINA_POST, Symbology.MICROPDF417, Symbology.TCL39,
			Symbology.POSICODE, Symbology.CODABAR, Symbology.CODE39,
			Symbology.UPCA, Symbology.EAN13, Symbology.I2OF5,
			Symbology.S2OF5IATA, Symbology.MSI, Symbology.CODE11,
			Symbology.CODE93, Symbology.CODE128, Symbology.CODE49,
			Symbology.MATRIX2OF5, Symbology.PLESSEY_CODE, Symbology.CODE16K,
			Symbology.CODABLOCK_F, Symbology.PDF417, Symbology.QR_CODE,
			Symbology.TELEPEN, Symbology.VERICODE, Symbology.DATA_MATRIX,
			Symbology.MAXICODE, Symbology.GS1_COMPOSIT, Symbology.GS1_DATABAR,
			Symbology.AZTEC_CODE,Symbology. NO_READ,Symbology. HANXIN };

	// NFC mapping
	static final NFCTag[] _nfcTagType = {
			NFCTag.NDEF_TYPE1, 
			NFCTag.NDEF_TYPE2, 
			NFCTag.RFID,
			NFCTag.CALYPSO,
			NFCTag.MIFARE_4K, 
			NFCTag.TYPE_A, 
			NFCTag.TYPE_B, 
			NFCTag.FELICA,
			NFCTag.JEWEL, 
			NFCTag.MIFARE_1K, 
			NFCTag.MIFARE_UL_C, 
			NFCTag.MIFARE_UL,
			NFCTag.MIFARE_DESFIRE, 
			NFCTag.ISO15693, 
			NFCTag.UNDEFINED };

	byte[] _rawData; // Raw data byte array
	boolean _isEncrypted = false; // Is MSR data encrypted? True if byte array
									// index = 254
	int _dataAndHeaderLength = 0; // Data and header length read from device
	int _dataLength = 0; // Actual data length
	String _data = null; // Encoded data translated from raw data byte array
	String _gpsData = null; // GPS data
	String _record = null; // Full formatted barcode record
	String _nfcUID = null; // NFC tag UID in correct byte order
	String _nfcUIDReversed = null; // NFC tag UID (reverse)
	String _nfcData = null; // NFC tag data
	byte[] _nfcRawData; // NFC tag raw data
	Symbology _barcodeSymbology; // Barcode symbology
	NFCTag _nfcTag; // NFC tag type
	DataType _dataType; // Data type
	Date _timestamp; // Time stamp indicating time when data was received

	// Constants for data type index ranges
	private final int _BARCODE_START = 0;
	/**
	 * Ranges are inclusive. A 1D barcode index runs from 0 to 29 and a 2D one from 0 to 61. The
	 * GPS index sits directly after each range (30 and 62), so raising an end value would make GPS
	 * records count as barcodes.
	 */
	private final int _BARCODE_1D_END = 29;
	private final int _BARCODE_2D_END = 61;
	private final int _GPS_1D = 30;
	private final int _GPS_2D = 62;
	/**
	 * NFC indices 112 to 125 inclusive cover 14 tag types, while _nfcTagType has 15 entries, the
	 * last being UNDEFINED.
	 */
	private final int _NFC_START = 112;
	private final int _NFC_END = 125;
	/**
	 * Both MSR codes lie outside every barcode and NFC range: 126 follows the NFC end directly,
	 * and 254 marks encrypted MSR data.
	 */
	private final int _MSR_NON_ENCRYPTED = 126;
	private final int _MSR_ENCRYPTED = 254;

	KDCData()
	{

	}

	/**
	 * @return raw byte array of barcode or MSR data
	 */
	public byte[] GetDataBytes()
	{
		return _rawData;
	}

	/**
	 * @return encoded/decoded barcode or MSR data
	 */
	public String GetData()
	{
		return _data;
	}

	/**
	 * @return encoded/decoded GPS data
	 */
	public String GetGPSData()
	{
		return _gpsData;
	}

	/**
	 * @return encoded/decoded NFC UID data
	 */
	public String GetNFCUID()
	{
		return _nfcUID;
	}

	/**
	 * @return encoded/decoded NFC UID data in reverse
	 */
	public String GetNFCUIDReversed()
	{
		return _nfcUIDReversed;
	}

	/**
	 * @return encoded/decoded NFC tag data other than UID
	 */
	public String GetNFCData()
	{
		return _nfcData;
	}

	/**
	 * @return raw byte array of NFC data
	 */
	public byte[] GetNFCDataBytes()
	{
		return _nfcRawData;
	}

	/**
	 * @return Time stamp when data was received
	 */
	public Date GetTimestamp()
	{
		return _timestamp;
	}

	/**
	 * @return Symbology of barcode read
	 */
	public Symbology GetBarcodeSymbology()
	{
		return _barcodeSymbology;
	}

	/**
	 * @return type of RFID tag
	 */
	public NFCTag GetNFCTagType()
	{
		return _nfcTag;
	}

	/**
	 * @return formatted barcode record
	 */
	public String GetRecord()
	{
		return _record;
	}

	/**
	 * @return type of data
	 */
	public DataType GetDataType()
	{
		return _dataType;
	}

	// Is index type of barcode data?
	boolean IsBarcodeData( boolean is2D, int index )
	{
		// Negative indices are never barcode data. The upper bound depends on the model type, so
		// index 45 counts as barcode on a 2D device but not on a 1D one.
		if ( index < _BARCODE_START )
		{
			return false;
		}
		if ( is2D )
		{
			if ( index > _BARCODE_2D_END )
			{
				return false;
			}
		}
		else
		{
			if ( index > _BARCODE_1D_END )
			{
				return false;
			}
		}

		return true;
	}

	// Is index type of GPS data?
	boolean IsGPSData( boolean is2D, int index )
	{
		// Exactly one index per model type is GPS: 30 for 1D and 62 for 2D.
		if ( is2D )
		{
			if ( index != _GPS_2D )
			{
				return false;
			}
		}
		else
		{
			if ( index != _GPS_1D )
			{
				return false;
			}
		}

		return true;
	}

	// Is index type of encrypted MSR data?
	boolean IsMSREncrypted( int index )
	{
		if ( index == _MSR_ENCRYPTED )
		{
			return true;
		}
		return false;
	}

	// Is index type of MSR data?
	boolean IsMSRNonEncrypted( int index )
	{
		if ( index == _MSR_NON_ENCRYPTED )
		{
			return true;
		}
		return false;
	}

	// Is index type of NFC data?
	boolean IsNFCData( int index )
	{
		// Unlike the barcode and GPS checks, the NFC range is the same for 1D and 2D models.
		if ( index < _NFC_START )
		{
			return false;
		}
		if ( index > _NFC_END )
		{
			return false;
		}
		return true;
	}

}
