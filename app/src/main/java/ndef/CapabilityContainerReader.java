package ndef;

import nfc.core.NfcException;
import nfc.tags.Type2TagReader;

import java.nio.ByteBuffer;

/**
 * The Capabilty Container (CC) reader class.
 * <p>
 * This class provides methods to read and parse a tag's CC block and provide the rest of the
 *   {@link NdefReader} with all the required information to work with the tag.
 *
 */
public class CapabilityContainerReader extends CapabilityContainerBase
{
  /**
   * Generates an uninitialized Capability Container resolver.
   *
   * @param tagConnection  the associated tag reader
   */
  public CapabilityContainerReader(Type2TagReader tagConnection) {
    reader = tagConnection;
  }

  
  /**
   * Returns the current CC file as a Byte array.
   * <p>
   * While {@link #needsRefresh} is set, the CC file's data is read again from the associated tag;
   *   otherwise the file is rebuilt from the cached header info.
   *
   * @return the CC file as a Byte array
   *
   * @throws NfcException  if the read CC block does not start with the magic byte, or the cached CC file is invalid
   */
  public byte[] toBytes() throws NfcException {
    // needsRefresh is not cleared here; callers that want the cached path must clear it.
    NfcException.ErrorCode errorCode = NfcException.ErrorCode.INVALID_CCFILE;

    byte[] ccData = null;
    if (needsRefresh) {   // The file's content must be refreshed
      // One block is read from block 3. ByteBuffer.put throws if fewer than 4 bytes came back, and
      // any extra bytes are ignored.
      ccData = reader.readBlocks(3, 1);
      if (ccData[0] != (byte)0xE1)
        throw new NfcException(errorCode, ccData);
      length = 4;
      var byteBuffer = ByteBuffer.allocate(4);
      byteBuffer.put(ccData, 0, 4);
      parseHeader(byteBuffer.array());
      ccData = byteBuffer.array();
    }
    else if (length != 4) {
      throw new NfcException(errorCode);
    }
    else {
      ccData = new byte[length];
      ccData[0] = magicByte;
      ccData[1] = version;
      // parseHeader always yields a multiple of 8, so this division gives back the original byte.
      ccData[2] = (byte)(maxDataSize / 8);
      ccData[3] = (byte)(readAccess | writeAccess);
    }
    return ccData;
  }


  public Type2TagReader reader;
}
