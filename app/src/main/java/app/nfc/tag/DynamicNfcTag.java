/*
 * Models a tag whose three mailbox slot registers split its memory into up to four areas. The
 * constructor installs an extended response parser and, when preInit is set, builds the dynamic
 * and energy control registers, initializes each one, and loads the areas. The area methods work
 * out byte offsets, lengths and the area count from the last block and end units of each slot
 * register, converting blocks to bytes with bytesPerBlock. Registers are kept in TreeMaps keyed by
 * address, so initialization walks them in ascending address order.
 */
package app.nfc.tag;

import app.device.AreaListCard;
import app.util.Initializer;
import app.device.ExtendedResponseParser;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;
import nfc.core.NfcException;
import nfc.core.NfcException.ErrorCode;
import nfc.core.NfcReader;
import nfc.Register;
import nfc.tags.Iso15693ConfigCommands;

/**
 * Tag whose mailbox slot registers divide memory into up to four areas.
 */
public class DynamicNfcTag extends AreaListCard {

    // dynamic registers
    public GpoRegister gpo;
    public ItTimeRegister itTime;
    public RfConfigRegister rfConfig;
    public EventCounterRegister eventCounter;
    /**
     * Each slot holds the last block of the area it closes, so areas 2 to 4 begin one block after
     * slots 1 to 3.
     */
    public MailboxSlotRegister mailboxSlot1;
    public MailboxSlotRegister mailboxSlot2;
    public MailboxSlotRegister mailboxSlot3;
    public SysAreaRegister sysArea1;
    public SysAreaRegister sysArea2;
    public SysAreaRegister sysArea3;
    public SysAreaRegister sysArea4;
    public MbModeRegister mbMode;
    public MbWatchdogRegister mbWatchdog;
    public MbStatusRegister mbStatus;

    /**
     * Only the constructor creates this map, and only when preInit is true; otherwise it stays
     * null and initRegisters would fail on its first put.
     */
    public TreeMap<Integer, Register> registersByAddress;

    public TreeMap<Integer, Register> energyRegisters;
    public GpoControlDynRegister gpoControlDyn;
    public EhControlDynRegister ehControlDyn;
    public MbControlDynRegister mbControlDyn;

    /**
     * With preInit false, no registers are created here; a subclass must assign the mailbox slot
     * registers before any area method runs.
     */
    public DynamicNfcTag(NfcReader reader, byte[] uid, boolean preInit) throws NfcException {
        super(reader, uid);
        // The parser is built on the connection set up by the super constructor, so it cannot be
        // created before super returns.
        ExtendedResponseParser extendedParser = new ExtendedResponseParser(connection);
        parser = extendedParser;
        // The extended parser is installed before any register is created below.
        Initializer.init(extendedParser);
        if (preInit) {
            // initRegisters puts into this map, so it must exist first.
            registersByAddress = new TreeMap<>();
            initRegisters(connection);
            // These reuse keys 0x00, 0x02 and 0x0D from registersByAddress, so they need their own
            // map.
            energyRegisters = new TreeMap<>();
            gpoControlDyn = new GpoControlDynRegister(connection, 0x00, "GPO Control Dyn", "Dynamically enable/disable interrupts on GPO", 2, 1);
            ehControlDyn = new EhControlDynRegister(connection, 0x02, "EH Control Dyn", "Energy Harvesting management and usage status", 2,1);
            mbControlDyn = new MbControlDynRegister(connection, 0x0D, "MB Control Dyn", "Fast Transfer Mode control and status");
            energyRegisters.put(0x00, gpoControlDyn);
            energyRegisters.put(0x02, ehControlDyn);
            energyRegisters.put(0x0D, mbControlDyn);
            for (Map.Entry<Integer, Register> regEntry : energyRegisters.entrySet()) {
                Initializer.init(regEntry.getValue());
            }
            Arrays.copyOf(gliAccess, gliAccess.length);
            // Runs only after the mailbox slot registers exist.
            loadAreas();
        }
        // Runs whether or not preInit is set.
        configure(getBlockCount());
    }

    @Override
    public int getAreaStart(int areaId) throws NfcException {
        if (!isValidArea(areaId)) {
            throw new NfcException(ErrorCode.BAD_PARAMETER);
        }
        int rc;
        switch (areaId) {
            case 1:
                rc = 0;
                break;
            case 2:
                // For example, if slot 1 ends at block 15 and bytesPerBlock is 4, area 2 starts at
                // (15+1)*4 = 64 bytes.
                rc = mailboxSlot1.getAreaLastBlock()+1;
                break;
            case 3:
                rc = mailboxSlot2.getAreaLastBlock()+1;
                break;
            case 4:
                rc = mailboxSlot3.getAreaLastBlock()+1;
                break;
            default:
                throw new NfcException(ErrorCode.BAD_PARAMETER);
        }
        // Area 1 always starts at offset 0, whatever the slot values are.
        return rc*bytesPerBlock;
    }

