package decoder;

/** State holder of MFPUpdateRecordCommand's string decoder. */
public final class DecodeRegisters {
    public static final Object lock = new Object();
    public static int index, pointer;
    public static char current, previous;
}
