package decoder;

/** State holder of an in-code string decoder. */
public final class XorDecodeState {
    public static final Object lock = new Object();
    public static int key;
    public static int index;
}
