/*
 * Describes the ANDEF configuration value as eight named fields. The constructor forwards its
 * location and access arguments unchanged to ConfigReader, then registers the fields from the
 * lowest bit upward.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

public class AndefConfigSetting extends ConfigReader {

    public AndefConfigSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            add(new Field("ANDEF_UID_EN", "1: UID is added to the ANDEF URI", 1));
            add(new Field("ANDEF_CUS_EN", "1: Custom data is added to the ANDEF URI", 2));
            add(new Field("ANDEF_UTC_EN", "1: Unique Tap Code is added to the ANDEF URI", 4));
            add(new Field("RFU", "RFU", 8));
            add(new Field("ANDEF_TD_EN", "1: Tamper Detected message is added to the ANDEF URI", 16));
            add(new Field("ANDEF_SEP_EN", "1: ANDEF separator is enabled", 32));
            // 192 is 0xC0, bits 6 and 7, a two-bit byte position. 65280 below is 0xFF00, bits 8 to
            // 15. Together with bits 0 to 5 above, the fields cover 0xFFFF with no overlap.
            add(new Field("ANDEF_BYTE", "ANDEF Byte position within ANDEF_BLOCK\n", 192));
            add(new Field("ANDEF_BLOCK", "ANDEF Block address where the ANDEF starts\n", 65280));
        }});
    }

}
