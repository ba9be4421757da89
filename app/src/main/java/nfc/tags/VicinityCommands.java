/*
 * Builds system-information and single-block-read frames for a flags value that should carry the
 * 0x08 bit. A two-byte block number is written low byte first after the optional UID.
 */
package nfc.tags;

import nfc.core.NfcException;
import nfc.core.NfcReader;
import nfc.util.CipherHelper;

public class VicinityCommands extends Iso15693Command {

    /**
     * nbrOfBytesPerBlock should never be 0.
     * The protocol format extension flag (0x08) is mandatory
     */
    public VicinityCommands(NfcReader reader, byte[] uid, byte flags, int nbrOfBytesPerBlock) {
        super(reader, uid, flags, nbrOfBytesPerBlock);
        // Only logs, so construction continues without the bit.
        if ((flags & 0x08) == 0) {
            CipherHelper.logError("Error! Flag PROTOCOL_FORMAT_EXTENSION is mandatory for this class");
        }
    }

    public VicinityCommands(NfcReader reader, byte[] uid) {
        // 0x2A sets the 0x20 address bit, the 0x08 bit the other constructor checks, and 0x02.
        super(reader, uid, (byte) 0x2A, 4);
    }

    public byte[] getSystemInfoVicinity() throws NfcException {
        byte flags = this.flags;
        byte[] uid = this.uid;

        // Same layout as getSystemInfo: 2 bytes, or 10 when addressed, with the UID at 2..9.
        int cmdSize = (isAddressed(flags) ? 10 : 2);
        byte[] cmd = new byte[cmdSize];

        cmd[0] = flags;
        cmd[1] = (byte) 0x2B;

        if (isAddressed(flags)) {
            writeUid(cmd, 2, uid);
        }

        return transceive("getSystemInfoVicinity", cmd);
    }

    /**
     * Uses the flags and uid passed in. Addressed gives a 12-byte frame: flags, 0x20, UID at 2..9,
     * blockNumber[1] at 10 and blockNumber[0] at 11.
     */
    public byte[] readSingleBlockVicinity(byte[] blockNumber, byte flags, byte[] uid) throws NfcException {
        if ((blockNumber == null) || (blockNumber.length != 2)) {
            throw new NfcException(NfcException.ErrorCode.BAD_PARAMETER);
        }

        int cmdSize = (isAddressed(flags) ? 10 : 2);
        byte[] cmd = new byte[cmdSize + 2];

        cmd[0] = flags;
        cmd[1] = 0x20;

        // These positions follow the UID area, so the later writeUid call does not overwrite them.
        cmd[cmdSize] = blockNumber[1];
        cmd[cmdSize + 1] = blockNumber[0];

        if (isAddressed(flags)) {
            writeUid(cmd, 2, uid);
        }

        return transceive("readSingleBlockVicinity", cmd);
    }
}
