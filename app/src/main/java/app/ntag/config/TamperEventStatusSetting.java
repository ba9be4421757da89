package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * Three bytes: TD_EVENT is the low 16 bits and TD_LOOP is bits 16–23. For example, 0x010002 gives
 * loop 0x01 and event 0x0002.
 */
public class TamperEventStatusSetting extends ConfigReader {

    public TamperEventStatusSetting(Iso15693ConfigCommands configCommands, int pageNumber, int blockNumber, String name, String description, int byteOffset, int sizeInBytes) {
        super(configCommands, pageNumber, blockNumber, name, description, byteOffset, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            add(new Field("TD_EVENT", "Tamper detect event status\n", 0xFFFF));
            add(new Field("TD_LOOP", "Tamper detect loop status\n", 0xFF0000));
        }});

    }

}
