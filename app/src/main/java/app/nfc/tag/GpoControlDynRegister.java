/*
 * A ConfigReader that takes its address as the feature id at offset 0 and every other setting from
 * the caller.
 */
package app.nfc.tag;

import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

public class GpoControlDynRegister extends ConfigReader {
    public GpoControlDynRegister(Iso15693ConfigCommands connection, int address, String name, String description, int access, int sizeInBytes) {
        super(connection, address, name, description, access, sizeInBytes);
    }
}
