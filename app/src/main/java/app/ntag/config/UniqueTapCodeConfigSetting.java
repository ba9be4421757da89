/*
 * Describes the Unique Tap Code configuration byte as named bit fields; ConfigReader receives all
 * constructor arguments unchanged, and setFields then gets the list.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * UTC_CFG is bit 0. Masks 1 and 254 cover the whole byte, and bits 1–7 are reserved.
 */
public class UniqueTapCodeConfigSetting extends ConfigReader {

    public UniqueTapCodeConfigSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            // For a raw byte 0x81, mask 1 gives 1 and mask 254 gives 0x80, which is 128.
            add(new Field("UTC_CFG", "Unique Tap Code enabled\n", 1));
            add(new Field("RFU", "Reserved for Future Use", 254));
        }});

    }

}
