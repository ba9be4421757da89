package cipher;

/** State holder of an in-code string decoder; its key methods are not available (inert). */
public final class CipherState {
    public static final Object lock = new Object();
    public static int index;
    public static int left;
    public static int right;

    public static void schedule(int[] roundKeys) {
    }

    public static int roundFunction(int value) {
        return 0;
    }
}
