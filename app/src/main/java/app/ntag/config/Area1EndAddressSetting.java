/*
 * Describes the AREA1 end address as a single field over the low byte, 0xFF. Every constructor
 * argument goes unchanged to ConfigReader before the field is registered.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

public class Area1EndAddressSetting extends ConfigReader {

    public Area1EndAddressSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            add(new Field("END_A1", "Area1 End Address\n", 0xFF));
        }});

    }

}
