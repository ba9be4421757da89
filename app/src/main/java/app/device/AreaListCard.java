package app.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import nfc.Register;
import nfc.core.NfcException;
import nfc.core.NfcReader;
import nfc.tags.Iso15693ConfigCommands;

/**
 * Base of the ISO 15693 tags whose user memory is split into areas.
 */
public abstract class AreaListCard {
    public Iso15693ConfigCommands connection;
    public byte[] uid;
    public ExtendedResponseParser parser;
    public int bytesPerBlock = 4;
    public int blockCount;
    public byte[] gliAccess = new byte[0];
    public Dispatcher dispatcher = new Dispatcher();
    // {start, size} in bytes of each area, from loadAreas()
    public List<int[]> areas = new ArrayList<>();

    public AreaListCard(NfcReader reader, byte[] uid) throws NfcException {
        this.uid = Arrays.copyOf(uid, uid.length);
        this.connection = new Iso15693ConfigCommands(reader, this.uid);
    }

    /**
     * Read once from (Extended, when a parser is set) Get System Info, which also gives the block
     * size.
     */
    public int getBlockCount() throws NfcException {
        if (blockCount == 0) {
            int[] size = parser != null ? parser.readMemorySize()
                    : ExtendedResponseParser.memorySize(connection.getSystemInfo(), 1);
            blockCount = size[0];
            bytesPerBlock = size[1];
        }
        return blockCount;
    }

    public int getCapacity() throws NfcException {
        return getBlockCount() * bytesPerBlock;
    }

    public boolean isValidArea(int area) throws NfcException {
        return area >= 1 && area <= getAreaCount();
    }

    public void loadAreas() throws NfcException {
        areas.clear();
        for (int area = 1; area <= getAreaCount(); area++)
            areas.add(new int[]{getAreaStart(area), getAreaEnd(area)});
    }

    /**
     * Sets the memory size the area methods work on; it touches no area method, since the
     * dynamic tags call it before their area registers exist.
     */
    public void configure(int blockCount) throws NfcException {
        this.blockCount = blockCount;
    }

    public void readRegisters() throws NfcException {
        for (Register register : dispatcher.registers)
            register.readValue();
    }

    public abstract int getAreaStart(int area) throws NfcException;

    /**
     * @return the size of the area in bytes
     */
    public abstract int getAreaEnd(int area) throws NfcException;

    public abstract int getAreaCount() throws NfcException;

    /**
     * The registers and password buffers of one tag.
     */
    public static class Dispatcher {
        public List<Register> registers = new ArrayList<>();
        public List<byte[]> keys = new ArrayList<>();

        public void attach(Register register) {
            registers.add(register);
        }

        public void attachKey(byte[] key) {
            keys.add(key);
        }

        // a fresh password buffer holds zeros
        public void initKey(byte[] key) {
            Arrays.fill(key, (byte) 0);
        }
    }
}
