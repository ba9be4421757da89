/*
 * Describes the Unique Tap Code value as a single three-byte field, with the constructor
 * forwarding its arguments to ConfigReader before the field list is set.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * UTC spans three bytes (mask 0xFFFFFF), so values run 0 to 16,777,215.
 */
public class UniqueTapCodeValueSetting extends ConfigReader {

    public UniqueTapCodeValueSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            // For a raw value 0x00012C the mask keeps 300.
            add(new Field("UTC", "Unique Tap Code value\n", 0xFFFFFF));
        }});

    }

}
