/*
 * Sends the tag layer's debug, warning and error lines to the Android log, all under the single
 * tag NfcTag.
 */
package nfc.util;

import android.util.Log;

/**
 * Log lines of the tag layer.
 */
public class CipherHelper {
    public static final String TAG = "NfcTag";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
