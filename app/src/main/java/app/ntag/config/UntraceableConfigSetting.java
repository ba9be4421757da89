/*
 * Describes the untraceable mode configuration as four fields within one byte. The location and
 * access arguments are passed unchanged to ConfigReader first.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

public class UntraceableConfigSetting extends ConfigReader {

    public UntraceableConfigSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            // 3 covers bits 0 and 1, a two-bit field. The next values, 4, 8 and 0xF0, take bit 2,
            // bit 3 and bits 4 to 7, filling 0xFF exactly.
            add(new Field("UNTR_DFT", "Untraceable mode default settings\n", 3));
            add(new Field("DIS_INV", "0: Untraceable but responds to Inventory commands with a generic ID\n1: Disable the Inventory response of the tag in Untraceable Mode", 4));
            add(new Field("DIS_KILL", "1: Kill feature is disabled\n", 8));
            add(new Field("RFU", "Reserved for Future Use", 0xF0));
        }});

    }

}
