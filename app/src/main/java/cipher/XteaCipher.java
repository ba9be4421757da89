package cipher;

/** State holder of a block string decoder; its key preparation and round function are not part of this code. */
public final class XteaCipher {
    public static final Object lock = new Object();
    public static int index, v0, v1;

    public static void prepare(int[] keySchedule) {
        throw new UnsupportedOperationException();
    }

    public static int feistel(int half) {
        throw new UnsupportedOperationException();
    }
}
