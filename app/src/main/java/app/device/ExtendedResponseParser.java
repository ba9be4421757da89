package app.device;

import nfc.core.NfcException;
import nfc.tags.Iso15693ConfigCommands;

/**
 * Reads the memory size from Extended Get System Info, whose block count takes two bytes.
 */
public class ExtendedResponseParser {
    public Iso15693ConfigCommands commands;

    public ExtendedResponseParser(Iso15693ConfigCommands commands) {
        this.commands = commands;
    }

    /**
     * @return {block count, bytes per block}
     */
    public int[] readMemorySize() throws NfcException {
        return memorySize(commands.getExtendedSystemInfo(), 2);
    }

    /**
     * Parses a (Extended) Get System Info answer: [00, info flags, UID (8), DSFID?, AFI?,
     * blocks - 1 (countBytes, LSB first), block size - 1, ...]; the info flags' bits 0 and 1 tell
     * whether DSFID and AFI are there, bit 2 whether the memory size is.
     */
    public static int[] memorySize(byte[] info, int countBytes) throws NfcException {
        int flags = info.length > 1 ? info[1] : 0;
        int pos = 10 + (flags & 1) + ((flags >> 1) & 1);
        if ((flags & 4) == 0 || info.length < pos + countBytes + 1)
            throw new NfcException(NfcException.ErrorCode.CMD_FAILED, info);
        int blocks = 0;
        for (int i = 0; i < countBytes; i++)
            blocks |= (info[pos + i] & 0xFF) << (8 * i);
        return new int[]{blocks + 1, (info[pos + countBytes] & 0x1F) + 1};
    }
}
