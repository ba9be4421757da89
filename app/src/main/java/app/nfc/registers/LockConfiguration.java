package app.nfc.registers;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

@SuppressWarnings("serial")
public class LockConfiguration extends ConfigReader {

    // a config has:
    // 1 byte of 8 bits:
    // - bit 0 defines if the configuration registers can be written
    // - the others bits are RFU
    public LockConfiguration(final Iso15693ConfigCommands connection,
            int index, String name, String description, int size, int blkCount) {
        super(connection, index, name, description,
                size, blkCount);
        // Mask 1 holds bit 0 and mask 254 holds bits 1..7. Per the field description, a value of 1
        // locks the configuration registers for write permanently.
        setFields(new ArrayList<Field>() {{
            add(new Field("LOCK_CONFIGURATION",
                    "Lock configuration register:\n" +
                    " 0 : Configuration registers can be written (after presenting the Configuration password)\n" +
                    " 1 : Configuration registers are permanently locked for write\n" ,
                    1));
            add(new Field("RFU", "RFU", 254));
        }});
    }
}
