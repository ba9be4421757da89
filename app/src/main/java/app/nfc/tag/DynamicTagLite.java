/*
 * Adds nothing to ReducedDynamicNfcTag; construction passes the reader and uid straight through.
 */
package app.nfc.tag;

import nfc.core.NfcException;
import nfc.core.NfcReader;

public class DynamicTagLite extends ReducedDynamicNfcTag {
    public DynamicTagLite(NfcReader reader, byte[] uid) throws NfcException {
        super(reader, uid);
    }
}
