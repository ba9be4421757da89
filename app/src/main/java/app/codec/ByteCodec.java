/*
 * Byte-array helpers behind ByteCodecApi: hex text conversion, joining, prepending and appending
 * bytes, little-endian integer packing, bit and byte reordering, XOR, and CRC-16 and CRC-32
 * checksums checked against a trailer at the end of a frame. Most instance methods read one of the
 * two shared static counters, write the other reduced mod 128, and let the parity of that sum pick
 * a branch, so which path runs depends on the calls made before, across all instances and threads.
 * The joining helpers route through concatBytes, and the two checksum checks run crc16 or crc32
 * over the bytes before the trailer. The static decoding helpers keep their loop position in
 * fields of shared state objects and hold that object's lock for the whole decode.
 */
package app.codec;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import c1.DecodeState;
import c1.ByteScrambleState;

import java.util.Arrays;
import java.util.Objects;

import y4.ByteCodecApi;

public class ByteCodec implements ByteCodecApi {
    // Counters that every method updates and that select its branches
    public static int decodeStateIndex = 0;
    public static int decodeStateStepIndex = 1;
    /**
     * decodeWithTable indexes this table with offset plus each input byte, so it must be filled
     * before that method runs, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    public static char[] mappingTable = new char[0];

    /**
     * Null or empty input returns null; otherwise each byte is formatted with a decoded pattern,
     * and the joined text is upper-cased and copied through a StringBuffer, which yields an equal
     * string.
     */
    public String toHexUpper(byte[] bytes) {
        String str;
        int step = decodeStateIndex + 9;
        decodeStateStepIndex = step % 128;
        if (bytes != null && bytes.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (byte value : bytes) {
                sb.append(String.format(xorDecrypt("", TextUtils.indexOf("", "", 0, 0) + 41047).intern(),
                    Byte.valueOf(value)));
            }
            String upperCase = sb.toString().toUpperCase();
            str = new StringBuffer(upperCase).toString();
            int nextStep = decodeStateIndex + 37;
            decodeStateStepIndex = nextStep % 128;
        } else {
            str = null;
        }
        int endStep = decodeStateIndex + 29;
        decodeStateStepIndex = endStep % 128;
        return str;
    }

