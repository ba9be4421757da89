/*
 * Pairs a connection holder with the tag UID read from its transceiver at construction; the
 * transceiver must be a ResponseChannel or the cast throws.
 */
package cipher;

import transport.ResponseChannel;

public final class TextHolder {

    public final nfc.reader.ConnectionHolder context;
    public final byte[] data;

    public TextHolder(nfc.reader.ConnectionHolder context) {
        this.context =
                context;
        this.data =
                ((ResponseChannel) context.transceiver).connection.getTagInfo().uid;
    }

    public static TextHolder INSTANCE;
}
