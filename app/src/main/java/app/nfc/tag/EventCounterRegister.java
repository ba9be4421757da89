/*
 * The one-byte register at feature id 0x03, offset 0, with access value 2; create only calls the
 * constructor.
 */
package app.nfc.tag;

import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

public class EventCounterRegister extends ConfigReader {
    public EventCounterRegister(Iso15693ConfigCommands connection) {
        super(connection, 0x03, "EventCounter", "Event counter configuration", 2, 1);
    }

    public static EventCounterRegister create(Iso15693ConfigCommands connection) {
        return new EventCounterRegister(connection);
    }
}
