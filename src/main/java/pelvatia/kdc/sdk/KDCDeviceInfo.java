package pelvatia.kdc.sdk;

/**
 * Model specific information and operations
 * 
 */
public class KDCDeviceInfo
{

	public static final String TAG = "KDCDeviceInfo";
	/**
	 * Entries are positional. The UNKNOWN entries hold places that map to no model, so removing
	 * them would shift every later model.
	 */
	private static final KDCConstants.ModelConfig[] _modelConfig = {
			KDCConstants.ModelConfig.KDC100,
			KDCConstants.ModelConfig.KDC200,
			KDCConstants.ModelConfig.UNKNOWN,
			KDCConstants.ModelConfig.KDC300,
			KDCConstants.ModelConfig.UNKNOWN,
			KDCConstants.ModelConfig.KDC250,
			KDCConstants.ModelConfig.KDC410,
			KDCConstants.ModelConfig.KDC420,
			KDCConstants.ModelConfig.KDC415,
			KDCConstants.ModelConfig.KDC425,
			KDCConstants.ModelConfig.KDC430,
			KDCConstants.ModelConfig.UNKNOWN,
			KDCConstants.ModelConfig.KDC350L,
			KDCConstants.ModelConfig.KDC350C,
			KDCConstants.ModelConfig.KDC450,
			KDCConstants.ModelConfig.UNKNOWN,
			KDCConstants.ModelConfig.UNKNOWN,
			KDCConstants.ModelConfig.KDC350L2,
			KDCConstants.ModelConfig.KDC350C2,
			KDCConstants.ModelConfig.KDC415R2,
			KDCConstants.ModelConfig.KDC425R2,
			KDCConstants.ModelConfig.KDC411,
			KDCConstants.ModelConfig.KDC421,
			KDCConstants.ModelConfig.KDC350C2KT,
			KDCConstants.ModelConfig.KDC20,
			KDCConstants.ModelConfig.KDC20i,
			KDCConstants.ModelConfig.KDC30,
			KDCConstants.ModelConfig.KDC30i,
			KDCConstants.ModelConfig.KBMXP67,
			KDCConstants.ModelConfig.UNKNOWN
	};

	String _firmwareVersion; // Firmware version
	String _serialNumber = ""; // Serial number
	String _btName = ""; // Bluetooth name
	String _btAddress = ""; // Bluetooth address
	String _btFirmware = ""; // Bluetooth firmware
	String _modelName = ""; // Model name
	String _modelByte = ""; // Model byte (part of serial number)
	KDCConstants.DataFormat _dataFormat = KDCConstants.DataFormat.PACKET_DATA;
	boolean _handshakeMode = false;

	private KDCConstants.ModelConfig _connectKDC = null; // Model configuration

	KDCDeviceInfo(String serial)
	{
		// A serial of any length other than 10 yields UNKNOWN and leaves the serial number empty.
		// Otherwise the third character is the model byte, e.g. "XY4XXXXXXX" gives "4".
		if ( serial.length() != 10 )
		{
			_connectKDC = KDCConstants.ModelConfig.UNKNOWN;
			_modelByte = "";
			return;
		}
		else
		{
			_serialNumber = serial;
			_modelByte = serial.substring( 2, 3 );

			// Every config is checked, so when several share a model number the last one in enum
			// order wins. With no match, _connectKDC is UNKNOWN.
			for ( KDCConstants.ModelConfig config : KDCConstants.ModelConfig
					.values() )
			{
				if ( config.GetModelNumber().equals(_modelByte) )
				{
					_connectKDC = config;
				}
			}
			if ( _connectKDC == null )
			{
				_connectKDC = KDCConstants.ModelConfig.UNKNOWN;
			}
		}
	}

	// Get model name
	String ModelName()
	{
		return _connectKDC.GetModelName();
	}

	// Get firmware version
	String FirmwareVersion()
	{
		return _firmwareVersion;
	}

	// Get serial number
	String SerialNumber()
	{
		return _serialNumber;
	}

	// Get Bluetooth name
	String BluetoothName()
	{
		return _btName;
	}

	// Get Bluetooth address
	String BluetoothAddress()
	{
		return _btAddress;
	}

	// Get Bluetooth firmware version
	String BluetoothFirmware()
	{
		return _btFirmware;
	}

	// Is Bluetooth model?
	boolean IsBluetooth()
	{
		// True for every model except KBMXP67, UNKNOWN included.
		return _connectKDC != KDCConstants.ModelConfig.KBMXP67;
	}

	// Is 2D model?
	boolean IsModel2D()
	{
		return _connectKDC.Is2DModel();
	}

	// Is MSR model?
	boolean IsMSR()
	{
		return _connectKDC.IsMSR();
	}

	// Is NFC model?
	boolean IsNFC()
	{
		return _connectKDC.IsNFC();
	}

	// Is GPS model?
	boolean IsGPS()
	{
		return _connectKDC.IsGPS();
	}

	// Is firmware version supported?
	boolean IsFirmwareVersionS()
	{
		// compare to supported version
		// Model_1st Ver "2" : compare 9-th substring to "S"
		// Model_1st Ver "3" : compare 3-th substring to "6"
		if ( ( _firmwareVersion.substring( 1, 2 ).equals( "2" ) && ( _firmwareVersion
				.substring( 9, 10 ).compareTo( "S" ) >= 0 ) )
				|| ( _firmwareVersion.substring( 1, 2 ).equals( "3" ) && ( _firmwareVersion
						.substring( 3, 4 ).compareTo( "6" ) >= 0 ) ) )
		{
			// Reached when the second character is "2" and the tenth is "S" or later by character
			// code (lowercase letters also pass), or when the second is "3" and the fourth, not
			// the third, is "6" or later. A "2" version must be at least 10 characters long.
			return true;
		}

		return false;
	}

}
