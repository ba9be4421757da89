package app.nfc.tag;

import nfc.core.NfcException;
import nfc.core.NfcReader;

/**
 * Adds nothing to NfcTagBase; construction passes the reader and uid straight through.
 */
public class StaticNfcTag extends NfcTagBase {
    public StaticNfcTag(NfcReader reader, byte[] uid) throws NfcException {
        super(reader, uid);
    }
}
