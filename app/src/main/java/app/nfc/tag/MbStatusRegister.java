/*
 * The one-byte register at feature id 0x0F, offset 0, with access value 1; create only calls the
 * constructor.
 */
package app.nfc.tag;

import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

public class MbStatusRegister extends ConfigReader {
    public MbStatusRegister(Iso15693ConfigCommands connection) {
        super(connection, 0x0F, "MB_Status", "Mailbox status", 1, 1);
    }

    public static MbStatusRegister create(Iso15693ConfigCommands connection) {
        return new MbStatusRegister(connection);
    }
}
