package c1;

/** State holder of ByteCodec's string decoder. */
public final class DecodeState {
    public static final Object lock = new Object();
    public static int key, index;
}
