/*
 * Holds a file's settings: five boolean flags and nine byte arrays, on top of the base settings
 * passed to the superclass. It also renders all of these as one labelled string. Every getter and
 * setter also advances two static counters, flowState and stateIndex, which all instances share.
 * Several accessors finish only when a counter has a given parity on entry and otherwise throw, so
 * whether a call succeeds depends on the accessor calls made before it anywhere in the process.
 * toString reads the inherited file type, communication mode and access bytes plus every own
 * field. It labels them with text from decodeXor and writes each byte array as uppercase hex
 * through a codec.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import app.codec.ByteCodec;
import y4.ByteCodecApi;
import decoder.ShiftDecodeState;
import decoder.XorDecodeState;

/**
 * The superclass supplies the fileType, communicationMode and four access fields that toString
 * reads alongside this class's own fields.
 */
public class NTAG424DNAFileSettings extends MFPDESFireFile.DataFileSettings {
    // Counters driving the opaque branch checks in the accessors.
    private static int flowState;
    /**
     * With flowState starting at 0 and stateIndex at 1, the first accessor call sees an even
     * flowState and an odd stateIndex, and the parity checks below depend on exactly these values.
     */
    private static int stateIndex = 1;
    /**
     * decodeXor XORs this key into every decoded char, after the per-position term.
     */
    private static long xorKey = -73269671327271080L;
    /**
     * decodeShift subtracts this from every char after adding the caller's offset, so the net
     * shift is offset minus 142.
     */
    private static int charOffset = 142;
    private boolean isSDMEnabled;
    private boolean isUIDMirroringEnabled;
    private boolean isSDMReadCounterEnabled;
    private boolean isSDMReadCounterLimitEnabled;
    private boolean isSDMEncryptFileDataEnabled;
    /**
     * Each byte array is stored as passed, without a copy, and is written out as hex by toString.
     */
    private byte[] sdmAccessRights;
    private byte[] uidOffset;
    private byte[] sdmReadCounterOffset;
    private byte[] piccDataOffset;
    private byte[] sdmMacInputOffset;
    private byte[] sdmEncryptionOffset;
    private byte[] sdmEncryptionLength;
    private byte[] sdmMacOffset;
    private byte[] sdmReadCounterLimit;

    // Decodes a string by XOR with a position-dependent key.
    private static String decodeXor(String encoded, int key) {

        char[] source = null;

        // A null input leaves source null, so reading source.length below throws
        // NullPointerException.
        if (encoded != null) {
            source = encoded.toCharArray();
        }

        // The loop index and key live in static fields of XorDecodeState, so the shared lock keeps
        // concurrent calls from overwriting each other's position.
        synchronized (XorDecodeState.lock) {
            XorDecodeState.key = key;
            char[] decoded = new char[source.length];
            XorDecodeState.index = 0;
            while (XorDecodeState.index < source.length) {
                // Multiplication binds before XOR, so this is (char ^ key*index) ^ xorKey. The
                // result is widened to long by xorKey and then cast back to char, which keeps only
                // the low 16 bits.
                decoded[XorDecodeState.index] = (char) (source[XorDecodeState.index] ^ XorDecodeState.key * XorDecodeState.index ^ xorKey);

                XorDecodeState.index++;

            }
            return new String(decoded);
        }
    }

