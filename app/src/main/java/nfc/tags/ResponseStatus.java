package nfc.tags;

import nfc.core.NfcException;

/**
 * The status word (SW1 SW2, the last two bytes) of an ISO 7816 answer: 90 00 is success.
 */
public class ResponseStatus {
    public boolean isError;
    public NfcException.ErrorCode errorCode;

    public ResponseStatus(byte[] resp) {
        if (resp == null || resp.length < 2) {
            isError = true;
            errorCode = NfcException.ErrorCode.CMD_FAILED;
            return;
        }
        int sw = ((resp[resp.length - 2] & 0xFF) << 8) | (resp[resp.length - 1] & 0xFF);
        isError = sw != 0x9000;
        if (sw == 0x6A82)
            // file or application not found
            errorCode = NfcException.ErrorCode.FILE_APPLICATION_NOT_SUPPORTED;
        else if (isError)
            errorCode = NfcException.ErrorCode.CMD_FAILED;
    }
}
