package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * TD_UNSEAL_MSG spans two bytes (mask 0xFFFF), with values 0 to 65535.
 */
public class TamperUnsealMessageSetting extends ConfigReader {

    public TamperUnsealMessageSetting(Iso15693ConfigCommands configCommands, int pageNumber, int blockNumber, String name, String description, int byteOffset, int sizeInBytes) {
        super(configCommands, pageNumber, blockNumber, name, description, byteOffset, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            add(new Field("TD_UNSEAL_MSG", "TD_UNSEAL_MSG\n", 0xFFFF));
        }});

    }

}
