package app.nfc.registers;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

@SuppressWarnings("serial")
public class CounterConfiguration extends ConfigReader {

    // a config has:
    // 1 byte of 8 bits:
    // - bit 0: if counter activity
    // - bit 1: if the counter is to be reset
    // - bit 2..7: RFU
    public CounterConfiguration(final Iso15693ConfigCommands connection,
            int index, String name, String description, int size, int blkCount) {
        super(connection, index, name, description,
                size, blkCount);
        // Masks 1, 2 and 252 cover bits 0, 1 and 2..7, together 0xFF with no overlap.
        setFields(new ArrayList<Field>() {{
            add(new Field("COUNTER_ACTIVITY","Counter is enabled\n",1));
            add(new Field("CLEAR","Reset the counter\n",2));
            add(new Field("RFU","RFU",252));
        }});
    }
}
