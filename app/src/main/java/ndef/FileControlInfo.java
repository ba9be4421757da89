package ndef;

import nfc.core.NfcException;
import nfc.Tlv;

/**
 * Information parsed from a TLV with tag 0x01.
 *
 */
public class FileControlInfo {

  public int lockBitCount;
  public int lockByteCount;
  public int address;

  public FileControlInfo(Tlv fileControlTlv) throws NfcException {
    NfcException.ErrorCode errorCode = NfcException.ErrorCode.BAD_PARAMETER;
    // Only the 5-byte form with a 3-byte value is accepted.
    if (fileControlTlv.size != 5) {
      throw new NfcException(errorCode);
    }

    if (fileControlTlv.tag != 0x01) {
      throw new NfcException(errorCode);
    }

    if (fileControlTlv.length != 3) {
      throw new NfcException(errorCode);
    }

    var value = fileControlTlv.value;
    if (value.length != 3) {
      throw new NfcException(errorCode);
    }

    // Splitting the first byte into two bytes (High and Low)
    int offsetH = (value[0] & 0xf0) >> 4 & 0xff;
    // address = 2^shiftL × offsetH + offsetL; 0x23 with shiftL 4 gives 16 × 2 + 3 = 35.
    int offsetL = value[0] & 0x0f;
    // 2nd byte
    lockBitCount = value[1] & 0xff;
    // A stored 0 means 256.
    if (lockBitCount == 0) lockBitCount = 1 << 8;

    // Checking validity of 3rd byte's values
    byte shiftL = (byte) (value[2] & 0x0f);
    if ((shiftL < 0x02) || (shiftL > 0x0f))
      throw new NfcException(errorCode);

    byte shiftH = (byte) ((value[2] & 0xf0) >> 4 & 0xff);
    // shiftH must be 2 to 10 or the TLV is rejected.
    if ((shiftH < 0x02) || (shiftH > 0x0a))
      throw new NfcException(errorCode);

    // Example: 256 gives a lockByteCount of 32.
    lockByteCount = (lockBitCount + 7) / 8;
    address = (1 << shiftL) * offsetH + offsetL;
  }
}
