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
     * Offset 4 gives the MSB half and any other number gives LSB. The argument becomes the offset,
     * and the feature id is always 4.
     */
    public static AndefCustomMessageSetting create(Iso15693ConfigCommands configCommands, int offset) {
        String name, description;
        if (offset == 4) {
            name = "AndefCustomMsgMsb";
            description = "Bits [31:0] : CUSTOM_MSB\n";
        } else {
            name = "AndefCustomMsgLsb";
            description = "Bits [31:0] : CUSTOM_LSB\n";
        }

        return new AndefCustomMessageSetting(configCommands, 4, offset, name, description, 2, 4);
    }
}
