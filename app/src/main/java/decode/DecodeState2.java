package decode;

/** State holder of a string decoder. */
public final class DecodeState2 {
    public static final Object lock = new Object();
    public static int index;
}
