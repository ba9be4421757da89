/*
 * Android logging helper that writes entries to Logcat and, for error entries and for info entries
 * while logEnabled is set, also appends them to the shared static logEntries list as three
 * strings: a formatted timestamp, the tag and the message. The static initializer sets the cipher
 * keys, runs a two-char block loop, creates the list and sets logEnabled. currentTimestamp builds
 * its SimpleDateFormat pattern through decodeString. Each method advances the static counters
 * sequenceIndex and stateSeed modulo 128, and their parity selects branches.
 */
package app.util;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import cipher.TeaState;
import cipher.XteaCipher;

import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import api.LogHandler;

/**
 * Logging helper that also keeps timestamp, tag and message of entries in an in-memory list.
 */
public final class AppLogger implements LogHandler {
  public static int sequenceIndex;
  public static int stateSeed;

  /**
   * Entries are stored flat, three strings each, so entry i occupies indices 3i, 3i+1 and 3i+2
   * (timestamp, tag, message).
   */
  public static ArrayList<String> logEntries;
  /**
   * Read only by logInfoEntry to decide whether to append; logErrorEntry and logInfoWithThrowable
   * append whatever its value.
   */
  public static boolean logEnabled;

  /**
   * Sets the four 16-bit key chars used by the block loop in the static initializer and the
   * keySchedule array that decodeString clones.
   */
  public static void initKeys() {
    cipherKeyC = '\u8319';
    cipherKeyD = '\u1eb4';
    cipherKeyB = '\u6b00';
    cipherKeyA = '\u3d75';
    keySchedule = new int[]{};
  }
  public static char cipherKeyC;
  public static char cipherKeyD;
  public static char cipherKeyB;
  public static char cipherKeyA;
  public static int[] keySchedule;

  static {
    // Counters are derived from this seed. Traced: next = 1 + 101 = 102 gives sequenceIndex 102;
    // 102 is even, so logEnabled stays true. Then seed 90 gives sequenceIndex 90, and state 117
    // gives stateSeed 117.
    stateSeed = 1;
    initKeys();
    TextUtils.indexOf("", '0', 0);
    SystemClock.currentThreadTimeMillis();
    decodeString(new int[]{}, View.getDefaultSize(0, 0) + 3).intern();
    int length = 2 - ExpandableListView.getPackedPositionChild(0L);
    char[] source = "".toCharArray();
    String decoded;
    // TEA-style decryption of two chars per block
    synchronized (TeaState.lock) {
      char[] output = new char[source.length];
      TeaState.index = 0;
      char[] block = new char[2];
      // Each pass reads source[offset] and source[offset + 1] and advances the cursor by 2, so the
      // source is expected to have even length.
      while (true) {
        int offset = TeaState.index;
        if (offset >= source.length) {
          break;
        }
        block[0] = source[offset];
        offset++;
        block[1] = source[offset];
        // sum starts at 58224 and drops by 40503 each round, so it is 17721 after the first round.
        // Because block holds chars, every update wraps modulo 65536.
        int sum = 58224;
        for (int round = 0; round < 16; round++) {
          block[1] -= block[0] + sum ^ (block[0] << 4) + cipherKeyC ^ (block[0] >>> 5) + cipherKeyD;
          block[0] -= block[1] + sum ^ (block[1] << 4) + cipherKeyA ^ (block[1] >>> 5) + cipherKeyB;
          sum -= 40503;
        }
        int position = TeaState.index;
        output[position] = block[0];
        output[position + 1] = block[1];
        TeaState.index = position + 2;
      }
      decoded = new String(output, 0, length);
    }
    decoded.intern();
    logEntries = new ArrayList<>();
    logEnabled = true;
    int seed = stateSeed;
    int next = seed + 101;
    sequenceIndex = next % 128;
    if ((next % 2 != 0 ? 9 : 68) != 9) {
      logEnabled = true;
    } else {
      logEnabled = false;
    }
    seed += 89;
    int state = seed % 128;
    sequenceIndex = state;
    int odd = seed % 2 != 0 ? 1 : 0;
    int fallback = 53;
    if (odd == 1) {
      int unused = 53 / 0;
    }
    state += 27;
    stateSeed = state % 128;
    if ((state % 2 == 0 ? 18 : fallback) == 18) {
      throw null;
    }
  }

