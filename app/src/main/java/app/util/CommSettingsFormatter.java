package app.util;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import cipher.DecodeRegisters;
import cipher.DecodeState;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

/**
 * Byte array helpers: concatenation, reversal, hex parsing and text formatting.
 */
public final class CommSettingsFormatter {
  public static int sequenceIndex;
  public static int rotatingState = 1;

  static {
    initKeys();
    TextUtils.getCapsMode("", 0, 0);
    ViewConfiguration.getGlobalActionKeyTimeout();
    android.os.Process.myTid();
    Color.green(0);
    ExpandableListView.getPackedPositionType(0L);
    int next = rotatingState + 11;
    sequenceIndex = next % 128;
  }

  private CommSettingsFormatter() {
  }

  public static void initKeys() {
    keyBytes = new byte[]{};
    shiftAmount = 20;
    mixKey = 254856883 + 24;
    keyOffset = -1735306830;
    longKey = 8317643212869539665L;
  }
  public static byte[] keyBytes;
  public static int shiftAmount;
  public static int mixKey;
  public static int keyOffset;
  public static long longKey;
  public static String decodeWithKey(int length, byte xorKey, short stride, int base, int delta) {
    synchronized(DecodeRegisters.lock) {
      StringBuilder sampled = new StringBuilder();
      int thinned = 0;
      int accent = shiftAmount + length;
      int lowered = accent == -1 ? 1 : 0;
        accent = lowered != 0 ? (byte) (keyBytes[keyOffset+base] + shiftAmount) : accent;
      if (accent > 0) {
        DecodeRegisters.pos = base + accent - 2 + keyOffset + (lowered != 0 ? 1 : thinned);
        sampled.append(DecodeRegisters.current = (char) (delta + mixKey));
        DecodeRegisters.previous = DecodeRegisters.current;
        for (DecodeRegisters.count = 1; DecodeRegisters.count < accent; DecodeRegisters.count++) {
          DecodeRegisters.current = (char) (DecodeRegisters.previous + (((byte) (keyBytes[DecodeRegisters.pos--] + stride)) ^ xorKey));
          sampled.append(DecodeRegisters.current);
          DecodeRegisters.previous = DecodeRegisters.current;
        }
      }
      return sampled.toString();
    }
  }
  public static String xorString(String cipherText, int shiftKey) {
    char[] source = cipherText.toCharArray();
    synchronized(DecodeState.lock) {
      char[] mixed = new char[source.length];
      for (DecodeState.shift = shiftKey, DecodeState.index = 0; DecodeState.index < source.length; DecodeState.index++) {
        mixed[DecodeState.index] = (char) (source[DecodeState.index] ^ DecodeState.shift * DecodeState.index ^ longKey);
      }
      return new String(mixed);
    }
  }
  public static byte[] concatBytes(byte[]... segments) {
    int state = sequenceIndex;
    int next = state + 93;
    rotatingState = next % 128;
    byte[] result = new byte[0];
    int count = segments.length;
    next = state + 61;
    rotatingState = next % 128;
    int index = 0;
    while (true) {
      if ((index < count ? 46 : 13) != 46) {
        return result;
      }
      int rotation = rotatingState;
      next = rotation + 69;
      sequenceIndex = next % 128;
      byte[] chunk = segments[index];
      int marker = 17;
      if (result == null) {
        if (chunk != null) {
          marker = 96;
        }
        if (marker != 96) {
          rotation += 119;
          sequenceIndex = rotation % 128;
          if ((rotation % 2 != 0 ? 69 : 33) == 69) {
            Objects.requireNonNull(null);
            throw null;
          }
          result = null;
        } else {
          result = Arrays.copyOfRange(chunk, 0, chunk.length);
          next = rotatingState + 25;
          sequenceIndex = next % 128;
          if ((next % 2 != 0 ? 41 : 13) != 13) {
            int unused = 76 / 0;
          }
        }
      } else {
        if (chunk != null) {
          marker = 42;
        }
        if (marker != 42) {
          result = Arrays.copyOfRange(result, 0, result.length);
        } else {
          byte[] merged = new byte[result.length + chunk.length];
          System.arraycopy(result, 0, merged, 0, result.length);
          System.arraycopy(chunk, 0, merged, result.length, chunk.length);
          result = merged;
        }
      }
      index++;
    }
  }

