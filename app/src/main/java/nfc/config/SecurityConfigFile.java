/*
 * Builds the security configuration card from six one-block registers at addresses 0x00 to 0x05.
 * Each is created on the inherited connection, stored by address and attached to the inherited
 * dispatcher before loadAreas runs. A SecurityAttributeListener is then hooked to the area 1
 * attribute and configure receives the block count. Last, the read and write key buffers are
 * attached and initialized. Area layout answers come from the memory-organization bit that
 * area1Attribute reports through isSingleArea.
 */
package nfc.config;

import app.device.AreaListCard;
import app.nfc.registers.Area1SecurityAttribute;
import app.nfc.registers.Area2SecurityAttribute;
import app.nfc.registers.KeyId;
import app.nfc.registers.LockConfiguration;
import app.nfc.registers.SecurityAttributeListener;
import nfc.core.NfcException;
import nfc.core.NfcReader;
import nfc.Register;

import java.util.Map;
import java.util.TreeMap;

/**
 * Config file holding the security attribute, PWM and lock registers.
 */
public abstract class SecurityConfigFile extends AreaListCard {

    /**
     * Registers keyed by address; as a TreeMap it iterates in ascending address order, 0x00 first.
     */
    public TreeMap<Integer, Register> registers;

    public Area1SecurityAttribute area1Attribute;
    public Area2SecurityAttribute area2Attribute;
    public PwmCtrlSecurityRegister pwmCtrlAttribute;
    public PwmRFConfigRegister pwmRFConfig;
    public LockConfiguration lockConfig;
    public KeyId keyId;

    /*
     * Password buffers
     */
    public byte[] readKey = new byte[4];
    public byte[] writeKey = new byte[4];

    /**
     * Each register gets this.connection, its address, name, description, byte count and block
     * count; all use one block, and only keyId declares 1 byte instead of 2.
     */
    public SecurityConfigFile(NfcReader reader, byte[] uid) throws NfcException {
        super(reader, uid);

        registers = new TreeMap<>();

        area1Attribute = new Area1SecurityAttribute(
            this.connection,
            0x00,
            "Area1SecurityAttribute",
            "Bits [1:0] : Area 1 access rights\nBit  [2]   : Memory organization:\n              0: two areas\n              1: single area\nBits [7:3] : RFU",
            2,
            1
        );
        area2Attribute = new Area2SecurityAttribute(
            this.connection,
            0x01,
            "Area2SecurityAttribute",
            "Bits [1:0] : Area 2 access rights\nBits [7:2] : RFU",
            2,
            1
        );
        pwmCtrlAttribute = new PwmCtrlSecurityRegister(
            this.connection,
            0x02,
            "PwmCtrlSecurityAttribute",
            "Bits [1:0] : PWM Control access rights\nBits [7:2] : RFU",
            2,
            1
        );
        pwmRFConfig = new PwmRFConfigRegister(
            this.connection,
            0x03,
            "PwmRFConfigRegister",
            "Bits [1:0] : PWM1 output driver trimming\nBits [3:2] : PWM2 output driver trimming\nBits [6:4] : PWM noise reduction during RF\nBit  [7]   : RFU",
            2,
            1
        );
        lockConfig = new LockConfiguration(
            this.connection,
            0x04,
            "LockConfiguration",
            "Bit [0]    : Lock configuration\nBits [7:1] : RFU",
            2,
            1
        );
        keyId = new KeyId(
            this.connection,
            0x05,
            "KeyId",
            "Bits [7:0] : Key Id",
            1,
            1
        );

        /* Add all registers */
        registers.put(0x00, area1Attribute);
        registers.put(0x01, area2Attribute);
        registers.put(0x02, pwmCtrlAttribute);
        registers.put(0x03, pwmRFConfig);
        registers.put(0x04, lockConfig);
        registers.put(0x05, keyId);

        /* Attach all to Dispatcher */
        for (Map.Entry<Integer, Register> register : registers.entrySet()) {
            // Attachment follows the TreeMap order, so the dispatcher receives the registers from
            // 0x00 through 0x05.
            super.dispatcher.attach(register.getValue());
        }
        // loadAreas runs after all six registers are attached to the dispatcher.
        this.loadAreas();

        // The listener is added after loadAreas, so it is not on the list while that call runs.
        area1Attribute.listeners.add(new SecurityAttributeListener(this));
        this.configure(this.getBlockCount());

        /* Init passwords */
        dispatcher.attachKey(this.readKey);
        dispatcher.initKey(this.readKey);
        dispatcher.attachKey(this.writeKey);
        dispatcher.initKey(this.writeKey);
    }

    @Override
    public int getAreaStart(int area) throws NfcException {
        if (!isValidArea(area)) {
            throw new NfcException(NfcException.ErrorCode.BAD_PARAMETER);
        }
        if (!isValidArea(area)) {
            throw new NfcException(NfcException.ErrorCode.BAD_PARAMETER);
        }
        // Area 1 starts at byte 0, and area 2 at block 0x20 scaled by bytesPerBlock; with 4 bytes
        // per block, area 2 starts at 0x80.
        return (area == 2 ? 0x20 : 0x00) * this.bytesPerBlock;
    }

    @Override
    public int getAreaEnd(int area) throws NfcException {
        if (!isValidArea(area)) {
            throw new NfcException(NfcException.ErrorCode.BAD_PARAMETER);
        }
        // The result depends only on the memory-organization bit, not on which valid area was
        // asked for: 0x100 for a single area, 0x80 for two.
        if (this.area1Attribute.isSingleArea()) {
            return 0x100;
        } else {
            return 0x80;
        }
    }

    @Override
    public int getAreaCount() throws NfcException {
        return this.area1Attribute.isSingleArea() ? 1 : 2;
    }
}
