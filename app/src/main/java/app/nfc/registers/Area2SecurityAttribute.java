/*
 * Describes the area 2 security attribute register as an access-rights field plus reserved bits,
 * read through the inherited ConfigReader; memory organization is defined only in the area 1
 * register.
 */
package app.nfc.registers;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

@SuppressWarnings("serial")
public class Area2SecurityAttribute extends ConfigReader {

    public Area2SecurityAttribute(final Iso15693ConfigCommands connection,
            int index, String name, String description, int size, int blkCount) {
        super(connection, index, name, description, size, blkCount);
        // Masks 3 and 252 (0b11 and 0b11111100) split the byte into bits [1:0] for access rights
        // and bits [7:2] reserved.
        setFields(new ArrayList<Field>() {{
                add(new Field("RW_PROTECTION_A2",
                        "Area 2 access rights:\n" +
                                "00 : Read and Write always allowed\n" +
                                "01 : Read allowed, Write is password-protected\n" +
                                "10 : Read and Write are password-protected\n" +
                                "11 : Read password-protected, Write forbidden\n",
                        3));
                add(new Field("RFU","RFU",252));
                }});
    }
}