    public static String bytesToDisplay(byte[] data) {
        StringBuilder display = new StringBuilder();
        display.append(formatBytesPrefixed(data));
        String content = "";
        int fallback = 0;
        String prefix = decodeWithKey(-19 - TextUtils.indexOf("", '0', 0)
                , (byte) (-41 - android.os.Process.getGidForName(""))
                , (short) (TextUtils.lastIndexOf("", '0', 0, 0) + 34)
                , (byte) KeyEvent.getModifierMetaStateMask() + 1735306856
                , (ViewConfiguration.getFadingEdgeLength() >> 16) - 254856875).intern();
        String separator = xorString("", 59692 - TextUtils.indexOf("", '0')).intern();
        int next = sequenceIndex + 85;
        rotatingState = next % 128;
        if (next % 2 != 0) {
            if (data.length != 0) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(prefix);
                int length = data.length;
                int index = 0;
                while (true) {
                    if ((index < length ? 92 : 17) != 92) {
                        content = buffer.toString();
                        break;
                    }
                    int state = sequenceIndex;
                    int step = state + 35;
                    rotatingState = step % 128;
                    byte datum = data[index];
                    step = state + 49;
                    int rotation = step % 128;
                    rotatingState = rotation;
                    int value = datum & 0xff;
                    int printable;
                    if ((value >= 32 ? 87 : 75) != 87 || (value <= 126 ? 1 : 0) != 1) {
                        rotation += 105;
                        sequenceIndex = rotation % 128;
                        printable = 0;
                    } else {
                        printable = 1;
                    }
                    if (printable != 0) {
                        step = sequenceIndex + 121;
                        rotatingState = step % 128;
                        if ((step % 2 == 0 ? 1 : 0) == 1) {
                            buffer.append((char) datum);
                            Objects.requireNonNull(null);
                            throw null;
                        }
                        buffer.append((char) datum);
                    } else {
                        float maxVolume = AudioTrack.getMaxVolume();
                        final String formatted = decodeWithKey(-19 - (Color.green(0))
                                , (byte) (120 - (View.MeasureSpec.getMode(0)))
                                , (short) (85 + (ViewConfiguration.getJumpTapTimeout() >> 16))
                                , 1735306853 + (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)
                                , -254856861 + View.getDefaultSize(0, 0)).intern();
                        buffer.append(formatted);
                        step = sequenceIndex + 53;
                        rotatingState = step % 128;
                    }
                    buffer.append(separator);
                    index++;
                }
            } else {
                int step = rotatingState + 49;
                sequenceIndex = step % 128;
            }
            String result = display.append(content).toString();
            int step = sequenceIndex + 107;
            rotatingState = step % 128;
            if ((step % 2 == 0 ? 1 : fallback) == 0) {
                return result;
            }
            Objects.requireNonNull(null);
            throw null;
        }
        throw null;
    }
  public static String formatBytesDefault(byte[] data) {
    int next = sequenceIndex + 53;
    rotatingState = next % 128;
    long uptime = SystemClock.uptimeMillis();
    final String stamp = joinFormattedBytes(data, decodeWithKey(-18 + (ViewConfiguration.getJumpTapTimeout() >> 16)
        , (byte) (-127 - (ViewConfiguration.getMinimumFlingVelocity() >> 16))
        , (short) (-48 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1))
        , 1735306854 + (ViewConfiguration.getTouchSlop() >> 8)
        , -254856859 + (-(ViewConfiguration.getTapTimeout() >> 16))).intern(), "");
    next = sequenceIndex + 71;
    rotatingState = next % 128;
    return stamp;
  }
    public static String formatBytesPrefixed(byte[] data) {
        int next = rotatingState + 99;
        sequenceIndex = next % 128;
        float maxVolume = AudioTrack.getMaxVolume();
        final String stamp = joinFormattedBytes(data, decodeWithKey(-18 + (ViewConfiguration.getFadingEdgeLength() >> 16)
            , (byte) (-127 - (TextUtils.getOffsetAfter("", 0)))
            , (short) (-49 + (TextUtils.getOffsetBefore("", 0)))
            , 1735306853 + (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)
            , -254856859 + (-(ViewConfiguration.getPressedStateDuration() >> 16))).intern(), "");
        next = sequenceIndex + 75;
        rotatingState = next % 128;
        return stamp;
    }
  public static String formatDecimalBytes(byte[] data) {
    StringBuffer buffer = new StringBuffer();
    int index = 0;
    while ((index < data.length ? 1 : 0) != 0) {
      int next = sequenceIndex + 1;
      rotatingState = next % 128;
      if ((next % 2 == 0 ? 1 : 0) != 1) {
        float minVolume = AudioTrack.getMinVolume();
        buffer.append(String.format(xorString("",
            31583 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)).intern(), data[index]));
        index++;
        continue;
      }
      float minVolume = AudioTrack.getMinVolume();
      buffer.append(String.format(xorString("",
          9987 % (minVolume > 2.0F ? 1 : minVolume == 2.0F ? 0 : -1)).intern(), data[index]));
      index += 58;
    }
    final String stamp = buffer.toString();
    int next = sequenceIndex + 125;
    rotatingState = next % 128;
    return stamp;
  }

  public static String joinFormattedBytes(byte[] data, String prefix, String suffix) {
    int next = rotatingState + 3;
    sequenceIndex = next % 128;
    if ((data != null ? 0 : 1) != 1 && data.length != 0) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(prefix);
      for (int index = 0; (index < data.length - 1 ? 0 : 1) == 0; index++) {
        buffer.append(String.format(xorString("", 43889 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)).intern(), data[index], suffix));
      }
      final String bytes = buffer.append(String.format(xorString("", -16745633 - Color.rgb(0, 0, 0)).intern(), data[data.length - 1])).toString();
      next = sequenceIndex + 119;
      rotatingState = next % 128;
      return bytes;
    }
    return android.support.v4.media.b_2.a(prefix)
        .append(decodeWithKey(-14 + (ViewConfiguration.getWindowTouchSlop() >> 8)
            , (byte) (16 - (Color.green(0)))
            , (short) (-127 + (Color.alpha(0)))
            , 1735306848 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)
            , -254856815 + TextUtils.lastIndexOf("", '0', 0, 0)).intern()).toString();
  }
  public static byte[] reverseBytes(byte[] data) {
    int index = 0;
    int next = rotatingState + 107;
    sequenceIndex = next % 128;
    final int length = data.length;
    byte[] reversed = new byte[length];
    while ((index <= length / 2 && index < length ? 18 : 49) != 49) {
      int mirror = length - 1 - index;
      reversed[index] = data[mirror];
      reversed[mirror] = data[index];
      index++;
      next = rotatingState + 3;
      sequenceIndex = next % 128;
    }
    return reversed;
  }

  static public byte[] hexStringToBytes(String hex) {
    boolean value = hex.length() == 0;
    if (value) {
      int next = rotatingState + 43;
      sequenceIndex = next % 128;
      return new byte[0];
    }
    final String clean = hex.replaceAll(xorString("", 43457 - TextUtils.getTrimmedLength("")).intern(), "");
    boolean oddLength = clean.length() % 2 != 0;
    if (oddLength)
    {
      return new byte[0];
    }


    final char[] chars = clean.toUpperCase(Locale.ENGLISH).toCharArray();
    byte[] bytes = new byte[chars.length / 2];
    for (int i = 0; i < bytes.length; ++i)
    {
      bytes[i] += (hexDigitValue(chars[i * 2]) << 4);
      bytes[i] += hexDigitValue(chars[i * 2 + 1]);
    }
    return bytes;
  }

  public static byte hexDigitValue(char input) {
    int state = sequenceIndex;
    int next = state + 109;
    rotatingState = next % 128;
    int marker = next % 2 == 0 ? 49 : 58;
    int result = 0;
    if ((marker != 49 ? input <= '9' : (input <= '\u0004' ? 83 : 58) != 58) && input >= '0') {
      result = input - 48;
    } else if ((input <= 'F' ? 94 : 86) != 86) {
      state += 33;
      int rotation = state % 128;
      rotatingState = rotation;
      if ((state % 2 == 0 ? 0 : 1) != 0 ? (input >= 'A' ? 88 : 90) == 88 : (input < 'j' ? 0 : 1) != 0) {
        result = input - 65 + 10;
        rotation += 31;
        sequenceIndex = rotation % 128;
      }
    }

    return (byte) result;
  }
}
