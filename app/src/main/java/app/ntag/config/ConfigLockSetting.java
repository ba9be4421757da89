/*
 * Describes the configuration lock value as ten fields: one lock bit per feature plus reserved
 * bits. The fields are registered after the location and access arguments are forwarded unchanged
 * to ConfigReader.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

public class ConfigLockSetting extends ConfigReader {

    public ConfigLockSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            add(new Field("LCK_A1", "1: AREA1 configuration is locked\n", 1));
            add(new Field("LCK_A2", "1: AREA2 configuration is locked", 2));
            add(new Field("LCK_UTC", "1: UNIQUE TAP CODE configuration is locked\n", 4));
            add(new Field("LCK_TD", "1: TAMPER DETECT configuration is locked\n", 8));
            add(new Field("LCK_ANDEF", "1: ANDEF configuration is locked\n", 16));
            add(new Field("LCK_PRIV", "1: PRIVACY configuration is locked\n", 32));
            // The name RFU appears three times in this list, so a field here can't be picked out
            // by its name alone.
            add(new Field("RFU", "RFU", 64));
            add(new Field("RFU", "RFU", 128));
            add(new Field("LCK_AFIP", "1: AFI PROTECTION configuration is locked", 256));
            // 0xFE00 is bits 9 to 15. With the single bits 0 to 8 above, the fields cover 0xFFFF
            // with no gaps or overlaps.
            add(new Field("RFU", "RFU", 0xFE00));
        }});

    }

}
