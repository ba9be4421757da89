/*
 * Command object that only checks its block size at construction.
 */
package nfc.tags;

import java.io.ByteArrayOutputStream;
import nfc.core.NfcReader;
import nfc.util.CipherHelper;

public class Iso15693WriteCommands extends Iso15693Command {

    /**
     * nbrOfBytesPerBlock should never be 0.
     */

    public Iso15693WriteCommands(NfcReader reader, byte[] uid, byte flags, int nbrOfBytesPerBlock) {
        super(reader, uid, flags, nbrOfBytesPerBlock);
        // Only logs; construction continues.
        if (nbrOfBytesPerBlock == 0) {
            CipherHelper.logError("Error! Invalid nbrOfBytesPerBlock");
        }
        new ByteArrayOutputStream();
    }
}
