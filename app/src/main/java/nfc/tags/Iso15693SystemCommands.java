/*
 * Builds and sends system-information and single-block-read frames. The flags byte decides whether
 * the reversed UID is inserted.
 */
package nfc.tags;

import nfc.core.NfcException;
import nfc.core.NfcReader;

public class Iso15693SystemCommands extends Iso15693Command {

    public Iso15693SystemCommands(NfcReader reader, byte[] uid) {
        super(reader, uid, (byte) 0x22, 4);
    }

    public byte[] getExtendedSystemInfo() throws NfcException {
        byte flags = this.flags;
        byte[] uid = this.uid;

        // The frame is the flags byte, 0x3B, 0x7F, then the UID when addressed. Addressed gives 11
        // bytes with the UID at 3..10; unaddressed gives 3 bytes.
        int cmdSize = (isAddressed(flags) ? 10 : 2);
        byte[] cmd = new byte[cmdSize + 1];

        cmd[0] = flags;
        cmd[1] = 0x3B;
        cmd[2] = 0x7F;

        if (isAddressed(flags)) {
            writeUid(cmd, 3, uid);
        }

        return transceive("extendedGetSystemInfo", cmd);
    }

    public byte[] getSystemInfo() throws NfcException {
        byte flags = this.flags;
        byte[] uid = this.uid;

        // The frame is 2 bytes, or 10 bytes when addressed, with the UID at 2..9.
        int cmdSize = (isAddressed(flags) ? 10 : 2);
        byte[] cmd = new byte[cmdSize];

        cmd[0] = flags;
        cmd[1] = 0x2B;

        if (isAddressed(flags)) {
            writeUid(cmd, 2, uid);
        }

        return transceive("getSystemInfo", cmd);
    }

    /**
     * Uses the flags and uid passed in, not the fields. Unaddressed gives {flags, 0x20, block};
     * addressed places the UID at 2..9 and the block at 10.
     */
    public byte[] readSingleBlock(byte block, byte flags, byte[] uid) throws NfcException {
        int cmdSize = (isAddressed(flags) ? 10 : 2);
        byte[] cmd = new byte[cmdSize + 1];

        cmd[0] = flags;
        cmd[1] = 0x20;

        if (isAddressed(flags)) {
            writeUid(cmd, 2, uid);
        }

        cmd[cmdSize] = block;

        return transceive("readSingleBlock", cmd);
    }

    public Iso15693SystemCommands(NfcReader reader, byte[] uid, byte flags, int nbrOfBytesPerBlock) {
        super(reader, uid, flags, nbrOfBytesPerBlock);
    }

}
