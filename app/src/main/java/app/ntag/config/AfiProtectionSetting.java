/*
 * Describes the AFI protection configuration value as two named fields. The constructor passes
 * every location and access argument straight to ConfigReader, then registers the fields.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

public class AfiProtectionSetting extends ConfigReader {

    public AfiProtectionSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            add(new Field("AFI_PROT", "0: WriteAFI and LockAFI commands are independent from AREA1 security session (default).\r\n1: WriteAFI and LockAFI commands fail when AREA1 security session is closed.", 1));
            // 254 is 0xFE, bits 1 to 7. With bit 0 above, the two fields span one byte without
            // overlap.
            add(new Field("RFU", "Reserved for Future Use", 254));
        }});

    }

}
