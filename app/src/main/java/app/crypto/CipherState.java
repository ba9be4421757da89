package app.crypto;

/** State holder of MFPClearRecordFileCommand's string decoder; the key methods are inert. */
public final class CipherState {
    public static final Object lock = new Object();
    public static int outIndex, left, right;

    public static void expandKey(int[] keys) {
    }

    public static int feistel(int half) {
        return 0;
    }
}
