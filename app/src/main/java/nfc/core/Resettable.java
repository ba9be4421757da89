package nfc.core;

/**
 * A cached tag object that reset() marks for a fresh read.
 */
public interface Resettable {
    void reset();
}
