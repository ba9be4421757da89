package nfc.core;

public class ByteUtils {
    public static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Hex text of the bytes, e.g. {0x22, 0xB4} gives "22 B4 ".
     */
    public static String bytesToString(byte[] data) {
        if (data == null)
            return "null";
        StringBuilder sb = new StringBuilder();
        for (byte b : data)
            sb.append(HEX_CHARS[(b >> 4) & 0x0F]).append(HEX_CHARS[b & 0x0F]).append(' ');
        return sb.toString();
    }

    public static byte[] reverseBytes(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            out[i] = data[data.length - 1 - i];
        return out;
    }

    /**
     * The low 16 bits, most significant byte first: 0xE103 gives {0xE1, 0x03}.
     */
    public static byte[] toBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