    // Decodes a string by shifting each char, rotating the result and optionally reversing it.
    private static String decodeShift(int offset, int rotation, int length, String encoded, boolean reverse) {
        char[] source = null;

        if (encoded != null) {
            source = encoded.toCharArray();
        }

        // As in decodeXor, the working index is a static field, so the shared lock serialises
        // callers. The encoded string must hold at least length chars, or reading source throws.
        synchronized (ShiftDecodeState.lock) {
            char[] decoded = new char[length];

            ShiftDecodeState.index = 0;
            while (ShiftDecodeState.index < length) {
                ShiftDecodeState.current = source[ShiftDecodeState.index];
                decoded[ShiftDecodeState.index] = (char) (ShiftDecodeState.current + offset);
                // The two steps give each output char the source char plus offset minus
                // charOffset, truncated to 16 bits by the char arithmetic.
                decoded[ShiftDecodeState.index] -= charOffset;

                ShiftDecodeState.index++;
            }

            // This rotates left by rotation places, and rotation must not exceed length or
            // arraycopy throws. For example, abcde with rotation 2: the first copy puts ab at
            // positions 3 and 4, the second puts cde at 0 to 2, giving cdeab.
            if (rotation > 0) {
                ShiftDecodeState.shift = rotation;

                char[] copy = new char[length];

                System.arraycopy(decoded, 0, copy, 0, length);

                System.arraycopy(copy, 0, decoded, length - ShiftDecodeState.shift, ShiftDecodeState.shift);

                System.arraycopy(copy, ShiftDecodeState.shift, decoded, 0, length - ShiftDecodeState.shift);
            }

            // Reversal runs after rotation, so cdeab from the example becomes baedc.
            if (reverse) {
                char[] copy = new char[length];
                ShiftDecodeState.index = 0;
                while (ShiftDecodeState.index < length) {
                    copy[ShiftDecodeState.index] = decoded[length - ShiftDecodeState.index - 1];

                    ShiftDecodeState.index = ShiftDecodeState.index + 1;
                }

                decoded = copy;
            }

            return new String(decoded);
        }
    }

    /**
     * Only forwards the communication mode and the four access bytes to the superclass. Every flag
     * starts false and every byte array starts null until a setter runs.
     */
    public NTAG424DNAFileSettings(MFPCard.CommunicationMode mode,
                                  byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess) {
        super(mode, readAccess, writeAccess, readWriteAccess, changeAccess);
    }


    /**
     * Returns only when stateIndex is odd on entry. flowState gets s+53, and i = s+134 has the
     * parity of s. For example, stateIndex 1 gives flowState 54 and i 135, which is odd, so it
     * returns and leaves stateIndex 7. An even entry value throws NullPointerException.
     */
    public final byte[] getPiccDataOffset() {
        flowState = (stateIndex + 53) % 128;
        int parity = flowState % 2;
        byte[] piccDataOffset = this.piccDataOffset;
        int i = flowState + 81;
        stateIndex = i % 128;
        if (!(i % 2 == 0)) {

            return piccDataOffset;
        }
        throw null;
    }

    /**
     * Sets stateIndex to flowState+31 and returns only if that is odd, which means flowState is
     * even on entry. For example, 0 gives 31.
     */
    public final byte[] getSdmAccessRights() {
        stateIndex = (flowState + 31) % 128;
        int parity = stateIndex % 2;
        byte[] sdmAccessRights = this.sdmAccessRights;
        if (parity != 0) {

            return sdmAccessRights;
        }
        throw null;
    }

    /**
     * Both checks test the parity of stateIndex+51 and stateIndex+3, so it returns only for an odd
     * stateIndex on entry and leaves flowState at stateIndex+3.
     */
    public final byte[] getSdmEncryptionLength() {
        flowState = (stateIndex + 51) % 128;

        if (!(flowState % 2 != 0)) {
            byte[] sdmEncryptionLength = this.sdmEncryptionLength;

            flowState = (stateIndex + 3) % 128;

            if (!(flowState % 2 != 0)) {
                return sdmEncryptionLength;
            }
            throw null;
        }
        throw null;
    }

    /**
     * Returns unconditionally and leaves flowState at stateIndex+47 mod 128.
     */
    public final byte[] getSdmEncryptionOffset() {
        flowState = (stateIndex + 45) % 128;
        int parity = flowState % 2;
        byte[] sdmEncryptionOffset = this.sdmEncryptionOffset;
        flowState = (stateIndex + 47) % 128;
        int parity1 = flowState % 2;
        return sdmEncryptionOffset;
    }

