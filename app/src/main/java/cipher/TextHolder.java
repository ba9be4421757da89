package cipher;

import core.TagConnection;
import tag.TagSession;

public final class TextHolder {

    public final nfc.reader.ConnectionHolder context;
    public final byte[] data;

    public TextHolder(nfc.reader.ConnectionHolder context) {
        this.context =
                context;
        this.data =
                ((TagConnection) ((TagSession) context.primaryStore).connection).getDetails().data;
    }

    public static TextHolder INSTANCE;
}
