// Stand-in: a Type 2 tag (MIFARE Ultralight / Ultralight C / NTAG) behind a TagConnection, for host tests.
package standin;

import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Bundle;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import connection.TagConnection;
import errors.TransceiveException;

/**
 * Answers GET_VERSION (60), READ (30 pp: four pages, rolling over) and the first AUTHENTICATE step (1A 00, Ultralight C
 * only). Any other frame, or a page past the end, is refused with a NAK, after which the tag is halted until the next
 * connect, as a real tag is.
 */
public class Type2Tag extends TagConnection {
    public final byte[] memory;
    public final byte[] version;
    public final byte[] desKey;
    /** Report a NAK as the one-byte answer 00 instead of a failed transceive, as some readers do. */
    public boolean nakAsData;
    public final List<String> trace = new ArrayList<>();
    private boolean connected;
    private boolean halted;

    /** version: the GET_VERSION answer, null if the tag has none; desKey: the 3DES key of an Ultralight C, else null. */
    public Type2Tag(Tag tag, int pages, byte[] version, byte[] desKey) {
        super(tag);
        this.memory = new byte[pages * 4];
        System.arraycopy(tag.getId(), 0, memory, 0, Math.min(tag.getId().length, memory.length));
        this.version = version;
        this.desKey = desKey;
    }

    /** An NfcA tag as Android hands it over. */
    public static Tag nfcATag(byte[] uid, int sak) {
        Bundle extras = new Bundle();
        extras.putShort(NfcA.EXTRA_SAK, (short) sak);
        extras.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x44, 0x00});
        return Tag.createMockTag(uid, new int[]{1}, new Bundle[]{extras}, 0);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void connect() {
        trace.add("connect");
        connected = true;
        halted = false;
    }

    @Override
    public void close() {
        trace.add("close");
        connected = false;
    }

    @Override
    public byte[] transceive(byte[] command) {
        trace.add(">" + hex(command));
        if (!connected) {
            throw new TransceiveException("not connected");
        }
        if (halted || command.length == 0) {
            return nak();
        }
        switch (command[0]) {
            case 0x60:
                return version != null ? version.clone() : nak();
            case 0x30: {
                int start = (command[1] & 0xff) * 4;
                if (command.length != 2 || start >= memory.length) {
                    return nak();
                }
                byte[] answer = new byte[16];
                for (int i = 0; i < 16; i++) {
                    answer[i] = memory[(start + i) % memory.length];
                }
                return answer;
            }
            case 0x1A:
                return desKey != null ? authenticate() : nak();
            default:
                return nak();
        }
    }

    // AF followed by ek(RndB): the tag's random number under its 3DES key, IV zero
    private byte[] authenticate() {
        byte[] rndB = new byte[8];
        new SecureRandom().nextBytes(rndB);
        try {
            Cipher des = Cipher.getInstance("DESede/CBC/NoPadding");
            byte[] key = Arrays.copyOf(desKey, 24);
            System.arraycopy(desKey, 0, key, 16, 8);
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
            byte[] answer = new byte[9];
            answer[0] = (byte) 0xAF;
            System.arraycopy(des.doFinal(rndB), 0, answer, 1, 8);
            return answer;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] nak() {
        halted = true;
        if (nakAsData) {
            return new byte[]{0x00};
        }
        throw new TransceiveException("NAK");
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
