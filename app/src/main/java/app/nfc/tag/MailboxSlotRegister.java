package app.nfc.tag;

import app.device.ConfigReader;
import nfc.core.NfcException;
import nfc.tags.Iso15693ConfigCommands;

/**
 * End of area n (ENDAn), at address 0x05 + 2(n - 1), in units of 8 blocks: area n ends at block
 * ENDAn * 8 + 7.
 */
public class MailboxSlotRegister extends ConfigReader {
    public MailboxSlotRegister(Iso15693ConfigCommands connection, int area) {
        super(connection, 0x05 + 2 * (area - 1), "ENDA" + area, "End of area " + area + " in units of 8 blocks", 2, 1);
    }

    public static MailboxSlotRegister create(Iso15693ConfigCommands connection, int area) {
        return new MailboxSlotRegister(connection, area);
    }

    public int getEndUnits() throws NfcException {
        return getValue();
    }

    // the last block of the area
    public int getAreaLastBlock() throws NfcException {
        return getValue() * 8 + 7;
    }
}
