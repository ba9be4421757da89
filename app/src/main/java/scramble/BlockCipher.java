package scramble;

/** State holder of a block string decoder: the registers of decoder.CipherState, under the same lock. */
public final class BlockCipher extends decoder.CipherState {
    public static final Object LOCK = lock;
}
