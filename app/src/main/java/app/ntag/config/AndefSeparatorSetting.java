/*
 * Describes the ANDEF separator value as a single field over the low byte, 0xFF. Every location
 * and access argument is forwarded unchanged to ConfigReader.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

public class AndefSeparatorSetting extends ConfigReader {

    public AndefSeparatorSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            add(new Field("ANDEF_SEP", "Separator\n", 0xFF));
        }});

    }

}
