/*
 * Describes the Area 2 access-rights byte as named bit fields, with every constructor argument
 * handed unchanged to ConfigReader before setFields receives the list.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * RW_PROTECTION_A2 is a two-bit field (mask 3, values 0 to 3). Mask 252 covers reserved bits 2–7.
 */
public class Area2AccessRightsSetting extends ConfigReader {

    public Area2AccessRightsSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            // A raw byte 0x0D masked with 3 gives 1 and masked with 252 gives 12, since the masks
            // split the byte without overlap.
            add(new Field("RW_PROTECTION_A2", "Area 2 access rights\n", 3));
            add(new Field("RFU", "Reserved for Future Use", 252));
        }});

    }

}
