/*
 * Concrete area configuration card that only passes its reader and uid to SecurityConfigFile.
 */
package nfc.config;

import nfc.core.NfcException;
import nfc.core.NfcReader;

public class Area1ConfigFile extends SecurityConfigFile {

    public Area1ConfigFile(NfcReader reader, byte[] uid) throws NfcException {
        super(reader, uid);
    }
}
