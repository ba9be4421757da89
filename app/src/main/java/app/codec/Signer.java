package app.codec;

import crypto.Cipher;
import crypto.CryptoProvider.CipherMode;
import y4.ByteCodecApi;

/** The MAC signer of a secure channel, for one cipher mode. */
public class Signer implements Cipher {
    public final CipherMode mode;
    public final ByteCodecApi handler;

    public Signer(CipherMode mode, ByteCodecApi handler) {
        this.mode = mode;
        this.handler = handler;
    }
}
