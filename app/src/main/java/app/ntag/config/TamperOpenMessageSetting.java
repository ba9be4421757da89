/*
 * Describes the tamper-detect open message as one full-byte field; the constructor passes its
 * arguments unchanged to ConfigReader and then sets the field list.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * TD_OPEN_MSG takes one full byte (mask 0xFF), with values 0 to 255.
 */
public class TamperOpenMessageSetting extends ConfigReader {

    public TamperOpenMessageSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            // The mask stays fixed at one byte whatever sizeInBytes the caller passes.
            add(new Field("TD_OPEN_MSG", "TD_OPEN_MSG\n", 0xFF));
        }});

    }

}