    /**
     * Returns only when stateIndex+45 is even, which means stateIndex is odd. It then leaves
     * flowState at stateIndex+63.
     */
    public final byte[] getSdmMacInputOffset() {
        flowState = (stateIndex + 45) % 128;

        if (flowState % 2 == 0) {

            byte[] sdmMacInputOffset = this.sdmMacInputOffset;

            flowState = (stateIndex + 63) % 128;
            int parity = flowState % 2;
            return sdmMacInputOffset;
        }
        throw null;
    }

    /**
     * When stateIndex+27 is odd, that is when stateIndex is even, the integer division by zero
     * throws ArithmeticException. Otherwise it returns the field.
     */
    public final byte[] getSdmMacOffset() {
        flowState = (stateIndex + 75) % 128;
        int parity = flowState % 2;
        byte[] sdmMacOffset = this.sdmMacOffset;
        flowState = (stateIndex + 27) % 128;
        if (flowState % 2 != 0) {
            int guard = 57 / 0;
        }
        return sdmMacOffset;
    }

    /**
     * stateIndex becomes flowState+57, and the field is returned only if that is odd, meaning
     * flowState is odd on entry. For example, 0 gives 57, which passes.
     */
    public final byte[] getSdmReadCounterLimit() {
        stateIndex = (flowState + 57) % 128;
        byte[] sdmReadCounterLimit = this.sdmReadCounterLimit;
        if (stateIndex % 2 == 0) {
            int guard = 70 / 0;
        }
        return sdmReadCounterLimit;
    }

    /**
     * Returns unconditionally and leaves stateIndex at flowState+111 mod 128.
     */
    public final byte[] getSdmReadCounterOffset() {
        stateIndex = (flowState + 77) % 128;
        int parity = stateIndex % 2;
        byte[] sdmReadCounterOffset = this.sdmReadCounterOffset;
        stateIndex = (flowState + 111) % 128;
        int parity1 = stateIndex % 2;
        return sdmReadCounterOffset;
    }

    /**
     * Throws ArithmeticException when stateIndex+17 is odd, so it returns only for an odd
     * stateIndex on entry.
     */
    public final byte[] getUidOffset() {
        flowState = (stateIndex + 121) % 128;
        int parity = flowState % 2;
        byte[] uidOffset = this.uidOffset;
        flowState = (stateIndex + 17) % 128;
        if (flowState % 2 != 0) {
            int guard = 86 / 0;
        }
        return uidOffset;
    }

    /**
     * Returns only when flowState is even on entry, since flowState+31 must then be odd.
     */
    public final boolean isSDMEnabled() {
        stateIndex = (flowState + 31) % 128;
        boolean isSDMEnabled = this.isSDMEnabled;
        if (stateIndex % 2 == 0) {
            int guard = 81 / 0;
        }
        return isSDMEnabled;
    }

    /**
     * Returns unconditionally. It sets stateIndex to flowState+39 and then flowState to that value
     * plus 93.
     */
    public final boolean isSDMEncryptFileDataEnabled() {
        stateIndex = (flowState + 39) % 128;
        int parity = stateIndex % 2;
        boolean isSDMEncryptFileDataEnabled = this.isSDMEncryptFileDataEnabled;
        flowState = (stateIndex + 93) % 128;
        int parity1 = flowState % 2;
        return isSDMEncryptFileDataEnabled;
    }

    /**
     * Returns only when stateIndex is odd on entry, and throws NullPointerException otherwise.
     */
    public final boolean isSDMReadCounterEnabled() {
        flowState = (stateIndex + 45) % 128;
        if (flowState % 2 == 0) {
            return this.isSDMReadCounterEnabled;
        }
        throw null;
    }

    /**
     * Throws ArithmeticException when stateIndex+19 is odd, so it returns only for an odd
     * stateIndex.
     */
    public final boolean isSDMReadCounterLimitEnabled() {
        flowState = (stateIndex + 19) % 128;
        boolean isSDMReadCounterLimitEnabled = this.isSDMReadCounterLimitEnabled;
        if (flowState % 2 != 0) {
            int guard = 3 / 0;
        }
        return isSDMReadCounterLimitEnabled;
    }

