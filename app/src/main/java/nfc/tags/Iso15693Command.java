/*
 * Builds tag command frames, sends them through an NfcReader and turns error replies into
 * NfcExceptions. Subclass builders put the flags byte first and a command code second. When the
 * address bit 0x20 is set in the flags, they call writeUid to insert the 8-byte UID in reverse
 * order. The frame then goes to transceive, which labels it with the runtime class name and runs
 * checkResponse on the reply. The uid and flags fields are shared with those builders.
 */
package nfc.tags;

import nfc.core.ByteUtils;
import nfc.core.NfcException;
import nfc.core.NfcReader;
import nfc.util.CipherHelper;

public class Iso15693Command {
    public byte[] uid;
    public NfcReader reader;
    /**
     * Overwritten by the constructor; 0x22 includes the 0x20 address bit.
     */
    public byte flags = 0x22;

    /**
     * The uid is cloned, so later changes to the caller's array are not seen; a null uid leaves
     * the field null, and addressed commands then fail in writeUid with BAD_PARAMETER.
     * nbrOfBytesPerBlock is only checked for zero, which is logged rather than thrown, and is not
     * stored.
     */
    public Iso15693Command(NfcReader reader, byte[] uid, byte flags, int nbrOfBytesPerBlock) {
        this.reader = reader;
        if (uid != null) {
            this.uid = uid.clone();
        }
        this.flags = flags;
        if (nbrOfBytesPerBlock == 0) {
            CipherHelper.logError("Error! Invalid nbrOfBytesPerBlock");
        }
    }

    public void checkResponse(byte[] resp) throws NfcException {
        NfcException.ErrorCode error = NfcException.ErrorCode.CMD_FAILED;
        // A null reply or a first byte of 0x00 counts as success.
        if (resp == null || resp[0] == 0x00) {
            return;
        }
        if (resp.length < 2) {
            throw new NfcException(error, resp);
        }
        // The second byte selects the error code; for example, reply {0x01, 0x12} throws
        // ISO15693_BLOCK_IS_LOCKED, and an unlisted value such as 0x20 throws INVALID_ERROR_CODE.
        switch (resp[1]) {
            case 0x01:
                error = NfcException.ErrorCode.ISO15693_CMD_NOT_SUPPORTED;
                throw new NfcException(error, resp);
            case 0x02:
                error = NfcException.ErrorCode.ISO15693_CMD_NOT_RECOGNIZED;
                throw new NfcException(error, resp);
            case 0x03:
                error = NfcException.ErrorCode.ISO15693_CMD_OPTION_NOT_SUPPORTED;
                throw new NfcException(error, resp);
            case 0x0F:
                error = NfcException.ErrorCode.CMD_FAILED;
                throw new NfcException(error, resp);
            case 0x10:
                error = NfcException.ErrorCode.ISO15693_BLOCK_NOT_AVAILABLE;
                throw new NfcException(error, resp);
            case 0x11:
                error = NfcException.ErrorCode.ISO15693_BLOCK_ALREADY_LOCKED;
                throw new NfcException(error, resp);
            case 0x12:
                error = NfcException.ErrorCode.ISO15693_BLOCK_IS_LOCKED;
                throw new NfcException(error, resp);
            case 0x13:
                error = NfcException.ErrorCode.ISO15693_BLOCK_PROGRAMMING_FAILED;
                throw new NfcException(error, resp);
            case 0x14:
                error = NfcException.ErrorCode.ISO15693_BLOCK_LOCKING_FAILED;
                throw new NfcException(error, resp);
            case 0x15:
                error = NfcException.ErrorCode.ISO15693_BLOCK_PROTECTED;
                throw new NfcException(error, resp);
            default:
                error = NfcException.ErrorCode.INVALID_ERROR_CODE;
                throw new NfcException(error, resp);
        }
    }

    // true when the address flag (0x20) is set
    public boolean isAddressed(byte flags) {
        // For example, 0x22 & 0x20 = 0x20 gives true, while 0x02 gives false.
        return ((flags & 0x20) == 0x20);
    }

    /**
     * The buffer needs room for offset + 8 bytes; UID {1,2,...,8} is stored as 8,7,...,1.
     */
    public void writeUid(byte[] buffer, int offset, byte[] uid) throws NfcException {
        if ((uid == null) || (uid.length != 8)) {
            throw new NfcException(NfcException.ErrorCode.BAD_PARAMETER);
        }
        final byte[] reverseUid = ByteUtils.reverseBytes(uid);
        System.arraycopy(reverseUid, 0, buffer, offset, 8); //append the UID
    }

    /**
     * NfcExceptions, including those from checkResponse, are rethrown unchanged; any other
     * exception becomes CMD_FAILED and loses its cause.
     */
    public byte[] transceive(String cmdName, byte[] command) throws NfcException {
        try {
            byte[] response = this.reader.transceive(this.getClass().getSimpleName(), cmdName, command);
            checkResponse(response); //throws in case of error, otherwise returns
            return response;
        } catch (NfcException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            //transform in NfcException if necessary. Do not change NfcExceptions
            throw new NfcException(NfcException.ErrorCode.CMD_FAILED);
        }
    }
}
