package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * Only bit 0 is defined (mask 1), and no entry names the other bits.
 */
public class TamperEventUpdateEnableSetting extends ConfigReader {

    public TamperEventUpdateEnableSetting(Iso15693ConfigCommands configCommands, int pageNumber, int blockNumber, String name, String description, int byteOffset, int sizeInBytes) {
        super(configCommands, pageNumber, blockNumber, name, description, byteOffset, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            add(new Field("TD_EVENT_UPDATE_ENABLE", "Set to 1 to memorize Tamper events\n", 1));
        }});

    }

}
