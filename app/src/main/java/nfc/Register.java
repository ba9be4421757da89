package nfc;

import nfc.core.NfcException;

/**
 * A tag register of 1 to 4 bytes whose value is read from the tag once and then cached.
 */
public abstract class Register {
    public enum DataSize {
        BITS_8,
        BITS_16,
        BITS_24,
        BITS_32
    }

    public int address;
    public String name;
    public String description;
    // 1 read only, 2 read and write, 3 lock
    public int access;
    public DataSize type;
    public int cachedValue;
    public boolean needsRefresh = true;

    public Register(int address, String name, String description, int access, int sizeInBytes) {
        this.address = address;
        this.name = name;
        this.description = description;
        this.access = access;
        this.type = DataSize.values()[sizeInBytes - 1];
    }

    public abstract int readValue() throws NfcException;

    public int getValue() throws NfcException {
        if (needsRefresh)
            return readValue();
        return cachedValue;
    }
}
