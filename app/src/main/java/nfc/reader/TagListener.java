package nfc.reader;

import android.nfc.Tag;

/**
 * Listener interface for tag discovery events.
 */
public interface TagListener {
    /** Detect tag type. */
    DetectResult detect(ConnectionHolder holder);

    void onError(RuntimeException error);

    void onTagDiscovered(Tag tag);
}
