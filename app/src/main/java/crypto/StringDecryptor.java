package crypto;

/** State holder of an in-code string decoder; its core is not available (signature only). */
public final class StringDecryptor {
    public static final Object lock = new Object();
    public static int index;
    public static int position;

    public static char[] decrypt(long key, char[] chars, int variant) {
        return chars;
    }
}
