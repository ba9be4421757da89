package android.support.v4.media;

/**
 * Outlined StringBuilder start shared by the log lines.
 */
public class b_2 {
    public static StringBuilder a(String s) {
        return new StringBuilder(s);
    }
}
