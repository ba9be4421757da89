package decoder;

/** State holder of the string decoders; the key schedule and round function are not part of this code. */
public class CipherState {
    public static final Object lock = new Object();
    public static int index, left, right;

    public static void expandKey(int[] keySchedule) {
        throw new UnsupportedOperationException();
    }

    public static int roundFunction(int half) {
        throw new UnsupportedOperationException();
    }
}
