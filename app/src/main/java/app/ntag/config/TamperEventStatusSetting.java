/*
 * Describes the tamper detect status value as two fields. They are registered after all location
 * and access arguments are forwarded to ConfigReader.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

public class TamperEventStatusSetting extends ConfigReader {

    public TamperEventStatusSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            add(new Field("TD_EVENT", "Tamper detect event status\n", 0xFFFF));
            // 0xFF0000 is bits 16 to 23, directly above the 16-bit event field, so the two span 24
            // bits.
            add(new Field("TD_LOOP", "Tamper detect loop status\n", 0xFF0000));
        }});

    }

}
