/*
 * A one-byte register with access value 2, read at the given address as feature id, offset 0.
 */
package app.nfc.tag;

import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

public class MbControlDynRegister extends ConfigReader {
    public MbControlDynRegister(Iso15693ConfigCommands connection, int address, String name, String description) {
        super(connection, address, name, description, 2, 1);
    }
}
