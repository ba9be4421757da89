package nfc;

import java.util.Arrays;

/**
 * One TLV block of a Type 2 tag's data area, parsed from its first bytes (tag, length, value).
 */
public class Tlv {
    public byte tag;
    public int length;
    // bytes the whole block takes on the tag
    public int size;
    // the part of the value held in the bytes given
    public byte[] value;

    public Tlv(byte[] bytes) {
        tag = bytes[0];
        // NULL (0x00) and Terminator (0xFE) blocks have no length field
        if (tag == 0x00 || tag == (byte) 0xFE) {
            size = 1;
            value = new byte[0];
            return;
        }
        int header = 2;
        length = bytes[1] & 0xFF;
        if (length == 0xFF) {
            // three-byte length format
            header = 4;
            length = ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
        }
        size = header + length;
        value = Arrays.copyOfRange(bytes, Math.min(header, bytes.length), Math.min(header + length, bytes.length));
    }
}
