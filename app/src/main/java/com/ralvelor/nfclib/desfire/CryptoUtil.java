package com.ralvelor.nfclib.desfire;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.function.UnaryOperator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES, CMAC (RFC 4493) and ISO/IEC 9797-1 method 2 padding for the secure messaging. */
final class CryptoUtil {
    private CryptoUtil() {
    }

    /** Strips the trailing zeros and the 0x80 marker; data without the marker comes back as is. */
    public static byte[] removeMethod2Padding(byte[] data) {
        int i = data.length - 1;
        while (i >= 0 && data[i] == 0) {
            i--;
        }
        return i >= 0 && data[i] == (byte) 0x80 ? Arrays.copyOf(data, i) : data;
    }

    /** Appends 0x80 and zeros up to the next multiple of 16 (always at least one byte). */
    static byte[] addMethod2Padding(byte[] data) {
        byte[] padded = Arrays.copyOf(data, (data.length / 16 + 1) * 16);
        padded[data.length] = (byte) 0x80;
        return padded;
    }

    /** AES-128 with no padding: "ECB" (iv null) or "CBC". */
    static byte[] aes(int mode, String blockMode, byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/" + blockMode + "/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            if (iv == null) {
                cipher.init(mode, keySpec);
            } else {
                cipher.init(mode, keySpec, new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** CMAC (RFC 4493) over a 128-bit block function: AES for EV2, LRP evaluation for LRP. */
    static byte[] cmac(UnaryOperator<byte[]> block, byte[] message) {
        byte[] k1 = doubleSubkey(block.apply(new byte[16]));
        byte[] k2 = doubleSubkey(k1);
        int blocks = Math.max(1, (message.length + 15) / 16);
        boolean complete = message.length > 0 && message.length % 16 == 0;
        byte[] last = complete ? Arrays.copyOfRange(message, message.length - 16, message.length)
                : addMethod2Padding(Arrays.copyOfRange(message, (blocks - 1) * 16, message.length));
        byte[] x = new byte[16];
        for (int i = 0; i < blocks; i++) {
            byte[] m = i < blocks - 1 ? Arrays.copyOfRange(message, i * 16, i * 16 + 16) : last;
            byte[] subkey = complete ? k1 : k2;
            for (int j = 0; j < 16; j++) {
                x[j] ^= m[j] ^ (i < blocks - 1 ? 0 : subkey[j]);
            }
            x = block.apply(x);
        }
        return x;
    }

    /** The 8-byte MAC of secure messaging: the odd-indexed bytes of the 16-byte CMAC. */
    static byte[] truncateMac(byte[] mac) {
        byte[] truncated = new byte[8];
        for (int i = 0; i < 8; i++) {
            truncated[i] = mac[2 * i + 1];
        }
        return truncated;
    }

    private static byte[] doubleSubkey(byte[] l) {
        byte[] k = new byte[16];
        for (int i = 0; i < 16; i++) {
            k[i] = (byte) ((l[i] << 1) | (i < 15 ? (l[i + 1] & 0xFF) >>> 7 : 0));
        }
        if ((l[0] & 0x80) != 0) {
            k[15] ^= (byte) 0x87;
        }
        return k;
    }
}
