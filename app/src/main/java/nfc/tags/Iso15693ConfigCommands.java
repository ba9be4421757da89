/*
 * Sends a config-read frame with the inherited flags and UID. A BLOCK_PROTECTED reply is reported
 * as CONFIG_PASSWORD_NEEDED; other errors pass through unchanged.
 */
package nfc.tags;

import nfc.core.NfcException;
import nfc.core.NfcReader;

public class Iso15693ConfigCommands extends Iso15693SystemCommands {

    public Iso15693ConfigCommands(NfcReader reader, byte[] uid) {
        super(reader, uid, (byte) 0x22, 4);
    }

    public byte[] readConfig(byte configIndex, byte addSecurityInfo) throws NfcException {
        byte flags = this.flags;
        byte[] uid = this.uid;

        // The header is 3 bytes, plus 8 UID bytes when addressed, followed by 2 parameter bytes.
        // With flags 0x22 the frame is 13 bytes: UID at 3..10, configIndex at 11, addSecurityInfo
        // at 12.
        int cmdSize = (isAddressed(flags) ? 11 : 3);
        byte[] cmd = new byte[cmdSize + 2];

        cmd[0] = flags;
        cmd[1] = (byte) (0xA0);
        cmd[2] = 0x02;

        cmd[cmdSize] = configIndex;
        cmd[cmdSize + 1] = addSecurityInfo;

        if (isAddressed(flags)) {
            writeUid(cmd, 3, uid);
        }

        try {
            return transceive("readConfig", cmd);
        } catch (NfcException e) {
            //a protected block here means a config password is needed
            if (e.code == NfcException.ErrorCode.ISO15693_BLOCK_PROTECTED) {
                //change the exception type
                throw new NfcException(NfcException.ErrorCode.CONFIG_PASSWORD_NEEDED);
            }
            //re throw the possible NfcException e
            throw e;
        }
    }

}
