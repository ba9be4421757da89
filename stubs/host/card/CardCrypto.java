// Stand-in card's side of the EV2 secure-messaging crypto (AES-CMAC, AES-CBC, LRP), written from the published specifications.
package card;

import java.util.Arrays;
import java.util.function.UnaryOperator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The card's session: TI, CmdCtr and the keys of AES or LRP mode. */
final class CardCrypto {
    final byte[] ti;
    final int keyNo;
    int cmdCtr;
    private final byte[] encKey;
    private final byte[] macKey;
    private byte[][] lrpPlaintexts;
    private int encCtr;

    /** AES mode: sessionKeys = SesAuthENCKey || SesAuthMACKey. */
    CardCrypto(int keyNo, byte[] ti, byte[] sessionKeys) {
        this.keyNo = keyNo;
        this.ti = ti;
        this.encKey = Arrays.copyOfRange(sessionKeys, 0, 16);
        this.macKey = Arrays.copyOfRange(sessionKeys, 16, 32);
    }

    /** LRP mode: the session master key gives 16 plaintexts and the MAC and ENC updated keys. */
    CardCrypto(int keyNo, byte[] ti, byte[] masterKey, int encCtr) {
        this.keyNo = keyNo;
        this.ti = ti;
        this.encCtr = encCtr;
        byte[] fives = new byte[16];
        byte[] as = new byte[16];
        Arrays.fill(fives, (byte) 0x55);
        Arrays.fill(as, (byte) 0xAA);
        lrpPlaintexts = new byte[16][];
        byte[] state = ecb(masterKey, fives);
        for (int n = 0; n < 16; n++, state = ecb(state, fives)) {
            lrpPlaintexts[n] = ecb(state, as);
        }
        byte[] update = ecb(masterKey, as);
        this.macKey = ecb(update, as);
        this.encKey = ecb(ecb(update, fives), as);
    }

    boolean isLrp() {
        return lrpPlaintexts != null;
    }

    /** The 8-byte MAC: odd bytes of CMAC(prefix || CmdCtr || TI || data). */
    byte[] mac(byte prefix, byte[] data) {
        byte[] input = new byte[7 + data.length];
        input[0] = prefix;
        input[1] = (byte) cmdCtr;
        input[2] = (byte) (cmdCtr >> 8);
        System.arraycopy(ti, 0, input, 3, 4);
        System.arraycopy(data, 0, input, 7, data.length);
        UnaryOperator<byte[]> block = isLrp() ? x -> lrpEval(macKey, x) : x -> ecb(macKey, x);
        byte[] full = cmac(block, input);
        byte[] mac = new byte[8];
        for (int n = 0; n < 8; n++) {
            mac[n] = full[1 + 2 * n];
        }
        return mac;
    }

    /** Pads with 80 00.. and encrypts (label A5 5A for commands, 5A A5 for answers). */
    byte[] encrypt(byte[] data, int label) {
        byte[] padded = Arrays.copyOf(data, data.length + 16 - data.length % 16);
        padded[data.length] = (byte) 0x80;
        return crypt(Cipher.ENCRYPT_MODE, padded, label);
    }

    /** Decrypts and strips the 80 00.. padding. */
    byte[] decrypt(byte[] data, int label) {
        byte[] plain = crypt(Cipher.DECRYPT_MODE, data, label);
        int end = plain.length - 1;
        while (end > 0 && plain[end] == 0) {
            end--;
        }
        return Arrays.copyOf(plain, end);
    }

    private byte[] crypt(int mode, byte[] data, int label) {
        if (!isLrp()) {
            byte[] ivInput = new byte[16];
            ivInput[0] = (byte) (label >> 8);
            ivInput[1] = (byte) label;
            System.arraycopy(ti, 0, ivInput, 2, 4);
            ivInput[6] = (byte) cmdCtr;
            ivInput[7] = (byte) (cmdCtr >> 8);
            return aes("AES/CBC/NoPadding", mode, encKey, ecb(encKey, ivInput), data);
        }
        byte[] out = new byte[data.length];
        for (int at = 0; at < data.length; at += 16, encCtr++) {
            byte[] ctr = {(byte) (encCtr >> 24), (byte) (encCtr >> 16), (byte) (encCtr >> 8), (byte) encCtr};
            byte[] key = lrpEval(encKey, ctr);
            System.arraycopy(aes("AES/ECB/NoPadding", mode, key, null, Arrays.copyOfRange(data, at, at + 16)), 0, out, at, 16);
        }
        return out;
    }

    private byte[] lrpEval(byte[] key, byte[] input) {
        byte[] y = key;
        for (int nibble = 0; nibble < input.length * 2; nibble++) {
            int v = input[nibble / 2] >> (nibble % 2 == 0 ? 4 : 0) & 0xF;
            y = ecb(y, lrpPlaintexts[v]);
        }
        return ecb(y, new byte[16]);
    }

    static byte[] cmac(UnaryOperator<byte[]> block, byte[] message) {
        byte[] k1 = shift(block.apply(new byte[16]));
        int full = message.length / 16;
        boolean whole = message.length > 0 && message.length % 16 == 0;
        byte[] subkey = whole ? k1 : shift(k1);
        int blocks = whole ? full : full + 1;
        byte[] last = Arrays.copyOfRange(message, (blocks - 1) * 16, blocks * 16);
        if (!whole) {
            last[message.length % 16] = (byte) 0x80;
        }
        byte[] c = new byte[16];
        for (int b = 0; b < blocks; b++) {
            byte[] m = b == blocks - 1 ? last : Arrays.copyOfRange(message, b * 16, b * 16 + 16);
            for (int n = 0; n < 16; n++) {
                c[n] ^= m[n] ^ (b == blocks - 1 ? subkey[n] : 0);
            }
            c = block.apply(c);
        }
        return c;
    }

    private static byte[] shift(byte[] in) {
        byte[] out = new byte[16];
        int carry = 0;
        for (int n = 15; n >= 0; n--) {
            out[n] = (byte) (in[n] << 1 | carry);
            carry = (in[n] >> 7) & 1;
        }
        if (carry == 1) {
            out[15] ^= (byte) 0x87;
        }
        return out;
    }

    static byte[] ecb(byte[] key, byte[] block) {
        return aes("AES/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, null, block);
    }

    private static byte[] aes(String transformation, int mode, byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            if (iv == null) {
                cipher.init(mode, new SecretKeySpec(key, "AES"));
            } else {
                cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
