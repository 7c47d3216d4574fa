/*
 * Parses one packet from a raw byte array. After the first 0x03 byte it reads three header bytes,
 * a length field (two bytes on 2D models, one otherwise), a symbology byte, the payload, four
 * check bytes and one final check byte. The payload becomes the barcode string, and a mod-256
 * check over all these parts sets the validity flag. The symbology is worked out later from the
 * saved byte, according to the model kind.
 */
package pelvatia.kdc.sdk;

class KDCMSRPacket 
{
	public static final String TAG = "KDCMSRPacket";
	
	private byte[] _rawData = null;
	private byte[] _headerBytes;
	private byte[] _lengthBytes;
	private byte[] _symbologyBytes;
	private byte[] _barcodeBytes;
	private byte[] _checkBytes;
	private byte[] _checkByte;
	private int _numOfBarcodeData;
	private String _barcode = null;
	private boolean _isValidPacket;
	private KDCDeviceInfo _kdcDeviceInfo = null;

	public KDCMSRPacket( byte[] rawData, KDCDeviceInfo deviceInfo )
	{
		_rawData = rawData;
		init( deviceInfo );
	}
	
	private void init( KDCDeviceInfo deviceInfo )
	{
		// Starting from "" means GetBarcode gives an empty string, not null, when the raw data is
		// null, holds no 0x03 byte, or fails before the payload is copied.
		_barcode = "";
		if( _rawData == null )
		{
			return;
		}

		_kdcDeviceInfo = deviceInfo;
		
		try
		{
			int len = _rawData.length;
			int pos = -1;
			// Find the first ETX (0x03) byte
			for( int i = 0 ; ( pos == -1 ) && i < len ; i++ )
			{
				if( _rawData[i] == 3 )
				{
					pos = i;
				}
			}
			
			if( pos > -1 )
			{
				_headerBytes = new byte[3];
				// Pre-increment makes the header begin at the byte just after the 0x03.
				_headerBytes[0] = _rawData[ ++pos ];
				_headerBytes[1] = _rawData[ ++pos ];
				_headerBytes[2] = _rawData[ ++pos ];
				
				if( deviceInfo.IsModel2D() )
				{
					_lengthBytes = new byte[2];  
					_lengthBytes[0] = _rawData[ ++pos ];
					_lengthBytes[1] = _rawData[ ++pos ];
				}
				else
				{
					_lengthBytes = new byte[1];
					_lengthBytes[0] = _rawData[ ++pos ];
				}
				
				_symbologyBytes = new byte[1];
				_symbologyBytes[0] = _rawData[ ++pos ];
				
				_numOfBarcodeData = KDCConverter.ToInt( _lengthBytes );
				
				int tempLength = 0;
				
				if( deviceInfo.IsModel2D() )
				{
					// The length field counts more than the payload. For example, a 2D length of
					// 20 leaves 13 payload bytes, and a 1D length of 20 leaves 15.
					tempLength = -7; 
				}
				else
				{
					tempLength = -5;
				}

				tempLength += _numOfBarcodeData; 
				
				_barcodeBytes = new byte[ tempLength ];
				System.arraycopy(_rawData, pos+1, _barcodeBytes, 0, tempLength);  
				_barcode = new String( _barcodeBytes );

				// pos now sits on the last payload byte. The four check bytes therefore start at
				// pos+1, and the single check byte is at pos+5.
				pos += tempLength;				
				_checkBytes = new byte[4];
				System.arraycopy(_rawData, pos+1, _checkBytes, 0, 4);
				
				_checkByte = new byte[1];
				_checkByte[0] = _rawData[pos + 5];
				
				_isValidPacket = KDCUtils.mod256(_headerBytes, _lengthBytes, _symbologyBytes, _barcodeBytes, _checkBytes, _checkByte);
			}
		}catch( Exception e )
		{
			// Malformed packet: left marked invalid
		}
	}
	
	public String GetBarcode()
	{
		return _barcode;
	}
	
	public KDCConstants.Symbology GetBarcodeSymbology()
	{
		// 2D models and laser models decode the same symbology byte through different tables.
		if( _kdcDeviceInfo.IsModel2D() )
		{
	        return KDCConstants.Symbology.GetSymbologyBitC(_symbologyBytes[0]);
		}
		else
		{
	        return KDCConstants.Symbology.GetSymbologyBitL(_symbologyBytes[0]);
		}
	}
	
	public boolean IsValidPacket()
	{
		return _isValidPacket;
	}

}
