/*
 * The one-byte register RF_Config at feature id 0x02, offset 0, with access value 2; create builds
 * a new one.
 */
package app.nfc.tag;

import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

public class RfConfigRegister extends ConfigReader {
    public RfConfigRegister(Iso15693ConfigCommands connection) {
        super(connection, 0x02, "RF_Config", "RF interface state after power on", 2, 1);
    }

    public static RfConfigRegister create(Iso15693ConfigCommands connection) {
        return new RfConfigRegister(connection);
    }
}
