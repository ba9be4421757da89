/*
 * Vicinity command object that also holds an extended-command object with the same reader, uid,
 * flags 0x2A and 4 bytes per block.
 */
package nfc.tags;

import nfc.core.NfcReader;

public class VicinityExtendedCommands extends VicinityCommands {

    public Iso15693ExtendedCommands extendedCommands;

    public VicinityExtendedCommands(NfcReader reader, byte[] uid) {
        super(reader, uid, (byte) 0x2A, 4);
        // 0x2A includes the 0x08 bit, so the extended constructor logs no flag error.
        this.extendedCommands = new Iso15693ExtendedCommands(reader, uid, (byte) 0x2A, 4);
    }
}
