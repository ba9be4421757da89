package nfc.config;

import nfc.NfcException;
import nfc.NfcReader;

/**
 * Adds nothing to SecurityConfigFile; it uses the same register set.
 */
public class Area2ConfigFile extends SecurityConfigFile{

    public Area2ConfigFile(NfcReader connection, byte[] pcs) throws NfcException {
        super(connection,pcs);
    }
}