    /**
     * The returning check uses flowState+45, so it returns only when flowState is even on entry.
     */
    public final boolean isUIDMirroringEnabled() {
        stateIndex = (flowState + 13) % 128;
        int parity = stateIndex % 2;
        boolean isUIDMirroringEnabled = this.isUIDMirroringEnabled;
        stateIndex = (flowState + 45) % 128;
        if (!(stateIndex % 2 == 0)) return isUIDMirroringEnabled;
        throw null;
    }


    /**
     * Always stores the value and leaves stateIndex at stateIndex+65+119 mod 128. For example, 1
     * goes to 57.
     */
    public final void setPiccDataOffset(byte[] piccDataOffset) {
        flowState = (stateIndex + 65) % 128;
        int parity = flowState % 2;
        this.piccDataOffset = piccDataOffset;
        int i = flowState + 119;
        stateIndex = i % 128;
        int parity1 = i % 2;
    }

    /**
     * The flag is stored before the parity check, so it keeps the new value even when the call
     * throws. The call completes only for an even flowState on entry.
     */
    public final void setSDMEnabled(boolean isSDMEnabled) {
        stateIndex = (flowState + 125) % 128;
        int parity = stateIndex % 2;
        this.isSDMEnabled = isSDMEnabled;
        stateIndex = (flowState + 63) % 128;
        if (!(stateIndex % 2 == 0)) return;
        throw null;
    }

    /**
     * Stores first, then throws NullPointerException when stateIndex+17 is odd. It completes only
     * for an odd stateIndex.
     */
    public final void setSDMEncryptFileDataEnabled(boolean isSDMEncryptFileDataEnabled) {
        flowState = (stateIndex + 33) % 128;
        int parity = flowState % 2;
        this.isSDMEncryptFileDataEnabled = isSDMEncryptFileDataEnabled;
        flowState = (stateIndex + 17) % 128;
        if (flowState % 2 != 0) {
            throw null;
        }
    }

    /**
     * Stores first, then completes only when stateIndex is odd on entry, since an odd
     * stateIndex+25 divides by zero.
     */
    public final void setSDMReadCounterEnabled(boolean isSDMReadCounterEnabled) {
        flowState = (stateIndex + 83) % 128;
        int parity = flowState % 2;
        this.isSDMReadCounterEnabled = isSDMReadCounterEnabled;
        flowState = (stateIndex + 25) % 128;
        if (!(flowState % 2 == 0)) {
            int guard = 71 / 0;
        }
    }

    /**
     * Always stores the value. It advances stateIndex to flowState+49 and flowState to that value
     * plus 67.
     */
    public final void setSDMReadCounterLimitEnabled(boolean isSDMReadCounterLimitEnabled) {
        stateIndex = (flowState + 49) % 128;
        int parity = stateIndex % 2;
        this.isSDMReadCounterLimitEnabled = isSDMReadCounterLimitEnabled;
        int i = stateIndex + 67;
        flowState = i % 128;
        int parity1 = i % 2;
    }


    /**
     * Stores first, then completes only when flowState is even on entry, since an even
     * flowState+67 throws.
     */
    public final void setSdmAccessRights(byte[] sdmAccessRights) {
        stateIndex = (flowState + 121) % 128;
        int parity = stateIndex % 2;
        this.sdmAccessRights = sdmAccessRights;
        stateIndex = (flowState + 67) % 128;
        if (stateIndex % 2 == 0) {
            throw null;
        }
    }

    /**
     * Stores first, and divides by zero when flowState+47 is even, so it completes only for an
     * even flowState.
     */
    public final void setSdmEncryptionLength(byte[] sdmEncryptionLength) {
        stateIndex = (flowState + 47) % 128;
        int parity = stateIndex % 2;
        this.sdmEncryptionLength = sdmEncryptionLength;
        if (parity == 0) {
            int guard = 15 / 0;
        }
    }

    /**
     * Always stores the value and leaves flowState at stateIndex+99 mod 128.
     */
    public final void setSdmEncryptionOffset(byte[] sdmEncryptionOffset) {

        flowState = (stateIndex + 105) % 128;
        int parity = flowState % 2;
        this.sdmEncryptionOffset = sdmEncryptionOffset;

        flowState = (stateIndex + 99) % 128;
        int parity1 = flowState % 2;
    }

