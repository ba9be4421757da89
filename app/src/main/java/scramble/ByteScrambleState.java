package scramble;

/** State holder of a string decoder. */
public final class ByteScrambleState {
    public static final Object LOCK = new Object();
    public static int length, index;
}
