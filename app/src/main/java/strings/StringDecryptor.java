package strings;

/** State holder of an in-code string decoder; its core is not available (signatures only). */
public final class StringDecryptor {
    public static final Object lock = new Object();
    public static final Object LOCK = lock;
    public static int index;
    public static int position;
    public static int step;
    public static int temp;

    public static char[] unpack(long key, char[] chars, int variant) {
        return chars;
    }

    public static char[] prepare(long key, char[] chars, int variant) {
        return chars;
    }
}
