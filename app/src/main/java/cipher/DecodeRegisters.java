package cipher;

/** State holder of a string decoder. */
public final class DecodeRegisters {
    public static final Object lock = new Object();
    public static int pos, count;
    public static char current, previous;
}
