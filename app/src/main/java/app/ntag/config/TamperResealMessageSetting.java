/*
 * Describes the tamper-detect reseal message as one two-byte field, with every constructor
 * argument forwarded unchanged to ConfigReader before the field list is set.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * TD_RESEAL_MSG spans two bytes (mask 0xFFFF), with values 0 to 65535.
 */
public class TamperResealMessageSetting extends ConfigReader {

    public TamperResealMessageSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            // For a raw value 0x1234, the mask keeps all of it, which is 4660.
            add(new Field("TD_RESEAL_MSG", "TD_RESEAL_MSG\n", 0xFFFF));
        }});

    }

}
