package nfc.config;

import nfc.NfcException;
import nfc.NfcReader;

/**
 * Adds nothing to SecurityConfigFile; it uses the same register set.
 */
public class Area1ConfigFile extends SecurityConfigFile {

    public Area1ConfigFile(NfcReader connection, byte[] pcs) throws NfcException {
        super(connection, pcs);
    }
}
