/*
 * Describes the tamper-detect seal message as a single two-byte field; ConfigReader gets all
 * constructor arguments unchanged, and setFields then receives the list.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * TD_SEAL_MSG spans two bytes (mask 0xFFFF), with values 0 to 65535.
 */
public class TamperSealMessageSetting extends ConfigReader {

    public TamperSealMessageSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            // A raw value 0x00FF masked with 0xFFFF stays 255, as the mask drops nothing within
            // two bytes.
            add(new Field("TD_SEAL_MSG", "TD_SEAL_MSG\n", 0xFFFF));
        }});

    }

}
