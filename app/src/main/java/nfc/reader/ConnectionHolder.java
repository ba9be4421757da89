package nfc.reader;

import api.IsoSession;
import api.LogHandler;
import app.codec.ByteCodec;
import crypto.CryptoProvider;
import y4.ByteCodecApi;

/** What the tag commands share: the transceiver, the log, the crypto provider and the byte codec. */
public class ConnectionHolder {
    private static final ByteCodec sharedFactory = new ByteCodec();

    public ByteCodecApi transceiver;
    public LogHandler logHandler;
    public CryptoProvider cryptoProvider;
    public IsoSession isoSession;

    public static ByteCodecApi getSharedFactory() {
        return sharedFactory;
    }
}
