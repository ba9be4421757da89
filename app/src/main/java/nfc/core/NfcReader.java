package nfc.core;

/**
 * Sends a command to the tag and returns its answer. The sender is the calling class's simple name
 * or an Iso14443aFrameType.
 */
public interface NfcReader {
    byte[] transceive(Object sender, String commandType, byte[] data) throws NfcException;

    void onStateChanged(int state);
}
