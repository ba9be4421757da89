package strings;

/** State holder of MFPUpdateBinaryCommand's string decoder. */
public final class DecodeState1 {
    public static final Object lock = new Object();
    public static int index;
}
