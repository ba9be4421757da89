package android.support.v4.media;

/** Outlined StringBuilder creation shared by several callers. */
public final class b_2 {
    public static StringBuilder a(String s) {
        return new StringBuilder(s);
    }
}
