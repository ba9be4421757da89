package crypto;

/** Marker of the parameters a CryptoProvider creates. */
public interface Params {
}
