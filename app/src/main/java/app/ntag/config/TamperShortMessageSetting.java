package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * TD_SHORT_MSG takes one full byte (mask 0xFF), with values 0 to 255.
 */
public class TamperShortMessageSetting extends ConfigReader {

    public TamperShortMessageSetting(Iso15693ConfigCommands configCommands, int pageNumber, int blockNumber, String name, String description, int byteOffset, int sizeInBytes) {
        super(configCommands, pageNumber, blockNumber, name, description, byteOffset, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            add(new Field("TD_SHORT_MSG", "TD_SHORT_MSG\n", 0xFF));
        }});

    }

}
