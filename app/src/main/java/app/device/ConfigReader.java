/*
 * Reads one configuration register with the Read Configuration command and splits its value into
 * named bit fields. The register id packs the feature id and the offset. readValue stores the
 * decoded value in the Register cache, and each Field reads that cache through getValue.
 */
package app.device;

import java.util.ArrayList;
import java.util.List;
import nfc.Register;
import nfc.core.NfcException;
import nfc.tags.Iso15693ConfigCommands;

/**
 * An ISO 15693 configuration register, read with the Read Configuration command, and its named
 * bit fields.
 */
public class ConfigReader extends Register {
    public Iso15693ConfigCommands connection;
    public int featureId;
    public int offset;
    public int sizeInBytes;
    public List<Object> listeners = new ArrayList<>();
    public List<Field> fields = new ArrayList<>();

    public ConfigReader(Iso15693ConfigCommands connection, int index, String name, String description, int access, int sizeInBytes) {
        this(connection, index, 0, name, description, access, sizeInBytes);
    }

    public ConfigReader(Iso15693ConfigCommands connection, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        // The id packs both addresses, so feature 0x05 at offset 0 gives the id 0x0500.
        super((featureId << 8) | offset, name, description, access, sizeInBytes);
        this.connection = connection;
        this.featureId = featureId;
        this.offset = offset;
        this.sizeInBytes = sizeInBytes;
    }

    /**
     * The answer is [00, value], the value least significant byte first.
     */
    @Override
    public int readValue() throws NfcException {
        byte[] resp = connection.readConfig((byte) featureId, (byte) offset);
        // The answer needs the status byte plus sizeInBytes value bytes; any bytes after those are
        // ignored.
        if (resp.length < sizeInBytes + 1)
            throw new NfcException(NfcException.ErrorCode.CMD_FAILED, resp);
        int value = 0;
        // The value is built least significant byte first: {00, 34, 12} with two value bytes gives
        // 0x1234.
        for (int i = 0; i < sizeInBytes; i++)
            value |= (resp[1 + i] & 0xFF) << (8 * i);
        // Marks the cached value as fresh for later getValue calls.
        cachedValue = value;
        needsRefresh = false;
        return value;
    }

    public void setFields(List<Field> fields) {
        // The list is kept as given, not copied.
        this.fields = fields;
    }

    public Field getField(String name) {
        // Returns the first field with that name, or null when none matches.
        for (Field field : fields)
            if (field.name.equals(name))
                return field;
        return null;
    }

    public class Field {
        public String name;
        public String description;
        public int mask;

        public Field(String name, String description, int mask) {
            this.name = name;
            this.description = description;
            this.mask = mask;
        }

        /**
         * The register bits under the mask, shifted down: mask 0xFF00 on 0x1234 gives 0x12.
         */
        public int getValue() throws NfcException {
            // A zero mask gives 0, because the masked value is 0 whatever the shift is.
            return (ConfigReader.this.getValue() & mask) >>> Integer.numberOfTrailingZeros(mask);
        }
    }
}
