package decoding;

/** State holder of a string decoder. */
public final class CipherRegisters {
    public static final Object lock = new Object();
    public static int position;
}
