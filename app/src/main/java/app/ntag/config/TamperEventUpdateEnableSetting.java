/*
 * Describes the tamper-event update enable flag as one named bit field, with the constructor
 * forwarding its arguments to ConfigReader and then registering the list.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * Only bit 0 is defined (mask 1), and no entry names the other bits.
 */
public class TamperEventUpdateEnableSetting extends ConfigReader {

    public TamperEventUpdateEnableSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            // A raw value of 0x03 masked with 1 gives 1, and bit 1 falls in no field.
            add(new Field("TD_EVENT_UPDATE_ENABLE", "Set to 1 to memorize Tamper events\n", 1));
        }});

    }

}
