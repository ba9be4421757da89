package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

public class AndefCustomMessageSetting extends ConfigReader {

    public AndefCustomMessageSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            // In Java 0xFFFFFFFF is the int -1, which selects all 32 bits of the four-byte field.
            add(new Field("CUSTOM", "CUSTOM\n", 0xFFFFFFFF));
        }});

    }

    /**
     * Page 4 gives the MSB half and any other number gives LSB. The argument becomes the block
     * number, and the page is always 4.
     */
    public static AndefCustomMessageSetting create(Iso15693ConfigCommands configCommands, int pageNumber) {
        String name, description;
        if (pageNumber == 4) {
            name = "AndefCustomMsgMsb";
            description = "Bits [31:0] : CUSTOM_MSB\n";
        } else {
            name = "AndefCustomMsgLsb";
            description = "Bits [31:0] : CUSTOM_LSB\n";
        }

        return new AndefCustomMessageSetting(configCommands, 4, pageNumber, name, description, 2, 4);
    }
}
