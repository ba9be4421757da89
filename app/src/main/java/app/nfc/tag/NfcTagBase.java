package app.nfc.tag;

import java.util.Arrays;
import nfc.core.NfcException;
import nfc.core.NfcReader;
import nfc.core.TagTypes;

/**
 * An ISO 15693 tag with one memory area and no configuration registers of its own.
 */
public class NfcTagBase extends TagTypes {
    public NfcTagBase(NfcReader reader, byte[] uid) throws NfcException {
        super(reader);
        this.uid = Arrays.copyOf(uid, uid.length);
    }
}