    /**
     * Always stores the value and leaves stateIndex at stateIndex+95+85 mod 128.
     */
    public final void setSdmMacInputOffset(byte[] sdmMacInputOffset) {
        flowState = (stateIndex + 95) % 128;
        int parity = flowState % 2;
        this.sdmMacInputOffset = sdmMacInputOffset;
        int i = flowState + 85;
        stateIndex = i % 128;
        int parity1 = i % 2;
    }

    /**
     * Stores first, then returns normally only when stateIndex+117 is even, which means stateIndex
     * is odd.
     */
    public final void setSdmMacOffset(byte[] sdmMacOffset) {
        flowState = (stateIndex + 117) % 128;
        int parity = flowState % 2;

        this.sdmMacOffset = sdmMacOffset;
        if (parity == 0) {
            return;
        }
        throw null;
    }

    /**
     * Both checks test the parity of stateIndex, since +119 and +57 are both odd offsets. The call
     * therefore completes for an odd stateIndex and throws on the first check for an even one.
     */
    public final void setSdmReadCounterLimit(byte[] sdmReadCounterLimit) {
        flowState = (stateIndex + 119) % 128;
        int parity;
        parity = flowState % 2;
        this.sdmReadCounterLimit = sdmReadCounterLimit;
        if (parity == 1) {
            int guard = 25 / 0;
        }
        flowState = (stateIndex + 57) % 128;
        if (flowState % 2 != 0) {
            int guard = 70 / 0;
        }
    }

    /**
     * Always stores the value and leaves stateIndex at flowState+53 mod 128.
     */
    public final void setSdmReadCounterOffset(byte[] sdmReadCounterOffset) {
        stateIndex = (flowState + 55) % 128;
        int parity = stateIndex % 2;
        this.sdmReadCounterOffset = sdmReadCounterOffset;
        stateIndex = (flowState + 53) % 128;
        int parity1 = stateIndex % 2;
    }

    /**
     * Stores first, then returns only when flowState+75 is odd, meaning flowState is even on
     * entry. In that case it also moves stateIndex to flowState+59.
     */
    public final void setUIDMirroringEnabled(boolean isUIDMirroringEnabled) {
        stateIndex = (flowState + 75) % 128;
        int parity = stateIndex % 2;
        this.isUIDMirroringEnabled = isUIDMirroringEnabled;
        if (parity != 0) {
            stateIndex = (flowState + 59) % 128;
            int parity1 = stateIndex % 2;
            return;
        }
        throw null;
    }

    /**
     * Always stores the value and leaves stateIndex at stateIndex+33+99 mod 128.
     */
    public final void setUidOffset(byte[] uidOffset) {
        flowState = (stateIndex + 33) % 128;
        int parity = flowState % 2;
        this.uidOffset = uidOffset;
        int i = flowState + 99;
        stateIndex = i % 128;
        int parity1 = i % 2;
    }

