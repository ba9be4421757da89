/*
 * Builds the configuration view of a tag whose user memory can have one or two areas. The
 * constructor creates one ConfigReader per configuration register over the shared connection, keys
 * them by register index in a TreeMap, attaches them to the inherited dispatcher and reads them,
 * then adds listeners and configures the block count. The area methods derive the layout from the
 * area 1 attribute's memory organization bit and the card capacity. readEasMessage sends a raw
 * command and decodes the reply as text. area1Attribute must be assigned before any area method
 * runs, because each of those methods reads it.
 */
package app.nfc.registers;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import app.device.AreaListCard;
import app.device.ConfigReader;
import nfc.core.NfcException;
import nfc.core.NfcReader;

@SuppressWarnings("serial")
public class ProtectionConfiguration extends AreaListCard {

    public ProtectionConfiguration(NfcReader reader, byte[] uid)
            throws NfcException
    {
        super(reader, uid);
        easSetupPending=false;
        // Each map key mirrors the register's index argument, so iterating the TreeMap follows
        // register order 0 to 7.
        registers= new TreeMap<Integer, ConfigReader>();
        area1Attribute=new Area1SecurityAttribute(connection,0,
                "Area1SecurityAttribute",
                "Bits [1:0] : Area 1 access rights\n" +
                        "Bit  [2]   : Memory organization:\n" +
                        "              0: two areas\n" +
                        "              1: single area\n" +
                        "Bits [7:3] : RFU",
                2,1);
        area2Attribute=new Area2SecurityAttribute(connection,1,
                "Area2SecurityAttribute",
                "Bits [1:0] : Area 2 access rights\n" +
                        "Bits [7:2] : RFU",
                2,1);
        lockConfiguration=new LockConfiguration(connection,6,
                "LockConfiguration",
                "Bit [0]    : Lock configuration\n" +
                        "Bits [7:1] : RFU",
                2,1);
        keyId=new KeyId(connection,7,
                "KeyId",
                "Bits [7:0] : Key Id",
                1,1);

        easSecurity=new EasSecurityActivation(connection,2,
                "EasSecurityActivation",
                "Bit [0] : EAS security write protection\n" +
                        "              0b: EAS parameters not write protected\n" +
                        "              1b: EAS parameters are write protected by " +
                        "configuration password\n" +
                        "Bits [7:1] : RFU",
                2,1);
        counterConfig=new CounterConfiguration(connection,3,
                "CounterConfiguration",
                "Bit [0] : Counter activity\n" +
                        "              0b: Counter is disabled\n" +
                        "              1b: Counter is enabled\n" +
                        "Bit [1] : Counter value reset\n" +
                        "              0b: don't care for counter\n" +
                        "              1b: Counter is reset\n" +
                        "Bits [7:2] : RFU",
                2,1);
        counterValue=new CounterValue(connection,4,
                "CounterValue",
                "Bit [15:0] : Counter value",
                1,2);
        tamperConfig=new TamperConfiguration(connection,5,
                "TamperConfiguration",
                "Bits [0] : State of tamper\n" +
                        "              0b: Loop is opened. Tamper is detected\n" +
                        "              1b: Loop is closed. No tamper detected\n" +
                        "Bits [7:1] : RFU",
                1,1);
        // reading the tamper state tells whether the tag supports it
        try {
            // Reading TAMPER_STATE doubles as a probe: if the read returns, the tag is treated as
            // supporting tamper detection.
            ConfigReader.Field myField;
            myField=tamperConfig.getField("TAMPER_STATE");
            myField.getValue();
            tamperSupported = true;

        } catch(NfcException e) {
            // Only the error whose code ordinal is 23 marks tamper as unsupported; other errors
            // are printed, and tamperSupported keeps its initial false, so key 5 is skipped in
            // both cases.
            if(e.code.ordinal()!=23)
                e.printStackTrace();
            else
                tamperSupported = false;
        }
        registers.put(0, area1Attribute);
        registers.put(1, area2Attribute);
        registers.put(2, easSecurity);
        registers.put(3, counterConfig);
        registers.put(4, counterValue);
        // Without tamper support, key 5 is left out, which leaves registers with seven entries and
        // a gap between keys 4 and 6.
        if(tamperSupported)
            registers.put(5, tamperConfig);
        registers.put(6, lockConfiguration);
        registers.put(7, keyId);

        // register all objects on the RegisterCenter
        for(Map.Entry<Integer, ConfigReader> entry : registers.entrySet()) {
            // Registers are attached in ascending key order, before readRegisters is called.
            dispatcher.attach(entry.getValue());
        }

        readRegisters();

        // The second argument matches the attribute's register key; these listeners are added only
        // after the first readRegisters call.
        area1Attribute.listeners.add(new SecurityAttributeListener(this,0));
        area2Attribute.listeners.add(new SecurityAttributeListener(this,1));

        // A failed EAS read is swallowed here, so construction still finishes and reaches
        // configure.
        if(easSetupPending) {
            try {
                readEasMessage();
            } catch(NfcException e) {
                // ignore
            }
        }
        configure(getBlockCount());
    }

