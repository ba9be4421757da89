/*
 * Identifies an NFC-A tag type by sending a command built from byte 96 and matching the reply
 * against stored version arrays, returning a DetectResult. Both methods send frames through
 * holder.transceiver cast to ResponseChannel and build them with the ByteCodec returned by
 * ConnectionHolder.getSharedFactory(). detect hands over to detectFallback when the exchange
 * throws TransceiveException, or when the reply is non-null but is not 8 bytes starting with 0.
 * detectFallback closes and reopens the channel's connection, tries the AUTH frame and then a
 * READ, and settles on Ultralight C, NTAG203, plain Ultralight or not detected, using the SAK when
 * the READ yields too little.
 */
package nfc.reader;

import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;

import app.codec.ByteCodec;
import errors.TransceiveException;
import java.util.Arrays;
import java.util.Objects;
import transport.ResponseChannel;
import y4.ByteCodecApi;

// ────────────────────────────────────────────────────────────────────────────────
//  Mifare probe — GET_VERSION (0x60) signature matching
// ────────────────────────────────────────────────────────────────────────────────
public final class MifareProbe extends AbstractTagHandler {
    /**
     * Returns the first match in a fixed order: Ultralight comparisons when reply byte 2 is 3,
     * NTAG comparisons when it is 4. Any other byte 2, an unmatched reply or a null reply gives
     * NOT_DETECTED. Example: an 8-byte reply 0, x, 4, ... that matches no NTAG array and no
     * NTAG212 prefix ends at NOT_DETECTED.
     */
    @Override
    public final DetectResult detect(ConnectionHolder holder) {
        com.ralvelor.nfclib.ntag.NtagFactory.getInstance();
        int zero;
        byte[] byteArray;
        try {
            ByteCodecApi reader = holder.transceiver;
            ByteCodecApi codec = ConnectionHolder.getSharedFactory();
            zero = 0;
            byte[][] parameters = new byte[0][];
            // An empty parameter list is passed, so the command is built from the byte 96 alone.
            byte[] command = ((ByteCodec) codec).prependAndConcat((byte) 96, parameters);
            // A TransceiveException from this exchange is not propagated; detectFallback takes
            // over with the same holder.
            byteArray = ((ResponseChannel) reader).transceive(command);
        } catch (TransceiveException unused) {
            return detectFallback(holder);
        }
        // Only an 8-byte reply whose first byte is 0 is matched here. The length is checked before
        // any index is read, so the byte 2 lookups below stay in range.
        if (byteArray != null && byteArray.length == 8 && byteArray[0] == 0) {
            // Byte 2 chooses the family: 3 leads only to Ultralight results, 4 only to NTAG
            // results.
            if (byteArray[2] == 3) {
                // MifareUltralight.get returns null when the tag does not expose that technology.
                // In that case no comparison runs and the result is NOT_DETECTED.
                if (MifareUltralight.get(tag) != null) {
                    // These are whole-array comparisons, and the first equal array decides.
                    if (Arrays.equals(byteArray, com.ralvelor.nfclib.ultralight.d_2.e)) {
                        return DetectResult.ULTRALIGHT_EV1_11;
                    }
                    if (Arrays.equals(byteArray, com.ralvelor.nfclib.ultralight.d_2.f)) {
                        return DetectResult.ULTRALIGHT_EV1_21;
                    }
                    int nanoSum = com.ralvelor.nfclib.ultralight.e_2.j + 25;
                    int nanoState = nanoSum % 128;
                    com.ralvelor.nfclib.ultralight.e_2.i = nanoState;
                    if ((nanoSum % 2 != 0 ? 54 : 7) != 7) {
                        try {
                            Objects.requireNonNull(null);
                            throw null;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    byte[] nano40Version = com.ralvelor.nfclib.ultralight.e_2.e;
                    nanoState += 105;
                    com.ralvelor.nfclib.ultralight.e_2.j = nanoState % 128;
                    if ((nanoState % 2 == 0 ? 39 : 27) != 27) {
                        try {
                            int trap = 0 / 0;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    // A reply equal to the array read from e_2.e returns ULTRALIGHT_NANO_40. The
                    // statements between comparisons only update the int fields i and j of e_2 or
                    // b_2 modulo 128, and never change byteArray.
                    if (Arrays.equals(byteArray, nano40Version)) {
                        return DetectResult.ULTRALIGHT_NANO_40;
                    }
                    int nanoAltSum = com.ralvelor.nfclib.ultralight.e_2.i;
                    int nanoAltStep = nanoAltSum + 9;
                    com.ralvelor.nfclib.ultralight.e_2.j = nanoAltStep % 128;
                    byte[] nano40AltVersion;
                    if ((nanoAltStep % 2 == 0 ? 1 : 0) != 1) {
                        nano40AltVersion = com.ralvelor.nfclib.ultralight.e_2.f;
                    } else {
                        nano40AltVersion = com.ralvelor.nfclib.ultralight.e_2.f;
                        try {
                            int trap = 87 / 0;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    nanoAltSum += 33;
                    com.ralvelor.nfclib.ultralight.e_2.j = nanoAltSum % 128;
                    int nanoAltParity = nanoAltSum % 2;
                    // The array taken from e_2.f is a second reply that also maps to
                    // ULTRALIGHT_NANO_40.
                    if (Arrays.equals(byteArray, nano40AltVersion)) {
                        return DetectResult.ULTRALIGHT_NANO_40;
                    }
                    int nano41Sum = com.ralvelor.nfclib.ultralight.e_2.j;
                    int nano41Step = nano41Sum + 15;
                    com.ralvelor.nfclib.ultralight.e_2.i = nano41Step % 128;
                    if ((nano41Step % 2 != 0 ? 1 : 0) != 0) {
                        try {
                            Objects.requireNonNull(null);
                            throw null;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    byte[] nano41Version = com.ralvelor.nfclib.ultralight.e_2.g;
                    int nano41Next = nano41Sum + 27;
                    com.ralvelor.nfclib.ultralight.e_2.i = nano41Next % 128;
                    int nano41Parity = nano41Next % 2;
                    // The arrays read from e_2.g here and from e_2.h below both map to
                    // ULTRALIGHT_NANO_41.
                    if (Arrays.equals(byteArray, nano41Version)) {
                        return DetectResult.ULTRALIGHT_NANO_41;
                    }
                    int nano41AltSum = com.ralvelor.nfclib.ultralight.e_2.i + 77;
                    int nano41AltState = com.ralvelor.nfclib.ultralight.e_2.j = nano41AltSum % 128;
                    int nano41AltParity = nano41AltSum % 2;
                    byte[] nano41AltVersion = com.ralvelor.nfclib.ultralight.e_2.h;
                    int nano41AltNext = nano41AltState + 105;
                    com.ralvelor.nfclib.ultralight.e_2.i = nano41AltNext % 128;
                    if ((nano41AltNext % 2 != 0 ? 0 : 1) != 1) {
                        try {
                            throw null;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    if (Arrays.equals(byteArray, nano41AltVersion)) {
                        return DetectResult.ULTRALIGHT_NANO_41;
                    }
                    int aesSum = com.ralvelor.nfclib.ultralight.b_2.i + 103;
                    com.ralvelor.nfclib.ultralight.b_2.j = aesSum % 128;
                    int aesParity = aesSum % 2;
                    byte[] aesVersion = com.ralvelor.nfclib.ultralight.c_2.a;
                    int aesNext = com.ralvelor.nfclib.ultralight.b_2.i + 3;
                    com.ralvelor.nfclib.ultralight.b_2.j = aesNext % 128;
                    if ((aesNext % 2 == 0 ? 93 : 50) == 93) {
                        try {
                            throw null;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    // The four arrays c_2.a through c_2.d are tried in turn, and a match with any
                    // of them returns ULTRALIGHT_AES.
                    if (Arrays.equals(byteArray, aesVersion)) {
                        return DetectResult.ULTRALIGHT_AES;
                    }
                    int aesAltSum = com.ralvelor.nfclib.ultralight.b_2.i + 85;
                    com.ralvelor.nfclib.ultralight.b_2.j = aesAltSum % 128;
                    if ((aesAltSum % 2 == 0 ? 0 : 1) != 1) {
                        byte[] aesAltVersion = com.ralvelor.nfclib.ultralight.c_2.b;
                        try {
                            Objects.requireNonNull(null);
                            throw null;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    if (Arrays.equals(byteArray, com.ralvelor.nfclib.ultralight.c_2.b)) {
                        return DetectResult.ULTRALIGHT_AES;
                    }
                    int aesThirdSum = com.ralvelor.nfclib.ultralight.b_2.i + 9;
                    com.ralvelor.nfclib.ultralight.b_2.j = aesThirdSum % 128;
                    int aesThirdParity = aesThirdSum % 2;
                    byte[] aesThirdVersion = com.ralvelor.nfclib.ultralight.c_2.c;
                    int aesThirdNext = com.ralvelor.nfclib.ultralight.b_2.j + 105;
                    com.ralvelor.nfclib.ultralight.b_2.i = aesThirdNext % 128;
                    int aesThirdNextParity = aesThirdNext % 2;
                    if (Arrays.equals(byteArray, aesThirdVersion)) {
                        return DetectResult.ULTRALIGHT_AES;
                    }
                    int aesFourthSum = com.ralvelor.nfclib.ultralight.b_2.i + 9;
                    com.ralvelor.nfclib.ultralight.b_2.j = aesFourthSum % 128;
                    int aesFourthFlag = aesFourthSum % 2 != 0 ? 1 : zero;
                    byte[] aesFourthVersion = com.ralvelor.nfclib.ultralight.c_2.d;
                    if (aesFourthFlag != 1) {
                        try {
                            throw null;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    if (Arrays.equals(byteArray, aesFourthVersion)) {
                        return DetectResult.ULTRALIGHT_AES;
                    }
                }
                // Reached when the tag lacks MifareUltralight support or no Ultralight array
                // matched. Unlike a malformed reply, this case does not go to detectFallback.
                return DetectResult.NOT_DETECTED;
            } else if (byteArray[2] == 4) {
                // result is never reassigned, so an NTAG reply that matches nothing returns
                // NOT_DETECTED at the end of this chain.
                DetectResult result = DetectResult.NOT_DETECTED;
                if (Arrays.equals(byteArray, SignatureTable.NTAG210_VERSION)) {
                    return DetectResult.NTAG210;
                } else if (Arrays.equals(byteArray, SignatureTable.NTAG215_VERSION)) {
                    return DetectResult.NTAG215;
                } else if (Arrays.equals(byteArray, SignatureTable.NTAG213_VERSION)) {
                    return DetectResult.NTAG213;
                } else if (Arrays.equals(byteArray, SignatureTable.NTAG216_VERSION)) {
                    return DetectResult.NTAG216;
                } else if (Arrays.equals(byteArray, SignatureTable.NTAG213F_VERSION)) {
                    return DetectResult.NTAG213F;
                } else if (Arrays.equals(byteArray, SignatureTable.NTAG216F_VERSION)) {
                    return DetectResult.NTAG216F;
                } else if (Arrays.equals(byteArray, SignatureTable.NTAG_I2C_1K_VERSION) || Arrays.equals(byteArray, SignatureTable.NTAG_I2C_1K_ALT_VERSION)) {
                    return DetectResult.NTAG_I2C_1K;
                } else if (Arrays.equals(byteArray, SignatureTable.NTAG_I2C_2K_VERSION) || Arrays.equals(byteArray, SignatureTable.NTAG_I2C_2K_ALT_VERSION)) {
                    return DetectResult.NTAG_I2C_2K;
                } else if (Arrays.equals(byteArray, SignatureTable.NTAG_I2C_PLUS_1K_VERSION)) {
                    return DetectResult.NTAG_I2C_PLUS_1K;
                } else if (Arrays.equals(byteArray, SignatureTable.NTAG_I2C_PLUS_2K_VERSION)) {
                    return DetectResult.NTAG_I2C_PLUS_2K;
                } else if (Arrays.equals(byteArray, SignatureTable.NTAG210U_VERSION)) {
                    return DetectResult.NTAG210U;
                } else {
                    // These variants are matched ignoring the last byte of the response
                    if (!Arrays.equals(Arrays.copyOfRange(byteArray, 0, byteArray.length - 1), Arrays.copyOfRange(SignatureTable.NTAG212_VERSION, 0, SignatureTable.NTAG212_VERSION.length - 1))) {
                        // Each of the four NTAG212 arrays is compared by prefix: all bytes of the
                        // reply except the last against all bytes of the array except its last. A
                        // reply that differs from one of them only in its final byte therefore
                        // still counts as NTAG212.
                        if (!Arrays.equals(Arrays.copyOfRange(byteArray, 0, byteArray.length - 1), Arrays.copyOfRange(SignatureTable.NTAG212_ALT_VERSION, 0, SignatureTable.NTAG212_ALT_VERSION.length - 1))) {
                            if (!Arrays.equals(Arrays.copyOfRange(byteArray, 0, byteArray.length - 1), Arrays.copyOfRange(SignatureTable.NTAG212_THIRD_VERSION, 0, SignatureTable.NTAG212_THIRD_VERSION.length - 1))) {
                                if (!Arrays.equals(Arrays.copyOfRange(byteArray, 0, byteArray.length - 1), Arrays.copyOfRange(SignatureTable.NTAG212_FOURTH_VERSION, 0, SignatureTable.NTAG212_FOURTH_VERSION.length - 1))) {
                                    // The exact matches for the remaining NTAG types run only
                                    // after all four NTAG212 prefix checks have failed.
                                    if (Arrays.equals(byteArray, SignatureTable.NTAG213_TT_VERSION)) {
                                        return DetectResult.NTAG213_TT;
                                    } else if (Arrays.equals(byteArray, SignatureTable.NTAG223_DNA_VERSION)) {
                                        return DetectResult.NTAG223_DNA;
                                    } else if (Arrays.equals(byteArray, SignatureTable.NTAG224_DNA_VERSION)) {
                                        return DetectResult.NTAG224_DNA;
                                    } else if (Arrays.equals(byteArray, SignatureTable.NTAG223_DNA_SD_VERSION)) {
                                        return DetectResult.NTAG223_DNA_SD;
                                    } else if (Arrays.equals(byteArray, SignatureTable.NTAG224_DNA_SD_VERSION)) {
                                        return DetectResult.NTAG224_DNA_SD;
                                    }
                                    return result;
                                }
                            }
                        }
                    }
                    // Reached only when one of the four prefix comparisons above succeeded.
                    return DetectResult.NTAG212;
                }
            }
            // Reached when byte 2 is neither 3 nor 4.
            return DetectResult.NOT_DETECTED;
        } else if (byteArray != null) {
            return detectFallback(holder);
        }
        return DetectResult.NOT_DETECTED;
    }

    // ── Fallback chain ──

    public final DetectResult detectFallback(ConnectionHolder holder) {
        // Called from detect after a failed or unexpected version reply. The AUTH exchange picks
        // the route: a thrown exception, or a reply starting with 0, leads to a READ. A 9-byte
        // reply starting with 175 means ULTRALIGHT_C, and any other reply means NOT_DETECTED.
        Object reader = holder.transceiver;
        byte[] byteArray = null;
        ResponseChannel channel;
        byte[] response;
        try {
            // The connection is closed if it is open and then opened again, so the AUTH frame goes
            // out on a freshly established connection.
            if (((ResponseChannel) reader).connection.isConnected()) {
                ((ResponseChannel) holder.transceiver).connection.close();
            }
            if (!((ResponseChannel) holder.transceiver).connection.isConnected()) {
                ((ResponseChannel) holder.transceiver).connection.connect();
            }
            // This is the two-byte AUTH frame, 26 followed by 0, built with toBytePair.
            byte[] command = ((ByteCodec) ConnectionHolder.getSharedFactory()).toBytePair((byte) 26, (byte) 0);
            channel = (ResponseChannel) reader;
            response = channel.transceive(command);
        } catch (TransceiveException unused) {
            try {
                // the refused AUTH leaves the tag halted: wake it again before the READ
                ((ResponseChannel) holder.transceiver).connection.close();
                ((ResponseChannel) holder.transceiver).connection.connect();
                // The READ frame is 48 with argument 32. If this exchange also throws, byteArray
                // stays null.
                byte[] command = ((ByteCodec) ConnectionHolder.getSharedFactory()).toBytePair((byte) 48, (byte) 32);
                byteArray = ((ResponseChannel) reader).transceive(command);
            } catch (TransceiveException unused2) {}
            // A READ reply of at least 2 bytes means NTAG203. Otherwise the SAK decides: 0 gives
            // ULTRALIGHT and any other value gives NOT_DETECTED.
            if (byteArray != null && byteArray.length >= 2) {
                return DetectResult.NTAG203;
            }
            return NfcA.get(tag).getSak() == 0
                    ? DetectResult.ULTRALIGHT
                    : DetectResult.NOT_DETECTED;
        }
        // An AUTH reply whose first byte is 0 takes the same reconnect-then-READ path as a refused
        // AUTH, with the same NTAG203 and SAK decisions.
        if (response[0] == 0) {
            try {
                if (((ResponseChannel) holder.transceiver).connection.isConnected()) {
                    ((ResponseChannel) holder.transceiver).connection.close();
                }
                if (!((ResponseChannel) holder.transceiver).connection.isConnected()) {
                    ((ResponseChannel) holder.transceiver).connection.connect();
                }
                // channel refers to the object read from holder.transceiver at the start, so this
                // READ goes over the connection just reopened.
                byteArray = channel.transceive(((ByteCodec) ConnectionHolder.getSharedFactory()).toBytePair((byte) 48, (byte) 32));
            } catch (TransceiveException unused3) {}
            if (byteArray != null && byteArray.length >= 2) {
                return DetectResult.NTAG203;
            }
            return NfcA.get(tag).getSak() == 0
                    ? DetectResult.ULTRALIGHT
                    : DetectResult.NOT_DETECTED;
        }
        // Only a 9-byte AUTH reply starting with byte 175 identifies ULTRALIGHT_C; other lengths
        // or first bytes end as NOT_DETECTED.
        if (response.length == 9 && response[0] == (byte) 175) {
            return DetectResult.ULTRALIGHT_C;
        }
        return DetectResult.NOT_DETECTED;
    }
}