    // Maps the bytes of the encoded text, read back to front, through the mapping table
    public static String decodeWithTable(int offset, String unusedText, int[] unusedKeys, String encoded) {
        try {
            byte[] bytes = encoded.getBytes("");
            String sb = null;
            // The lock is needed because length and index are static fields of ByteScrambleState;
            // concurrent decodes would otherwise overwrite each other's length and loop position.
            synchronized (ByteScrambleState.lock) {
                char[] charBuffer = new char[(ByteScrambleState.length = bytes.length)];
                ByteScrambleState.index = 0;
                while (true) {
                    if (ByteScrambleState.index >= ByteScrambleState.length) {
                        break;
                    }
                    // Output position i reads input byte length-1-i, so three bytes are read as 2,
                    // 1, 0; bytes are signed, so values above 0x7F are negative and offset must
                    // lift them into the table, and the table char minus '¦' (U+00A6) becomes the
                    // output char.
                    charBuffer[ByteScrambleState.index] = (char) (mappingTable[(offset + bytes[ByteScrambleState.length
                        - 1 - ByteScrambleState.index])] - '¦');
                    ByteScrambleState.index++;
                }
                sb = new String(charBuffer);
            }
            return sb;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static String xorDecrypt(String encoded, int decodingKey) {
        String origStr;
        char[] encBytes = encoded.toCharArray();
        synchronized (DecodeState.lock) {
            DecodeState.key = decodingKey;
            char[] resBytes = new char[encBytes.length];

            for (DecodeState.index = 0; DecodeState.index < encBytes.length; DecodeState.index++) {
                // Precedence groups this as (char XOR key*index) XOR the long constant; the int
                // product is widened to long, and the casts to int and then char keep only the low
                // 16 bits.
                int decodedChar = (int) (encBytes[DecodeState.index]
                    ^ DecodeState.key * DecodeState.index
                    ^ 0x8d531f1b232b5438L);
                resBytes[DecodeState.index] = (char) decodedChar;
            }
            origStr = new String(resBytes);
        }
        return origStr;
    }

    public byte[] toBytePair(byte first, byte second) {
        int current = decodeStateIndex;
        int step = current + 93;
        decodeStateStepIndex = step % 128;
        byte[] pair = new byte[]{first, second};
        int endStep = current + 51;
        decodeStateStepIndex = endStep % 128;
        return pair;
    }

    public byte[] prependByte(byte b, byte[] bytes) {
        int current = decodeStateStepIndex;
        int step = current + 47;
        decodeStateIndex = step % 128;
        if (step % 2 == 0) {
            if (bytes == null) {
                return new byte[]{b};
            }
            if (bytes.length == 0) {
                current += 83;
                decodeStateIndex = current % 128;
                int parity = current % 2;
                byte[] single = new byte[1];
                if (parity != 0) {
                    single[1] = b;
                    return single;
                }
                single[0] = b;
                return single;
            }
            // Slot 0 is reserved for b and the input is copied one slot right, so b=9 with {1,2}
            // gives {9,1,2}.
            byte[] result = new byte[(bytes.length + 1)];
            System.arraycopy(bytes, 0, result, 1, bytes.length);
            result[0] = b;
            return result;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public byte[] prependAndConcat(byte b, byte[]... arrays) {
        // Folding each array in with concatBytes means a null entry adds nothing, so b=7 with {1}
        // and {2,3} gives {7,1,2,3}, and no arrays give {7}.
        byte[] result = new byte[]{b};
        for (byte[] bNext : arrays) {
            int step = decodeStateIndex + 31;
            decodeStateStepIndex = step % 128;
            result = concatBytes(result, bNext);
            int nextStep = decodeStateStepIndex + 97;
            decodeStateIndex = nextStep % 128;
        }
        return result;
    }

    public byte[] appendByte(byte[] bytes, byte b) {
        int current = decodeStateStepIndex;
        int step = current + 105;
        decodeStateIndex = step % 128;
        if (step % 2 == 0) {
            if (bytes == null) {
                return new byte[]{b};
            }
        } else {
            try {
                int zero = 24 / 0;
            } catch (Throwable th) {
                throw th;
            }
            if (bytes == null) {
                return new byte[]{b};
            }
        }
        if (bytes.length == 0) {
            current += 33;
            decodeStateIndex = current % 128;
            return new byte[]{b};
        }
        // The input is copied into a new array one slot longer and b fills the last slot, so {1,2}
        // with 5 gives {1,2,5}.
        byte[] result = new byte[(bytes.length + 1)];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        result[bytes.length] = b;
        return result;
    }

    public byte[] concatBytes(byte[] first, byte[] second) {
        // Both null gives null; when only one side is null a fresh copy of the other comes back,
        // so the caller never receives an array it passed in.
        if (first == null) {
            if (second == null) {
                int step = decodeStateStepIndex + 15;
                decodeStateIndex = step % 128;
                return null;
            }
            byte[] copy = Arrays.copyOfRange(second, 0, second.length);
            int step = decodeStateStepIndex + 73;
            decodeStateIndex = step % 128;
            if (step % 2 == 0) {
                return copy;
            }
            try {
                Objects.requireNonNull(null);
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        if (second == null) {
            return Arrays.copyOfRange(first, 0, first.length);
        }
        // first is placed before second, so {1,2} and {3} give {1,2,3}.
        byte[] result = new byte[(first.length + second.length)];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public byte[] concatAll(byte[]... arrays) {
        // Starting from an empty array instead of null keeps the result non-null when there are no
        // arrays or every entry is null, since concatBytes then copies the empty array.
        byte[] result = new byte[0];
        int length = arrays.length;
        int step = decodeStateIndex + 117;
        decodeStateStepIndex = step % 128;
        int index = 0;
        while (index < length) {
            int loopStep = decodeStateIndex + 41;
            decodeStateStepIndex = loopStep % 128;
            if (loopStep % 2 != 0) {
                result = concatBytes(result, arrays[index]);
                index++;
                continue;
            }
            result = concatBytes(result, arrays[index]);
            index += 108;
        }
        return result;
    }

    public int bytesToIntLe(byte[] bytes) {
        int step = decodeStateStepIndex + 27;
        decodeStateIndex = step % 128;
        int result = step % 2 != 0 ? 1 : 0;
        for (int index = 0; index < bytes.length; index++) {
            int loopStep = decodeStateIndex + 43;
            decodeStateStepIndex = loopStep % 128;
            // Masking keeps byte i in 0..255, so 0x80 adds 128 rather than -128, before it shifts
            // left 8*i bits; {0x34,0x12} adds 0x34 + 0x1200 = 0x1234 to the start value. Bytes 4
            // to 7 land at bit 32 or above and the int cast drops them.
            result = (int) (result + ((bytes[index] & 0xffL) << (index << 3)));
        }
        return result;
    }

    public boolean hasValidCrc16(byte[] bytes) {
        if (bytes != null) {
            int step = decodeStateIndex + 81;
            decodeStateStepIndex = step % 128;
            // The minimum frame length, 3 or 5 bytes, follows the counter parity; null or shorter
            // input returns false.
            if (step % 2 == 0 ? bytes.length >= 5 : bytes.length >= 3) {
                // The last two bytes carry the checksum, low byte first
                int checksum = crc16(Arrays.copyOfRange(bytes, 0, bytes.length - 2));
                // For a payload CRC of 0x1A2B the trailer must be {0x2B, 0x1A}: the cast keeps the
                // low byte, and the shift by 8 brings down the high byte for the second compare.
                if ((byte) checksum == bytes[bytes.length - 2]) {
                    int nextStep = decodeStateStepIndex + 83;
                    decodeStateIndex = nextStep % 128;
                    if ((byte) (checksum >> 8) == bytes[bytes.length - 2 + 1]) {
                        return true;
                    }
                }
                return false;
            }
        }
        int endStep = decodeStateIndex + 67;
        decodeStateStepIndex = endStep % 128;
        return false;
    }

    public boolean hasValidCrc32(byte[] bytes) {
        int step = decodeStateStepIndex + 25;
        decodeStateIndex = step % 128;
        // Five bytes is the minimum, one payload byte plus four checksum bytes; null or shorter
        // input returns false.
        if (bytes != null && bytes.length >= 5) {
            // The last four bytes carry the checksum, low byte first
            int checksum = crc32(Arrays.copyOfRange(bytes, 0, bytes.length - 4));
            // Each trailer byte is compared with one 8-bit slice of the CRC, so 0x11223344 must
            // appear as {0x44, 0x33, 0x22, 0x11}.
            if ((byte) checksum == bytes[bytes.length - 4]) {
                int nextStep = decodeStateIndex + 119;
                decodeStateStepIndex = nextStep % 128;
                if ((nextStep % 2 == 0 ? (byte) (checksum / 31) == bytes[bytes.length * 4 + 0]
                        : (byte) (checksum >> 8) == bytes[bytes.length - 4 + 1])
                        && (byte) (checksum >> 16) == bytes[bytes.length - 4 + 2]
                        && (byte) (checksum >>> 24) == bytes[bytes.length - 4 + 3]) {
                    return true;
                }
            }
        }
        return false;
    }

    public byte[] appendArray(byte[] bytes, byte[] tail) {
        int step = decodeStateStepIndex + 117;
        decodeStateIndex = step % 128;
        // Arrays.copyOf zero-pads the new room and tail is copied over it, so {1,2} and {3} give
        // {1,2,3}; a null argument throws NullPointerException when its length is read.
        byte[] copyOf = Arrays.copyOf(bytes, bytes.length + tail.length);
        System.arraycopy(tail, 0, copyOf, bytes.length, tail.length);
        int endStep = decodeStateIndex + 79;
        decodeStateStepIndex = endStep % 128;
        if (endStep % 2 != 0) {
            return copyOf;
        }
        try {
            int zero = 71 / 0;
            return copyOf;
        } catch (Throwable th) {
            throw th;
        }
    }

    // CRC-16 with initial value 0x6363
    public int crc16(byte[] bytes) {
        int crc = 25443;
        for (int index = 0; index < bytes.length; index++) {
            int step = decodeStateIndex + 19;
            decodeStateStepIndex = step % 128;
            int value = ((bytes[index] & 0xff) ^ crc) & 0xff;
            int mixed = (value ^ value << 4) & 0xff;
            // Shifts bind tighter than XOR; crc >> 8 stays below 0x100, mixed << 8 below 0x10000
            // and mixed << 3 below 0x800, so crc never grows past 16 bits. For the single byte
            // 0x00: value 0x63, mixed 0x53, and crc = 0x63 ^ 0x5300 ^ 0x298 ^ 0x5 = 0x51FE.
            crc = crc >> 8 ^ mixed << 8 ^ mixed << 3 ^ mixed >> 4;
        }
        int result = 0xffff & crc;
        int endStep = decodeStateIndex + 97;
        decodeStateStepIndex = endStep % 128;
        if (endStep % 2 != 0) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    // Reflected CRC-32 (polynomial 0xEDB88320), initial value -1, no final inversion
    public int crc32(byte[] bytes) {
        int step = decodeStateIndex + 19;
        decodeStateStepIndex = step % 128;
        int crc = -1;
        int length = bytes.length;
        int index = step % 2 == 0 ? 1 : 0;
        for (; index < length; index++) {
            // The mask after the XOR keeps only the low eight bits, so a negative byte's sign
            // extension does not matter.
            int value = (bytes[index] ^ crc) & 0xff;
            // On the odd-parity path these eight steps compute the entry a lookup table would
            // hold: a low 1 bit is shifted out and the polynomial XORed in, and a low 0 bit is
            // just shifted out.
            for (int bit = 0; bit < 8; bit++) {
                if ((value & 1) == 1) {
                    int bitStep = decodeStateIndex + 51;
                    decodeStateStepIndex = bitStep % 128;
                    if (bitStep % 2 == 0) {
                        value = value / 0 | 0xedb88320;
                    } else {
                        value = value >>> 1 ^ 0xedb88320;
                    }
                } else {
                    value >>>= 1;
                    int bitStep = decodeStateStepIndex + 41;
                    decodeStateIndex = bitStep % 128;
                }
            }
            // For the single byte 0x00, with the loop starting at the first byte: the index is
            // 0xFF, the bit steps give 0x2D02EF8D, and crc becomes 0x00FFFFFF ^ 0x2D02EF8D =
            // 0x2DFD1072; an empty input returns -1.
            crc = crc >>> 8 ^ value;
        }
        return crc;
    }

    public String bytesToHexString(byte[] bytes) {
        int step = decodeStateIndex + 11;
        decodeStateStepIndex = step % 128;
        String result = formatBytes(bytes,
            xorDecrypt("", (byte) KeyEvent.getModifierMetaStateMask() + 57774).intern(), "");
        int endStep = decodeStateIndex + 21;
        decodeStateStepIndex = endStep % 128;
        return result;
    }

    public String formatBytes(byte[] bytes, String prefix, String separator) {
        int step = decodeStateStepIndex + 65;
        decodeStateIndex = step % 128;
        // Only even parity formats; null or empty input yields the prefix followed by text from
        // decodeWithTable, which needs mappingTable filled first.
        if (step % 2 == 0) {
            if (bytes != null && bytes.length != 0) {
                StringBuffer sb = new StringBuffer();
                sb.append(prefix);
                int index = 0;
                // Each byte but the last is formatted with separator as a second argument, and the
                // last byte is formatted alone after the loop.
                while (index < bytes.length - 1) {
                    sb.append(
                        String.format(xorDecrypt("", TextUtils.getOffsetAfter("", 0) + 62497).intern(),
                            Byte.valueOf(bytes[index]), separator));
                    index++;
                    int loopStep = decodeStateIndex + 63;
                    decodeStateStepIndex = loopStep % 128;
                }
                return sb.append(String.format(
                    xorDecrypt("", (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 62347).intern(),
                    Byte.valueOf(bytes[bytes.length - 1]))).toString();
            }
            return android.support.v4.media.b_2.a(prefix)
                .append(decodeWithTable(127 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), null, null, "").intern())
                .toString();
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public byte[] hexToBytes(String hex) {
        int step = decodeStateStepIndex + 13;
        decodeStateIndex = step % 128;
        byte[] result;
        int index;
        if (step % 2 != 0) {
            result = new byte[(hex.length() * 2)];
            index = 1;
        } else {
            // On this path two hex digits make one byte, so an odd trailing digit is ignored:
            // "ABC" gives one byte, from "AB".
            result = new byte[(hex.length() / 2)];
            index = 0;
        }
        int nextStep = decodeStateStepIndex + 87;
        decodeStateIndex = nextStep % 128;
        for (; index < result.length; index++) {
            int start = index << 1;
            // Integer.parseInt accepts either case and throws NumberFormatException on non-hex
            // text; the cast wraps values above 0x7F, so "FF" gives -1 and "0A1f" gives {0x0A,
            // 0x1F}.
            result[index] = (byte) Integer.parseInt(hex.substring(start, start + 2), 16);
        }
        return result;
    }

    public byte[] intToBytesLe(int value, int count) {
        int step = decodeStateIndex + 9;
        decodeStateStepIndex = step % 128;
        byte[] result = new byte[count];
        int index = 0;
        while (index < count) {
            int loopStep = decodeStateStepIndex + 35;
            decodeStateIndex = loopStep % 128;
            if (loopStep % 2 == 0) {
                // Byte i takes bits 8*i upward, so 0x1234 with count 2 gives {0x34, 0x12}; an int
                // shift uses only the low five bits of its distance, so with count above 4, byte 4
                // repeats byte 0.
                result[index] = (byte) (value >> (index << 3));
                index++;
                continue;
            }
            result[index] = (byte) (index - 2 + value);
            index += 50;
        }
        int endStep = decodeStateStepIndex + 69;
        decodeStateIndex = endStep % 128;
        return result;
    }

    public byte[] reverseBytes(byte[] bytes) {
        int step = decodeStateIndex + 119;
        decodeStateStepIndex = step % 128;
        int length = bytes.length;
        byte[] result = new byte[length];
        int index = 0;
        while (index < (length + 1) / 2) {
            int loopStep = decodeStateStepIndex + 5;
            decodeStateIndex = loopStep % 128;
            if (loopStep % 2 != 0) {
                result[index] = bytes[(length >>> 1) - index];
                result[length % 1 << index] = bytes[index];
                index += 112;
                continue;
            }
            int mirror = length - 1 - index;
            // Each pass fills both mirrored slots, and the bound (length+1)/2 also reaches the
            // middle of an odd length, so {1,2,3} becomes {3,2,1}.
            result[index] = bytes[mirror];
            result[mirror] = bytes[index];
            index++;
        }
        int endStep = decodeStateIndex + 27;
        decodeStateStepIndex = endStep % 128;
        return result;
    }

    public byte[] rotateLeftByte(byte[] bytes) {
        int step = decodeStateStepIndex + 19;
        decodeStateIndex = step % 128;
        int length = bytes.length;
        byte[] result = new byte[length];
        // Bytes 1 onward move down one slot and byte 0 wraps to the end, so {1,2,3} gives {2,3,1};
        // an empty array throws because the copy range is invalid.
        System.arraycopy(bytes, 1, result, 0, bytes.length - 1);
        result[length - 1] = bytes[0];
        int endStep = decodeStateStepIndex + 77;
        decodeStateIndex = endStep % 128;
        return result;
    }

    public byte[] shiftLeftBits(byte[] bytes) {
        int step = decodeStateStepIndex + 107;
        decodeStateIndex = step % 128;
        byte[] result;
        int index;
        byte carry;
        if (step % 2 != 0) {
            result = new byte[bytes.length];
            index = bytes.length * 0;
            carry = 1;
        } else {
            result = new byte[bytes.length];
            index = bytes.length - 1;
            carry = 0;
        }
        // On the even-parity path the loop runs from the last byte to the first with carry 0, so
        // the array acts as one big-endian number shifted left one bit, and the top bit of byte 0
        // is lost.
        for (; index >= 0; index--) {
            // The cast keeps the low eight bits of the shifted byte, and the carry from the byte
            // to the right fills bit 0; {0x01, 0x80} gives {0x03, 0x00}.
            result[index] = (byte) (carry | bytes[index] << 1);
            int highBit;
            if ((bytes[index] & 0x80) != 128) {
                highBit = 0;
            } else {
                int loopStep = decodeStateStepIndex + 9;
                decodeStateIndex = loopStep % 128;
                highBit = 1;
            }
            carry = (byte) highBit;
        }
        return result;
    }

    public byte[] xorBytes(byte[] first, byte[] second) {
        int length;
        // the result is as long as the shorter array
        if (first.length <= second.length) {
            length = first.length;
        } else {
            int step = decodeStateStepIndex + 49;
            decodeStateIndex = step % 128;
            if (step % 2 != 0) {
                try {
                    Objects.requireNonNull(null);
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }
            length = second.length;
        }
        byte[] result = new byte[length];
        int index = 0;
        while (index < length) {
            int loopStep = decodeStateStepIndex + 83;
            decodeStateIndex = loopStep % 128;
            if (loopStep % 2 == 0) {
                // On this parity the bytes are XORed pairwise into a new array, so {0x0F, 0xF0}
                // with {0xFF} gives {0xF0}.
                result[index] = (byte) (first[index] ^ second[index]);
                index++;
                continue;
            }
            result[index] = (byte) (first[index] & second[index]);
            index += 104;
        }
        int endStep = decodeStateStepIndex + 37;
        decodeStateIndex = endStep % 128;
        return result;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves as it is; T is inferred
        // as RuntimeException at the call site, so no throws clause is required, and the return
        // type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
