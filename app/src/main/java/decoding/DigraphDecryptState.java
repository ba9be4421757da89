/*
 * Shared static fields for the digraph decoders. Callers are expected to synchronize on the lock.
 */
package decoding;

/** State holder of the in-code digraph string decoders. */
public final class DigraphDecryptState {
    public static final Object lock = new Object();
    /**
     * Both names refer to one object, so code that locks either one excludes code that locks the
     * other.
     */
    public static final Object LOCK = lock;
    public static int index;
    public static char charA;
    public static char charB;
    public static int quotientA;
    public static int remainderA;
    public static int quotientB;
    public static int remainderB;
    public static char first;
    public static char second;
    public static int Ra;
    public static int Ca;
    public static int Rb;
    public static int Cb;
}
