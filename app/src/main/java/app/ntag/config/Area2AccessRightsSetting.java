package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * RW_PROTECTION_A2 is a two-bit field (mask 3, values 0 to 3). Mask 252 covers reserved bits 2–7.
 */
public class Area2AccessRightsSetting extends ConfigReader {

    public Area2AccessRightsSetting(Iso15693ConfigCommands configCommands, int pageNumber, int blockNumber, String name, String description, int byteOffset, int sizeInBytes) {
        super(configCommands, pageNumber, blockNumber, name, description, byteOffset, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            add(new Field("RW_PROTECTION_A2", "Area 2 access rights\n", 3));
            add(new Field("RFU", "Reserved for Future Use", 252));
        }});

    }

}
