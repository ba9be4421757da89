package c1;

/** State holder of ByteCodec's table decoder. */
public final class ByteScrambleState {
    public static final Object lock = new Object();
    public static int length, index;
}
