package nfc.config;

import nfc.core.NfcException;
import nfc.core.NfcReader;

/**
 * Adds nothing to SecurityConfigFile; it uses the same register set.
 */
public class Area1ConfigFile extends SecurityConfigFile {

    public Area1ConfigFile(NfcReader connection, byte[] pcs) throws NfcException {
        super(connection, pcs);
    }
}
