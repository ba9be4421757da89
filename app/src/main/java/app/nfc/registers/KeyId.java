package app.nfc.registers;

import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * Created at index 7 with size 1; with no fields, its byte is not split.
 */
@SuppressWarnings("serial")
public class KeyId extends ConfigReader {

    // a config has:
    // 1 byte of 8 bits, no fields are defined
    public KeyId(final Iso15693ConfigCommands connection,
            int index, String name, String description, int size, int blkCount) {
        super(connection, index, name, description,
                size, blkCount);
    }
}