    @Override
    public int getAreaEnd(int areaId) throws NfcException {
        // No isValidArea check runs here; only the switch default rejects bad ids.
        int rc;
        switch (areaId) {
            case 1:
                rc = mailboxSlot1.getAreaLastBlock()+1;
                break;
            case 2:
                rc = mailboxSlot2.getAreaLastBlock() - mailboxSlot1.getAreaLastBlock();
                break;
            case 3:
                rc = mailboxSlot3.getAreaLastBlock() - mailboxSlot2.getAreaLastBlock();
                break;
            case 4:
                // Measured against the whole tag, using its block count minus one.
                rc = getBlockCount()-1 - mailboxSlot3.getAreaLastBlock();
                break;
            default:
                throw new NfcException(ErrorCode.BAD_PARAMETER);
        }
        return rc*bytesPerBlock;
    }

    @Override
    public int getAreaCount() throws NfcException {
        // Assumes getCapacity is a whole multiple of bytesPerBlock; any remainder is dropped by
        // the integer division.
        int blockCount = getCapacity()/bytesPerBlock;
        // a slot whose end differs from this value splits off one more area
        int memoryEnd = (byte) ((blockCount - 1 - 7) / 8) & 0xFF;
        int rc = 0;
        // If all three slot ends equal memoryEnd, no extra area is split off and the count stays
        // at one.
        int endUnitsOfSlot1 = mailboxSlot1.getEndUnits();
        int endUnitsOfSlot2 = mailboxSlot2.getEndUnits();
        int endUnitsOfSlot3 = mailboxSlot3.getEndUnits();
        // Only the low 8 bits of each end are compared.
        if ((endUnitsOfSlot1 & 0xFF) != memoryEnd) {
            rc++;
        }
        if ((endUnitsOfSlot2 & 0xFF) != memoryEnd) {
            rc++;
        }
        if ((endUnitsOfSlot3 & 0xFF) != memoryEnd) {
            rc++;
        }
        // One area always exists, so the result is 1..4.
        rc++;
        return rc;
    }

    /**
     * Creates every dynamic register on the given connection, keys each one by its register
     * address, then initializes them all. The caller must have created registersByAddress before
     * calling this.
     */
    public void initRegisters(Iso15693ConfigCommands connection) {
        gpo = new GpoRegister(connection, 0x00, "GPO", "Enable/disable ITs on GPO", 2, 1);
        itTime = new ItTimeRegister(connection, 0x01, "IT_Time", "Interrupt pulse duration", 2, 1);
        rfConfig = RfConfigRegister.create(connection);
        eventCounter = EventCounterRegister.create(connection);
        mailboxSlot1 = MailboxSlotRegister.create(connection, 1);
        mailboxSlot1.listeners.add(new Object() {});
        mailboxSlot2 = MailboxSlotRegister.create(connection, 2);
        mailboxSlot2.listeners.add(new Object() {});
        mailboxSlot3 = MailboxSlotRegister.create(connection, 3);
        mailboxSlot3.listeners.add(new Object() {});
        sysArea1 = SysAreaRegister.create(connection, 1);
        sysArea2 = SysAreaRegister.create(connection, 2);
        sysArea3 = SysAreaRegister.create(connection, 3);
        sysArea4 = SysAreaRegister.create(connection, 4);
        // Shares address 0x0D with mbControlDyn, which is why the energy registers sit in a
        // separate map.
        mbMode = new MbModeRegister(connection, 0x0D, "MB_MODE", "Fast Transfer Mode state after power on",2, 1);
        mbWatchdog = new MbWatchdogRegister(connection, 0x0E, "MB_WDG", "Mail box Watch dog duration = Maximum time " +
                "before message is automatically released", 2, 1);
        mbStatus = MbStatusRegister.create(connection);

        // Addresses 0x0B and 0x0C are not mapped.
        registersByAddress.put(0x00, gpo);
        registersByAddress.put(0x01, itTime);
        registersByAddress.put(0x02, rfConfig);
        registersByAddress.put(0x03, eventCounter);
        registersByAddress.put(0x04, sysArea1);
        registersByAddress.put(0x05, mailboxSlot1);
        registersByAddress.put(0x06, sysArea2);
        registersByAddress.put(0x07, mailboxSlot2);
        registersByAddress.put(0x08, sysArea3);
        registersByAddress.put(0x09, mailboxSlot3);
        registersByAddress.put(0x0A, sysArea4);
        registersByAddress.put(0x0D, mbMode);
        registersByAddress.put(0x0E, mbWatchdog);
        registersByAddress.put(0x0F, mbStatus);

        // The TreeMap visits registers in ascending address order.
        for (Map.Entry<Integer, Register> regEntry : registersByAddress.entrySet()) {
            Initializer.init(regEntry.getValue());
        }
    }

    /**
     * Names the three GPO event kinds; the static block below pairs each one with a byte pattern.
     */
    public enum GpoEvent {
        INTERRUPT,
        SET,
        RESET
    }

    static {
        EnumMap<GpoEvent, Byte> gpoEventToLast4bits = new EnumMap<>(GpoEvent.class);
        gpoEventToLast4bits.put(GpoEvent.INTERRUPT, (byte) 0b10000000);
        gpoEventToLast4bits.put(GpoEvent.SET, (byte) 0b00000000);
        gpoEventToLast4bits.put(GpoEvent.RESET, (byte) 0b00000001);
    }
}
