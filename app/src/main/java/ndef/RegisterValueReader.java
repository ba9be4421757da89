package ndef;

import enums.EnumUtils;
import nfc.core.NfcException;
import nfc.Register;
import nfc.tags.Type2TagReader;

/**
 * Reads a {@link Register} value from the associated NFC Tag.
 *
 */
public class RegisterValueReader extends Register {
  public RegisterValueReader(Type2TagReader tagConnection, int startBlock, String name, String helpText, int bitsOffset, int bitsCount) {
    super(startBlock, name, helpText, bitsOffset, bitsCount);
    reader = tagConnection;
    this.startBlock = startBlock;
  }


  /**
   * @return the register's current value
   *
   * @throws NfcException if the register type is not supported or the read data is not 4 bytes long
   */
  @Override
  public int readValue() throws NfcException {
    int registerValue = 0;
    var data = reader.readBlocks(startBlock, 1);

    // Only the register type with ordinal 3 is supported; any other type throws without caching.
    if (EnumUtils.ordinal(type) == 3) {
      if (data.length != 4)
        throw new NfcException(NfcException.ErrorCode.CMD_FAILED, data);

      // Little-endian 32-bit register value
      registerValue = cachedValue =
              ((data[3] & 0xff) << 24)
                      + ((data[2] & 0xff) << 16)
                      + ((data[1] & 0xff) << 8)
                      + (data[0] & 0xff);
    }
    else
      throw new NfcException(NfcException.ErrorCode.NOT_SUPPORTED);

    // Cleared only after a successful read; a thrown exception leaves the flag as it was.
    needsRefresh = false;
    return registerValue;
  }


  public Type2TagReader reader;
  public int startBlock;
}
