package decoding;

/** State holder of SecureMessagingBase's string decoder. */
public final class DecodeState2 {
    public static final Object LOCK = new Object();
    public static int index;
}
