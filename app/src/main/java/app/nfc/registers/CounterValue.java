/*
 * Wraps the counter value register with no bit fields, so its value is handled as a whole;
 * ProtectionConfiguration builds it with a block count of 2.
 */
package app.nfc.registers;

import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

@SuppressWarnings("serial")
public class CounterValue extends ConfigReader {

    // holds the counter value, no fields are defined
    public CounterValue(final Iso15693ConfigCommands connection,
            int index, String name, String description, int size, int blkCount) {
        super(connection, index, name, description,
                size, blkCount);
    }
}
