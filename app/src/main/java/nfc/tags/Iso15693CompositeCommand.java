/*
 * Groups a system-command object and a write-command object built from the same reader, uid, flags
 * and block size, so callers reach both command sets through one instance.
 */
package nfc.tags;

import nfc.core.NfcReader;

public class Iso15693CompositeCommand extends Iso15693Command {
    public Iso15693SystemCommands systemCommands;
    public Iso15693WriteCommands writeCommands;

    public Iso15693CompositeCommand(NfcReader reader, byte[] uid) {
        // The defaults are flags 0x22 (addressed) and 4 bytes per block.
        super(reader, uid, (byte) 0x22, 4);
        this.systemCommands = new Iso15693SystemCommands(reader, uid, (byte) 0x22, 4);
        this.writeCommands = new Iso15693WriteCommands(reader, uid, (byte) 0x22, 4);
    }

    public Iso15693CompositeCommand(NfcReader reader, byte[] uid, byte flags, int nbrOfBytesPerBlock) {
        super(reader, uid, flags, nbrOfBytesPerBlock);
        this.systemCommands = new Iso15693SystemCommands(reader, uid, flags, nbrOfBytesPerBlock);
        this.writeCommands = new Iso15693WriteCommands(reader, uid, flags, nbrOfBytesPerBlock);
    }
}
