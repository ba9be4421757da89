package crypto;

/** Marker of the signers and verifiers that a CryptoProvider creates. */
public interface Cipher {
}
