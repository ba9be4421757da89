package app.nfc.tag;

import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * RF access rights of area n (RFAnSS), at address 0x04 + 2(n - 1).
 */
public class SysAreaRegister extends ConfigReader {
    public SysAreaRegister(Iso15693ConfigCommands connection, int area) {
        super(connection, 0x04 + 2 * (area - 1), "RFA" + area + "SS", "Area " + area + " RF access rights", 2, 1);
    }

    public static SysAreaRegister create(Iso15693ConfigCommands connection, int area) {
        return new SysAreaRegister(connection, area);
    }
}
