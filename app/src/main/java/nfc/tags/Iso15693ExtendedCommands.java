/*
 * Command object that only checks its construction arguments. A missing 0x08 flag or a zero block
 * size is logged, not thrown, so the object is still created.
 */
package nfc.tags;

import java.io.ByteArrayOutputStream;
import nfc.core.NfcReader;
import nfc.util.CipherHelper;

public class Iso15693ExtendedCommands extends Iso15693Command {

    /**
     * nbrOfBytesPerBlock should never be 0.
     * The protocol format extension flag (0x08) is required.
     */
    public Iso15693ExtendedCommands(NfcReader reader, byte[] uid, byte flags, int nbrOfBytesPerBlock) {
        super(reader, uid, flags, nbrOfBytesPerBlock);
        // Only logs; construction continues.
        if ((flags & 0x08) == 0) {
            CipherHelper.logError("Error! Flag PROTOCOL_FORMAT_EXTENSION is mandatory for this class");
        }
        if (nbrOfBytesPerBlock == 0) {
            CipherHelper.logError("Error! Invalid nbrOfBytesPerBlock");
        }
        if ((flags & 0x08) == 0) {
            CipherHelper.logError("Error! Flag PROTOCOL_FORMAT_EXTENSION is mandatory for this class");
        }
        new ByteArrayOutputStream();
    }
}
