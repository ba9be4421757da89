package decoder;

/** State holder of an in-code string decoder. */
public final class ShiftDecodeState {
    public static final Object lock = new Object();
    public static int index;
    public static char current;
    public static int shift;
}
