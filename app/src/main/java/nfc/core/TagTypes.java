package nfc.core;

/**
 * Base of the tag objects, and the NFC Forum tag types that TagTransport.detectTagType tells apart.
 */
public class TagTypes {
    public enum TagType {
        NFC_TAG_TYPE_1,
        NFC_TAG_TYPE_2,
        NFC_TAG_TYPE_3,
        NFC_TAG_TYPE_4A,
        NFC_TAG_TYPE_4B,
        NFC_TAG_TYPE_V,
        NFC_TAG_TYPE_B,
        NFC_TAG_TYPE_F,
        NFC_TAG_TYPE_UNKNOWN
    }

    public NfcReader nfcReader;
    public byte[] uid;
    public byte[] data;

    public TagTypes(NfcReader reader) {
        this.nfcReader = reader;
    }
}
