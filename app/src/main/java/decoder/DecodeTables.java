package decoder;

/** State holder of MFPReadSignatureCommand's string decoder. */
public final class DecodeTables {
    public static final Object lock = new Object();
    public static int index;
    public static char current;
    public static int shift;
}
