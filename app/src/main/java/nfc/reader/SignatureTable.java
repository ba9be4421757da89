/*
 * Holds the version arrays that MifareProbe.detect compares with an 8-byte reply whose byte 2 is
 * 4. Each array maps to the DetectResult of the same name, and the I2C and NTAG212 types accept
 * several arrays.
 */
package nfc.reader;

// GET_VERSION responses matched by MifareProbe
public final class SignatureTable {

    public static final byte[] NTAG215_VERSION = {};
    public static final byte[] NTAG210_VERSION = {};
    public static final byte[] NTAG213_VERSION = {};
    public static final byte[] NTAG216_VERSION = {};
    public static final byte[] NTAG213F_VERSION = {};
    public static final byte[] NTAG216F_VERSION = {};
    public static final byte[] NTAG_I2C_1K_VERSION = {};
    public static final byte[] NTAG_I2C_1K_ALT_VERSION = {};
    public static final byte[] NTAG_I2C_2K_VERSION = {};
    public static final byte[] NTAG_I2C_2K_ALT_VERSION = {};
    public static final byte[] NTAG_I2C_PLUS_1K_VERSION = {};
    public static final byte[] NTAG_I2C_PLUS_2K_VERSION = {};
    public static final byte[] NTAG210U_VERSION = {};
    /**
     * The four NTAG212 arrays are compared without their last byte, and so is the reply. All the
     * other arrays must equal the reply exactly.
     */
    public static final byte[] NTAG212_VERSION = {};
    public static final byte[] NTAG212_ALT_VERSION = {};
    public static final byte[] NTAG212_THIRD_VERSION = {};
    public static final byte[] NTAG212_FOURTH_VERSION = {};
    public static final byte[] NTAG213_TT_VERSION = {};
    public static final byte[] NTAG223_DNA_VERSION = {};
    public static final byte[] NTAG224_DNA_VERSION = {};
    public static final byte[] NTAG223_DNA_SD_VERSION = {};
    public static final byte[] NTAG224_DNA_SD_VERSION = {};
}
