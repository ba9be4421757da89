package crypto;

/** Creates the ciphers of a secure channel. */
public interface CryptoProvider {
    enum CipherMode {
        COMMAND
    }
}
