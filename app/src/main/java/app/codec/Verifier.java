package app.codec;

import crypto.Cipher;
import crypto.CryptoProvider.CipherMode;
import y4.ByteCodecApi;

/** The MAC verifier of a secure channel, for one cipher mode. */
public class Verifier implements Cipher {
    public final CipherMode mode;
    public final ByteCodecApi handler;

    public Verifier(CipherMode mode, ByteCodecApi handler) {
        this.mode = mode;
        this.handler = handler;
    }
}