    /**
     * Appends the inherited fields, the five flags and the nine byte arrays in a fixed order, each
     * after a label, and closes the result with a brace.
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // Each label key adds a platform value shifted right by 16 or more bits. For example, any
        // fading edge length below 65536 shifts to 0, leaving the key at 59627.
        String label = decodeXor("", 59627 + (ViewConfiguration.getFadingEdgeLength() >> 16));
        builder.append(label.intern()).append(super.fileType.getFileType());
        String label1 = "";
        builder.append(label1.intern()).append(super.communicationMode);
        String label2 = decodeXor("", 39318 + TextUtils.indexOf("", '0', 0));
        builder.append(label2.intern()).append(super.readAccess);
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        String label3 = "";
        builder.append(label3.intern()).append(super.writeAccess);
        builder.append("".intern()).append(super.readWriteAccess);
        int packedPositionType = 231 - ExpandableListView.getPackedPositionType(0L);
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        builder.append("".intern()).append(super.changeAccess);
        final String label4 = decodeXor("", 15377 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
        builder.append(label4.intern()).append(this.isSDMEnabled);
        String label5 = decodeXor("", 34211 + (ViewConfiguration.getLongPressTimeout() >> 16));
        builder.append(label5.intern()).append(this.isUIDMirroringEnabled);
        long currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis();
        String label6 = "";
        builder.append(label6.intern()).append(this.isSDMReadCounterEnabled);
        String label7 = decodeXor("", 13094 + TextUtils.indexOf((CharSequence) "", '0', 0));
        builder.append(label7.intern()).append(this.isSDMReadCounterLimitEnabled);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, 0) + 234;
        int rotation = 30 - Color.blue(0);
        float maxVolume = AudioTrack.getMaxVolume();
        String label8 = "";
        builder.append(label8.intern()).append(this.isSDMEncryptFileDataEnabled);
        // appendInterned appends the label to the builder and returns a codec. That codec is cast
        // to ByteCodec so that toHexUpper can render the next array.
        ByteCodecApi codec = InternedStringAppender.appendInterned("", builder);
        byte[] sdmAccessRights = this.sdmAccessRights;
        builder.append(((ByteCodec) codec).toHexUpper(sdmAccessRights));
        codec = InternedStringAppender.appendInterned(decodeXor("", (KeyEvent.getMaxKeyCode() >> 16) + 55529), builder);
        byte[] uidOffset = this.uidOffset;
        builder.append(((ByteCodec) codec).toHexUpper(uidOffset));
        codec = InternedStringAppender.appendInterned("", builder);
        byte[] sdmReadCounterOffset = this.sdmReadCounterOffset;
        builder.append(((ByteCodec) codec).toHexUpper(sdmReadCounterOffset));
        float length = PointF.length(0.0f, 0.0f);
        // PointF.length(0,0) is 0, so the sign term is 0 and the key stays 36637.
        codec = InternedStringAppender.appendInterned(decodeXor("", 36637 + (length > 0.0f ? 1 : (length == 0.0f ? 0 : -1))), builder);
        byte[] piccDataOffset = this.piccDataOffset;
        builder.append(((ByteCodec) codec).toHexUpper(piccDataOffset));
        float minVolume = AudioTrack.getMinVolume();
        codec = InternedStringAppender.appendInterned(decodeXor("", 24611 + (minVolume > 0.0f ? 1 : (minVolume == 0.0f ? 0 : -1))), builder);
        byte[] sdmMacInputOffset = this.sdmMacInputOffset;
        builder.append(((ByteCodec) codec).toHexUpper(sdmMacInputOffset));
        codec = InternedStringAppender.appendInterned("", builder);
        byte[] sdmEncryptionOffset = this.sdmEncryptionOffset;
        builder.append(((ByteCodec) codec).toHexUpper(sdmEncryptionOffset));
        codec = InternedStringAppender.appendInterned(decodeXor("", 38237 + (ViewConfiguration.getJumpTapTimeout() >> 16)), builder);
        byte[] sdmEncryptionLength = this.sdmEncryptionLength;
        builder.append(((ByteCodec) codec).toHexUpper(sdmEncryptionLength));
        codec = InternedStringAppender.appendInterned(decodeXor("", 49417 + (android.os.Process.myPid() >> 22)), builder);
        byte[] sdmMacOffset = this.sdmMacOffset;
        builder.append(((ByteCodec) codec).toHexUpper(sdmMacOffset));
        codec = InternedStringAppender.appendInterned(decodeXor("", 17099 + KeyEvent.normalizeMetaState(0)), builder);
        byte[] sdmReadCounterLimit = this.sdmReadCounterLimit;
        String sb = builder.append(((ByteCodec) codec).toHexUpper(sdmReadCounterLimit)).append('}').toString();
        // Advances stateIndex to flowState+119 as the other accessors do, without any parity check
        // that could throw.
        stateIndex = (flowState + 119) % 128;
        int parity = stateIndex % 2;
        return sb;
    }



}
