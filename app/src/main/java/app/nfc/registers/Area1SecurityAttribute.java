/*
 * Describes the area 1 security attribute register as bit fields read through the inherited
 * ConfigReader: access rights, memory organization and reserved bits. ProtectionConfiguration uses
 * isSingleArea to count the user memory areas and size them.
 */
package app.nfc.registers;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.core.NfcException;
import nfc.tags.Iso15693ConfigCommands;

@SuppressWarnings("serial")
public class Area1SecurityAttribute extends ConfigReader {

    public Area1SecurityAttribute(final Iso15693ConfigCommands connection,
            int index, String name, String description, int size, int blkCount) {
        super(connection, index, name, description,
                size, blkCount);
        // The third Field argument is a bit mask in the register byte: 3, 4 and 248 are 0b11,
        // 0b100 and 0b11111000, matching bits [1:0], [2] and [7:3] in the register description.
        setFields(new ArrayList<Field>() {{
                add(new Field("RW_PROTECTION_A1",
                        "Area 1 access rights:\n" +
                                "00 : Read and Write always allowed\n" +
                                "01 : Read allowed, Write is password-protected\n" +
                                "10 : Read and Write are password-protected\n" +
                                "11 : Read password-protected, Write forbidden\n",
                        3));
                add(new Field("MEM_ORG",
                        "User memory split:\n" +
                                "0 : two areas\n" +
                                "1 : single area\n",
                        4));
                add(new Field("RFU","RFU",248));
            }});
    }
    /**
     * @return true  : the user memory is a single area (MEM_ORG is 1)
     *         false : the user memory is split into two areas
     */
    public boolean isSingleArea() throws NfcException {
        // Any NfcException from reading the field propagates to getAreaEnd and getAreaCount, which
        // call this method.
        return getField("MEM_ORG").getValue()==1;
    }
}
