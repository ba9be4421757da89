/*
 * Describes a one-byte REV value as a single named field; all constructor arguments go unchanged
 * to ConfigReader before setFields is called.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * REV occupies the whole byte (mask 0xFF), with values 0 to 255.
 */
public class RevSetting extends ConfigReader {

    public RevSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        // This single entry covers every bit of the byte, so no bits are left unnamed.
        setFields(new ArrayList<Field>() {{
            add(new Field("REV", "REV\n", 0xFF));
        }});

    }

}
