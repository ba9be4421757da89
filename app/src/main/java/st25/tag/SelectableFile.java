/*
 * Selects a file by ID through ISO 7816 commands under the shared command lock. First the
 * application is activated, and a FILE_APPLICATION_NOT_SUPPORTED error at that step is tolerated.
 * Then a SELECT APDU is sent with the encoded ID. Subclasses call selectFile before reading so
 * that reads target this file.
 */
package st25.tag;

import nfc.core.ByteUtils;
import nfc.core.NfcException;
import nfc.core.NfcException.ErrorCode;
import nfc.tags.Iso7816Commands;

public class SelectableFile {
  public int fileId;
  public Iso7816Commands reader;

  public SelectableFile(Iso7816Commands reader, int fileId) {
    this.reader = reader;
    this.fileId = fileId;
  }

  public byte[] selectFile() throws NfcException {
    synchronized (Iso7816Commands.commandLock) {
      try {
        reader.activateApplication();
      } catch (NfcException exc) {
        if (!exc.code.equals(ErrorCode.FILE_APPLICATION_NOT_SUPPORTED)) {
          throw exc;
        }
      }

      byte[] rawFileId = ByteUtils.toBytes(fileId);
      // APDU is CLA, INS, P1, P2, Lc, then the ID bytes.
      byte[] apdu = new byte[4 + rawFileId.length + 1];
      apdu[0] = 0x00; //class
      apdu[1] = (byte) 0xA4; //ins (select file)
      apdu[2] = 0x00; //select by file ID
      apdu[3] = 0x0C; //no response data
      apdu[4] = (byte) rawFileId.length;
      System.arraycopy(rawFileId, 0, apdu, 5, rawFileId.length);
      // Example: ID 0xE103 is logged as "SelectFile 0xE103".
      String debugString = "SelectFile 0x" + String.format("%04x", fileId).toUpperCase();
      try {
        return reader.transceive(debugString, apdu);
      } catch (Exception ex) {
        ex.printStackTrace();
        throw new NfcException(ErrorCode.CMD_FAILED);
      }
    }
  }
}