  // Decodes an encrypted string table entry with a 16-round Feistel cipher keyed by keySchedule.
  public static String decodeString(int[] encrypted, int outputLength) {
    // XteaCipher.v0, v1 and index are shared static fields that every block passes through, so the
    // whole decode runs under this lock.
    synchronized (XteaCipher.lock) {
      int[] state = new int[2];
      char[] buffer = new char[encrypted.length * 2];
      // The loop works on a clone, so keySchedule itself is never handed to prepare.
      int[] keys = keySchedule.clone();
      char[] packed = new char[4];
      int encryptedOffset;
      // Ints are consumed in pairs, with each pair forming one 64-bit block. outputLength must not
      // exceed twice the number of ints.
      for (XteaCipher.index = 0; XteaCipher.index < encrypted.length; XteaCipher.index += 2) {
        encryptedOffset = XteaCipher.index;
        packed[0] = (char) (encrypted[encryptedOffset] >> 16);
        packed[1] = (char) (encrypted[encryptedOffset]);
        packed[2] = (char) (encrypted[encryptedOffset + 1] >> 16);
        packed[3] = (char) (encrypted[encryptedOffset + 1]);
        XteaCipher.v0 = (packed[0] << 16) + packed[1];
        XteaCipher.v1 = (packed[2] << 16) + packed[3];
        XteaCipher.prepare(keys);
        int idx = 0;
        // Sixteen rounds, each XORing v0 with the next subkey, mixing feistel(v0) into v1 and
        // swapping the halves.
        while ((idx < 16 ? 67 : 12) == 67) {
          XteaCipher.v0 ^= keys[idx++];
          XteaCipher.v1 = XteaCipher.feistel(XteaCipher.v0) ^ XteaCipher.v1;
          int key = XteaCipher.v0;
          XteaCipher.v0 = XteaCipher.v1;
          XteaCipher.v1 = key;
        }
        // Undoes the last swap and whitens with keys[16] and keys[17], so the key array needs at
        // least 18 entries whenever a block is present.
        int tmp = XteaCipher.v0;
        XteaCipher.v0 = XteaCipher.v1;
        XteaCipher.v1 = keys[16] ^ tmp;
        XteaCipher.v0 = XteaCipher.v0 ^ keys[17];
        state[0] = XteaCipher.v0;
        state[1] = XteaCipher.v1;
        packed[0] = (char) (state[0] >>> 16);
        packed[1] = (char) (state[0]);
        packed[2] = (char) (state[1] >>> 16);
        packed[3] = (char) (state[1]);
        XteaCipher.prepare(keys);
        // Each two-int block yields four chars, so the output offset is index times 2; for
        // example, index 2 writes chars 4 to 7.
        encryptedOffset = XteaCipher.index << 1;
        buffer[encryptedOffset] = packed[0];
        buffer[encryptedOffset + 1] = packed[1];
        buffer[encryptedOffset + 2] = packed[2];
        buffer[encryptedOffset + 3] = packed[3];
      }
      return new String(buffer, 0, outputLength);
    }
  }

  /**
   * Formats the current date with Locale.US, using a pattern produced by decodeString.
   */
  public static String currentTimestamp() {
    final SimpleDateFormat format = new SimpleDateFormat(decodeString(new int[]{},
        23 - (KeyEvent.getMaxKeyCode() >> 16)).intern(), Locale.US);
    String result = format.format(new Date());
    int next = sequenceIndex + 121;
    stateSeed = next % 128;
    return result;
  }

  public static void logTrace(String tag, String message) {
    int next = sequenceIndex + 79;
    stateSeed = next % 128;
    if ((next % 2 == 0 ? 34 : 71) != 71) {
      int unused = 4 / 0;
    }
  }

  public static void logFailure(String tag, String message, Throwable throwable) {
    int next = sequenceIndex + 85;
    stateSeed = next % 128;
    if ((next % 2 == 0 ? 51 : 57) == 57) {
      return;
    }
    throw null;
  }

  /**
   * Log.e runs first, and both parity branches append timestamp, tag and message before they
   * diverge.
   */
  public static void logErrorEntry(String tag, String message) {
    int next = stateSeed + 5;
    sequenceIndex = next % 128;
    int odd = next % 2 != 0 ? 1 : 0;
    Log.e(tag, message);
    if (odd != 1) {
      logEntries.add(currentTimestamp());
      logEntries.add(tag);
      logEntries.add(message);
      return;
    }
    logEntries.add(currentTimestamp());
    logEntries.add(tag);
    logEntries.add(message);
    throw null;
  }

  /**
   * The throwable goes only to Log.i; the list receives just the timestamp, tag and message, with
   * no check of logEnabled.
   */
  public static void logInfoWithThrowable(String tag, String message, Throwable throwable) {
    int next = sequenceIndex + 67;
    stateSeed = next % 128;
    int odd = next % 2 == 0 ? 0 : 1;
    Log.i(tag, message, throwable);
    AbstractCollection<String> entries = logEntries;
    if (odd == 1) {
      entries.add(currentTimestamp());
      logEntries.add(tag);
      logEntries.add(message);
      next = stateSeed + 7;
      sequenceIndex = next % 128;
      return;
    }
    entries.add(currentTimestamp());
    logEntries.add(tag);
    logEntries.add(message);
    Objects.requireNonNull(null);
    throw null;
  }

  /**
   * Every path calls Log.i, but the three strings are appended only when logEnabled is true.
   */
  public static void logInfoEntry(String tag, String message) {
    int next = stateSeed + 79;
    sequenceIndex = next % 128;
    if (next % 2 != 0) {
      boolean enabled = logEnabled;
      int unused = 90 / 0;
      if (!enabled) {
        Log.i(tag, message);
        return;
      }
    } else if (!logEnabled) {
      Log.i(tag, message);
      return;
    }
    Log.i(tag, message);
    logEntries.add(currentTimestamp());
    logEntries.add(tag);
    logEntries.add(message);
    // After appending, stateSeed is advanced from sequenceIndex by 33, modulo 128.
    next = sequenceIndex + 33;
    stateSeed = next % 128;
    if ((next % 2 != 0 ? 0 : 1) == 0) {
      return;
    }
    Objects.requireNonNull(null);
    throw null;
  }

}
