package decode;

/** State holder of a string decoder. */
public final class ByteScrambleState {
    public static final Object lock = new Object();
    public static int length, index;
}
