/*
 * Describes the tamper-detect unseal message as a single two-byte field; the constructor forwards
 * every argument to ConfigReader, then sets the field list.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * TD_UNSEAL_MSG spans two bytes (mask 0xFFFF), with values 0 to 65535.
 */
public class TamperUnsealMessageSetting extends ConfigReader {

    public TamperUnsealMessageSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            // For a raw value 0xABCD the mask keeps 0xABCD, which is 43981.
            add(new Field("TD_UNSEAL_MSG", "TD_UNSEAL_MSG\n", 0xFFFF));
        }});

    }

}
