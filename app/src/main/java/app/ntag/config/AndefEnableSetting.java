/*
 * Describes the ANDEF enable byte as named bit fields for ConfigReader, which receives every
 * constructor argument unchanged before the field list is set.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * ANDEF_EN is bit 0. Masks 1 and 254 cover the whole byte, and bits 1–7 are reserved.
 */
public class AndefEnableSetting extends ConfigReader {

    public AndefEnableSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        // Double-brace initialization builds an anonymous ArrayList subclass, and for a raw byte
        // 0x05 mask 1 yields 1 while mask 254 yields 4.
        setFields(new ArrayList<Field>() {{
            add(new Field("ANDEF_EN", "ANDEF enable\n", 1));
            add(new Field("RFU", "Reserved for Future Use", 254));
        }});

    }

}
