/*
 * Checks that a reader is non-null; wrap's cast throws ClassCastException for non-TagTransport
 * readers; nothing is stored.
 */
package nfc.transport;

import java.util.Objects;

import nfc.core.NfcReader;

public class TransportWrapper {
    public TransportWrapper(TagTransport reader) {
        Objects.requireNonNull(reader);
    }

    public static TransportWrapper wrap(NfcReader reader) {
        return new TransportWrapper((TagTransport)reader);
    }
}
