package cipher;

/** State holder of a string decoder. */
public final class DecodeState {
    public static final Object lock = new Object();
    public static int shift, index;
}
