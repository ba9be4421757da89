package app.nfc.registers;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * Created at index 5, but ProtectionConfiguration lists it only when reading TAMPER_STATE
 * succeeds.
 */
@SuppressWarnings("serial")
public class TamperConfiguration extends ConfigReader {

    // a config has:
    // 1 byte of 8 bits:
    // - bit0: state of the tamper
    // - bits1 to 7: RFU
    public TamperConfiguration(final Iso15693ConfigCommands connection,
            int index, String name, String description, int size, int blkCount) {
        super(connection, index, name, description,
                size, blkCount);
        // Masks 1 and 254 split bit 0 from the RFU bits.
        setFields(new ArrayList<Field>() {{
            add(new Field("TAMPER_STATE","Tamper loop state\n",1));
            add(new Field("RFU","RFU",254));
        }});
    }
}
