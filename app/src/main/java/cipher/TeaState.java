package cipher;

/** State holder of a string decoder. */
public final class TeaState {
    public static final Object lock = new Object();
    public static int index;
}
