/*
 * Concrete SecurityConfigFile whose constructor only forwards the reader and uid.
 */
package nfc.config;

import nfc.core.NfcException;
import nfc.core.NfcReader;

public class Area2ConfigFile extends SecurityConfigFile{

    public Area2ConfigFile(NfcReader reader, byte[] uid) throws NfcException {
        super(reader,uid);
    }
}
