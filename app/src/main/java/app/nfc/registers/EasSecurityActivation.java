/*
 * Describes the EAS security activation register as one write-protection bit plus reserved bits,
 * read through the inherited ConfigReader; ProtectionConfiguration attaches it at register index
 * 2.
 */
package app.nfc.registers;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

@SuppressWarnings("serial")
public class EasSecurityActivation extends ConfigReader {

    // a config has:
    // 1 byte of 8 bits:
    // - bit 0: if EAS security activation write protection
    // - bit 1..7: RFU
    public EasSecurityActivation(final Iso15693ConfigCommands connection,
            int index, String name, String description, int size, int blkCount) {
        super(connection, index, name, description,
                size, blkCount);
        // Mask 1 selects bit 0, and mask 254 (0b11111110) selects the reserved bits [7:1].
        setFields(new ArrayList<Field>() {{
            add(new Field("EAS_SECURITY_WRITE_PROTECTION",
                    "EAS parameters are write protected by " +
                            "configuration password\n", 1));
            add(new Field("RFU","RFU",254));
        }});
    }
}
