package scramble;

/** State holder of a block string decoder; its key schedule and round function are not part of this code. */
public final class BlockCipher {
    public static final Object LOCK = new Object();
    public static int index, left, right;

    public static void expandKey(int[] keySchedule) {
        throw new UnsupportedOperationException();
    }

    public static int roundFunction(int half) {
        throw new UnsupportedOperationException();
    }
}
