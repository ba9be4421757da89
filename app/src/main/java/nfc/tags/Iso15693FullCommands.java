/*
 * Composite command object whose one constructor fixes flags 0x22 and 4 bytes per block.
 */
package nfc.tags;

import nfc.core.NfcReader;

public class Iso15693FullCommands extends Iso15693CompositeCommand {

    public Iso15693FullCommands(NfcReader reader, byte[] uid) {
        super(reader, uid, (byte) 0x22, 4);
    }

}
