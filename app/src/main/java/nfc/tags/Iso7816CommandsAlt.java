/*
 * Subclass that adds nothing to Iso7816Commands beyond its constructor.
 */
package nfc.tags;

import nfc.core.NfcReader;

public class Iso7816CommandsAlt extends Iso7816Commands {
    public Iso7816CommandsAlt(NfcReader reader, int maxFileSize, int maxRecordSize) {
        super(reader, maxFileSize, maxRecordSize);
    }
}
