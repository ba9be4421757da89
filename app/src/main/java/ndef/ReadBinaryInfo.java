package ndef;

import nfc.core.NfcException;
import nfc.Tlv;

/**
 * Information parsed from a TLV with tag 0x02.
 *
 */
public class ReadBinaryInfo {
  public int offset;
  public int maxSize;

  /**
   * Rejects any TLV that is not tag 0x02 with a 3-byte value.
   */
  public ReadBinaryInfo(Tlv readBinaryTlv) throws NfcException {
    NfcException.ErrorCode errorCode = NfcException.ErrorCode.BAD_PARAMETER;
    if (readBinaryTlv.size != 5)
      throw new NfcException(errorCode);

    if (readBinaryTlv.tag != 0x02)
      throw new NfcException(errorCode);

    if (readBinaryTlv.length != 3)
      throw new NfcException(errorCode);

    var value = readBinaryTlv.value;
    if (value.length != 3)
      throw new NfcException(errorCode);

    // Splitting the first byte into two bytes (High and Low)
    int offsetH = (value[0] & 0xf0) >> 4 & 0xff;
    int offsetL = value[0] & 0x0f;

    // Checking validity of 3rd byte's values
    byte shiftL = (byte) (value[2] & 0x0f);
    if ((shiftL < 0x02) || (shiftL > 0x0f))
      throw new NfcException(errorCode);

    // Example: value[0] 0x23 with shiftL 4 gives 16 × 2 + 3 = 35.
    offset = (1 << shiftL) * offsetH + offsetL;
    // 2nd byte
    maxSize = value[1] & 0xff;
    // A stored 0 means 256.
    if (maxSize == 0) maxSize = 1 << 8;
  }
}
