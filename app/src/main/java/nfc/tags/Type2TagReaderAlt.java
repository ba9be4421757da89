/*
 * Subclass that adds nothing to Type2TagReader beyond its constructor.
 */
package nfc.tags;

import nfc.core.NfcReader;

public class Type2TagReaderAlt extends Type2TagReader {
    public Type2TagReaderAlt(NfcReader reader) {
        super(reader);
    }

}
