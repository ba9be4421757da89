package ndef;

import nfc.core.NfcException;
import nfc.core.Resettable;

/**
 * Base class holding the parsed Capability Container (CC) fields.
 *
 */
public abstract class CapabilityContainerBase implements Resettable
{

  public byte magicByte;     // (must be 0xE1)
  public byte version;
  public int maxDataSize;    // Maximum Data Size: Size of the valid Data/TLVs area (in bytes)
  public byte readAccess;    // Read access: high nibble of the 4th byte
  public byte writeAccess;   // Write access: low nibble of the 4th byte

  public int length;
  public boolean needsRefresh = true;  // {@code true} if CCFile's content must be refreshed

  /**
   * {@inheritDoc}
   */
  @Override
  public void reset() {
    needsRefresh = true;
  }

  /**
   * Fills the CC file from its given contents.
   *
   * @param ccFile  the CC file contents
   *
   * @throws NfcException if the size of the CC file is not 4 bytes
   */
  public void parseHeader(byte[] ccFile) throws NfcException {
    NfcException.ErrorCode errorCode = NfcException.ErrorCode.INVALID_CCFILE;
    // The check runs before any field is written, so a rejected file leaves earlier values
    // untouched.
    if (ccFile.length != 4) {
      throw new NfcException(errorCode);
    }

    length = ccFile.length;
    
    // Byte 2 counts 8-byte units: 0x06 gives 48 bytes, and the largest is 255 × 8 = 2040.
    maxDataSize = (ccFile[2] & 0xff) * 8;
    magicByte   = ccFile[0]; // E1h
    version     = ccFile[1];
    // The read nibble is kept in the high position, not shifted, so OR-ing both fields rebuilds
    // byte 3 exactly.
    readAccess  = (byte)(ccFile[3] & 0xf0);
    writeAccess = (byte)(ccFile[3] & 0x0f);
  }
}
