package crypto;

/** Marker of a key holder. */
public interface KeyStore {
}
