package nfc.core;

/**
 * Error raised by the tag layer. The code tells what went wrong; data holds the tag's answer or
 * the command concerned, when there is one.
 */
public class NfcException extends Exception {
    public enum ErrorCode {
        BAD_PARAMETER,
        CMD_FAILED,
        CONFIG_PASSWORD_NEEDED,
        FILE_APPLICATION_NOT_SUPPORTED,
        INVALID_CCFILE,
        INVALID_DATA,
        INVALID_ERROR_CODE,
        ISO15693_BLOCK_ALREADY_LOCKED,
        ISO15693_BLOCK_IS_LOCKED,
        ISO15693_BLOCK_LOCKING_FAILED,
        ISO15693_BLOCK_PROGRAMMING_FAILED,
        ISO15693_BLOCK_PROTECTED,
        ISO15693_CMD_NOT_RECOGNIZED,
        ISO15693_CMD_NOT_SUPPORTED,
        ISO15693_CMD_OPTION_NOT_SUPPORTED,
        NFC_TYPE2_NACK,
        NFC_TYPE2_WRONG_ACK_NACK,
        NOT_IMPLEMENTED,
        NOT_SUPPORTED,
        RFREADER_NO_RESPONSE,
        TAG_CMD_CALLED_FROM_UI_THREAD,
        TAG_NOT_IN_THE_FIELD,
        TRANSCEIVE_EVAL_MODE,
        // ordinal 23: the register or block does not exist on this tag
        ISO15693_BLOCK_NOT_AVAILABLE
    }

    public final ErrorCode code;
    public final byte[] data;

    public NfcException(ErrorCode code) {
        this(code, null);
    }

    public NfcException(ErrorCode code, byte[] data) {
        super(code.name());
        this.code = code;
        this.data = data;
    }

    public NfcException(Throwable cause) {
        super(ErrorCode.CMD_FAILED.name(), cause);
        this.code = ErrorCode.CMD_FAILED;
        this.data = null;
    }
}
