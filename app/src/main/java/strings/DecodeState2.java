package strings;

/** State holder of MFPSecureMessagingManager's string decoder. */
public final class DecodeState2 {
    public static final Object lock = new Object();
    public static int index;
}
