package cipher;

/** State holder of MFPWriteRecordCommand's string decoder. */
public final class StringDecryptState {
    public static final Object lock = new Object();
    public static int index;
}
