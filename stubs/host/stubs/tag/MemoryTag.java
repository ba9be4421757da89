// Stand-in NFC tag: an in-memory ISO 15693 (Type V), Type 2 or Type 4 tag with real memory and registers that answers the tag layer's commands.
package stubs.tag;

import android.nfc.FormatException;
import android.nfc.NdefMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * One tag's memory and state, and the command engine that answers what a reader sends it.
 * {@link #answer} returns the tag's answer, or null when the tag stays silent. {@link TagService#tag}
 * hands it to Android as an {@code android.nfc.Tag}.
 */
public class MemoryTag {
    public enum Kind { TYPE_V, TYPE_2, TYPE_4 }

    public final Kind kind;
    // Type V: MSB first, as printed on the tag (Tag.getId() gives it LSB first, as sent on air)
    public final byte[] uid;
    public final byte[] memory;
    public final int blockSize = 4;

    // ISO 15693 system info and configuration registers, keyed (id << 8) | sub, values LSB first
    public int dsfid = 0, afi = 0, icRef = 0x08;
    public final Map<Integer, byte[]> registers = new HashMap<>();
    // registers that read only once the configuration password (id 0) is presented
    public final Set<Integer> configProtected = new HashSet<>();
    public final byte[][] passwords = {new byte[8], new byte[4], new byte[4], new byte[4]};
    public final boolean[] presented = new boolean[4];
    // blocks from protectedFrom on read only once password protectedBy is presented
    public int protectedFrom = Integer.MAX_VALUE, protectedBy = 2;
    public byte[] easMessage;
    private byte[] random;
    private final Random rng = new Random();

    // Type 2: current sector, and whether SECTOR SELECT packet 1 came
    private int sector;
    private boolean sectorSelectPending;

    // Type 4: files by id, and the selected one
    public final Map<Integer, byte[]> files = new HashMap<>();
    private byte[] selected;

    public MemoryTag(Kind kind, byte[] uid, int memoryBytes) {
        this.kind = kind;
        this.uid = uid;
        this.memory = new byte[memoryBytes];
    }

    public static MemoryTag typeV(int blocks) {
        return new MemoryTag(Kind.TYPE_V, new byte[]{(byte) 0xE0, 0x02, 0x08, 0x01, 0x23, 0x45, 0x67, (byte) 0x89}, blocks * 4);
    }

    // pages 0-2 hold the 7-byte UID with its check bytes, then the static lock bytes
    public static MemoryTag type2(int pages) {
        MemoryTag t = new MemoryTag(Kind.TYPE_2, new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, pages * 4);
        return t.write(0, 0x04, 0x11, 0x22, 0x88 ^ 0x04 ^ 0x11 ^ 0x22, 0x33, 0x44, 0x55, 0x66, 0x33 ^ 0x44 ^ 0x55 ^ 0x66, 0x48);
    }

    public static MemoryTag type4() {
        return new MemoryTag(Kind.TYPE_4, new byte[]{0x02, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, 0);
    }

    public MemoryTag write(int offset, int... bytes) {
        for (int i = 0; i < bytes.length; i++)
            memory[offset + i] = (byte) bytes[i];
        return this;
    }

    public MemoryTag register(int id, int sub, int value, int size) {
        byte[] v = new byte[size];
        for (int i = 0; i < size; i++)
            v[i] = (byte) (value >> (8 * i));
        registers.put((id << 8) | sub, v);
        return this;
    }

    /**
     * Writes the message as an NDEF TLV with its capability container: CC on page 3 and the TLV
     * from byte 16 (Type 2), CC in block 0 and the TLV from byte 4 (Type V), CC file E103 and
     * NDEF file E104 (Type 4).
     */
    public MemoryTag putNdef(NdefMessage message) {
        byte[] msg = message.toByteArray();
        if (kind == Kind.TYPE_4) {
            files.put(0xE103, new byte[]{0x00, 0x0F, 0x20, 0x00, (byte) 0xF6, 0x00, (byte) 0xF6,
                    0x04, 0x06, (byte) 0xE1, 0x04, 0x04, 0x00, 0x00, 0x00});
            files.put(0xE104, ByteBuffer.allocate(1024).putShort((short) msg.length).put(msg).array());
            return this;
        }
        int start = kind == Kind.TYPE_2 ? 16 : 4;
        int dataSize = Math.min(memory.length - start, 255 * 8);
        if (kind == Kind.TYPE_2)
            write(12, 0xE1, 0x10, dataSize / 8, 0x00);
        else
            write(0, 0xE1, 0x40, dataSize / 8, 0x00);
        memory[start] = 0x03;
        memory[start + 1] = (byte) msg.length;
        System.arraycopy(msg, 0, memory, start + 2, msg.length);
        memory[start + 2 + msg.length] = (byte) 0xFE;
        return this;
    }

    /**
     * The NDEF message the memory holds, or null: the first NDEF TLV of the data area, or the
     * NDEF file that the CC file names.
     */
    public NdefMessage readNdef() {
        try {
            if (kind == Kind.TYPE_4) {
                byte[] cc = files.get(0xE103);
                byte[] file = cc == null ? null : files.get(((cc[9] & 0xFF) << 8) | (cc[10] & 0xFF));
                int len = file == null ? 0 : ((file[0] & 0xFF) << 8) | (file[1] & 0xFF);
                return len == 0 ? null : new NdefMessage(Arrays.copyOfRange(file, 2, 2 + len));
            }
            int pos = kind == Kind.TYPE_2 ? 16 : 4;
            if (memory[pos - 4] != (byte) 0xE1)
                return null;
            while (pos < memory.length - 1 && memory[pos] != (byte) 0xFE) {
                int tag = memory[pos], len = memory[pos + 1] & 0xFF;
                if (tag == 0x00) {
                    pos++;
                    continue;
                }
                if (tag == 0x03)
                    return len == 0 ? null : new NdefMessage(Arrays.copyOfRange(memory, pos + 2, pos + 2 + len));
                pos += 2 + len;
            }
        } catch (FormatException e) {
            // not a valid message
        }
        return null;
    }

    public byte[] answer(byte[] cmd) {
        switch (kind) {
            case TYPE_V: return answerV(cmd);
            case TYPE_2: return answer2(cmd);
            default: return answer4(cmd);
        }
    }

    // ---- ISO 15693 ----

    private static byte[] error(int code) {
        return new byte[]{0x01, (byte) code};
    }

    private byte[] answerV(byte[] cmd) {
        int flags = cmd[0], code = cmd[1] & 0xFF;
        // custom commands (0xA0 and up) carry the IC manufacturer code; Extended Get System Info its parameter byte
        int pos = code >= 0xA0 || code == 0x3B ? 3 : 2;
        if ((flags & 0x20) != 0) {
            for (int i = 0; i < 8; i++)
                if (cmd[pos + i] != uid[7 - i])
                    return null; // addressed to another tag: silent
            pos += 8;
        }
        int blocks = memory.length / blockSize;
        switch (code) {
            case 0x2B:
            case 0x3B: {
                ByteBuffer b = ByteBuffer.allocate(16).put((byte) 0).put((byte) 0x0F);
                for (int i = 7; i >= 0; i--)
                    b.put(uid[i]);
                b.put((byte) dsfid).put((byte) afi).put((byte) (blocks - 1));
                if (code == 0x3B)
                    b.put((byte) ((blocks - 1) >> 8));
                b.put((byte) (blockSize - 1)).put((byte) icRef);
                return Arrays.copyOf(b.array(), b.position());
            }
            case 0x20: {
                // Vicinity (protocol extension flag 0x08) numbers blocks on two bytes, LSB first
                int block = cmd[pos] & 0xFF;
                if ((flags & 0x08) != 0)
                    block |= (cmd[pos + 1] & 0xFF) << 8;
                if (block >= blocks)
                    return error(0x10);
                if (block >= protectedFrom && !presented[protectedBy])
                    return error(0x15);
                byte[] out = new byte[1 + ((flags & 0x40) != 0 ? 1 : 0) + blockSize];
                System.arraycopy(memory, block * blockSize, out, out.length - blockSize, blockSize);
                return out;
            }
            case 0xA0: {
                int key = ((cmd[pos] & 0xFF) << 8) | (cmd[pos + 1] & 0xFF);
                byte[] value = registers.get(key);
                if (value == null)
                    return error(0x10);
                if (configProtected.contains(key) && !presented[0])
                    return error(0x15);
                byte[] out = new byte[1 + value.length];
                System.arraycopy(value, 0, out, 1, value.length);
                return out;
            }
            case 0xB4:
                random = new byte[2];
                rng.nextBytes(random);
                return new byte[]{0x00, random[0], random[1]};
            case 0xB3: {
                int id = cmd[pos];
                byte[] data = Arrays.copyOfRange(cmd, pos + 1, cmd.length);
                if (random == null || id < 0 || id > 3 || data.length != passwords[id].length)
                    return error(0x0F);
                // the password comes XORed with the last random number, repeated
                for (int i = 0; i < data.length; i++)
                    data[i] ^= random[i % 2];
                random = null;
                presented[id] = Arrays.equals(data, passwords[id]);
                return presented[id] ? new byte[]{0x00} : error(0x0F);
            }
            case 0xA5:
                if (easMessage == null)
                    return error(0x0F);
                byte[] out = new byte[1 + easMessage.length];
                System.arraycopy(easMessage, 0, out, 1, easMessage.length);
                return out;
            default:
                return error(0x01);
        }
    }

    // ---- Type 2 ----

    private byte[] answer2(byte[] cmd) {
        int pages = memory.length / 4;
        if (sectorSelectPending) {
            // SECTOR SELECT packet 2: a passive ACK, that is no answer at all
            sectorSelectPending = false;
            if (cmd.length != 4 || (cmd[0] & 0xFF) * 256 >= pages)
                return new byte[]{0x00};
            sector = cmd[0] & 0xFF;
            return null;
        }
        if (cmd.length == 2 && cmd[0] == 0x30) {
            int page = sector * 256 + (cmd[1] & 0xFF);
            if (page >= pages)
                return new byte[]{0x00}; // NAK: invalid address
            byte[] out = new byte[16];
            for (int i = 0; i < 16; i++)
                out[i] = memory[(page * 4 + i) % memory.length]; // rolls over at the end
            return out;
        }
        if (cmd.length == 2 && cmd[0] == (byte) 0xC2 && cmd[1] == (byte) 0xFF && pages > 256) {
            sectorSelectPending = true;
            return new byte[]{0x0A};
        }
        return new byte[]{0x00};
    }

    // ---- Type 4 (ISO 7816-4 APDUs) ----

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    private byte[] answer4(byte[] cmd) {
        if (cmd.length < 4)
            return sw(0x6700); // wrong length
        if (cmd[1] == (byte) 0xA4) {
            // select by file id (P1 00) of a file of this tag
            byte[] file = cmd[2] == 0x00 && cmd.length >= 7 && cmd[4] == 2
                    ? files.get(((cmd[5] & 0xFF) << 8) | (cmd[6] & 0xFF)) : null;
            if (file == null)
                return sw(0x6A82);
            selected = file;
            return sw(0x9000);
        }
        if (cmd[1] == (byte) 0xB0) {
            if (selected == null)
                return sw(0x6986); // no file selected
            int offset = ((cmd[2] & 0xFF) << 8) | (cmd[3] & 0xFF);
            int le = cmd.length > 4 ? cmd[4] & 0xFF : 256;
            if (offset > selected.length)
                return sw(0x6B00);
            byte[] data = Arrays.copyOfRange(selected, offset, Math.min(selected.length, offset + le));
            byte[] out = Arrays.copyOf(data, data.length + 2);
            out[data.length] = (byte) 0x90;
            return out;
        }
        return sw(0x6D00); // instruction not supported
    }
}
