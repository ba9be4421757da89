/*
 * Pairs a Tag with its ConnectionHolder and keeps static state that is set when the class loads.
 */
package nfc.reader;

import android.nfc.Tag;

public final class TagSession {
    public static char[] buffer;
    public static int counter;
    public static int state;
    public ConnectionHolder context;
    public Tag tag;

    static {
        // state ends as (counter + 77) % 128, which is 77 because counter still holds its default
        // 0 here.
        TagSession.state = 1;
        initBuffer();
        int next = counter + 77;
        TagSession.state = next % 128;
        if ((next % 2 == 0 ? 92 : 10) == 92) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public static void initBuffer() {
        buffer = new char[]{};
    }
}