    public Area1SecurityAttribute area1Attribute;
    public Area2SecurityAttribute area2Attribute;
    public LockConfiguration lockConfiguration;
    public KeyId keyId;
    public EasSecurityActivation easSecurity;
    public CounterConfiguration counterConfig;
    public CounterValue counterValue;
    public TamperConfiguration tamperConfig;
    /**
     * Set by the constructor's TAMPER_STATE probe, and decides whether tamperConfig goes into
     * registers.
     */
    public boolean tamperSupported = false;
    public TreeMap<Integer, ConfigReader> registers;
    public boolean easSetupPending = false;


    @Override
    public int getAreaStart(int areaIndex) throws NfcException {
        NfcException.ErrorCode err = NfcException.ErrorCode.BAD_PARAMETER;
        if(!isValidArea(areaIndex))
            throw new NfcException(err);

        // area 1 always starts at the beginning of user memory
        if(!isValidArea(areaIndex))
            throw new NfcException(err);

        // Area 2 starts where getAreaEnd puts the split, rounded down to a whole block: with
        // capacity 510 and 4 bytes per block, 255 / 4 = 63 and 63 * 4 = 252. Any other valid index
        // starts at 0.
        int result = (areaIndex==2)
                ? getAreaEnd(areaIndex) / bytesPerBlock
                : 0;
        result*=bytesPerBlock;
        return result;
    }

    @Override
    public int getAreaEnd(int areaIndex) throws NfcException {
        NfcException.ErrorCode err = NfcException.ErrorCode.BAD_PARAMETER;
        if(!isValidArea(areaIndex)) throw new NfcException(err);
        // Both valid indexes get the same end: the full capacity for a single area, otherwise half
        // of it. For example, 512 gives 256, and an odd capacity loses a byte to integer division.
        return area1Attribute.isSingleArea() ? getCapacity()
                                             : getCapacity() /2;
    }

    @Override
    public int getAreaCount() throws NfcException {
        // The count comes from isSingleArea on every call, giving 1 or 2.
        return area1Attribute.isSingleArea() ? 1 : 2;
    }

    public String readEasMessage() throws NfcException {
        NfcException.ErrorCode err = NfcException.ErrorCode.CMD_FAILED;
        // Bit 0x40 is cleared from the connection's flags before they fill the first command byte
        // and decide whether the UID is appended.
        byte flags=(byte)(connection.flags & ~0x40);
        byte[] uid=this.uid;

        // The command is 3 bytes long, or 11 when addressed, so that the 8-byte UID fits from
        // offset 3.
        byte[] cmd = new byte[3 + (connection.isAddressed(flags) ? 8 : 0)];
        cmd[0] = flags;
        cmd[1] = (byte)0xA5;
        cmd[2] = 0x02;
        if (connection.isAddressed(flags)) connection.writeUid(cmd, 3, uid);

        byte[] answer = connection.transceive("enableEAS", cmd);
        // The answer must exceed 3 bytes; its first byte is dropped and the rest is decoded as
        // UTF-8 and trimmed. A shorter answer throws CMD_FAILED carrying the raw bytes.
        if(answer.length>3) {
            byte[] payload = Arrays.copyOfRange(answer, 1, answer.length);
            if(payload.length>0) {
                String eas;
                try {
                    eas = new String(payload, "UTF-8");
                } catch(UnsupportedEncodingException e) {
                    throw new NfcException(err, answer);
                }
                eas = eas.trim();
                return eas;
            }
        }
        throw new NfcException(err, answer);
    }

}
