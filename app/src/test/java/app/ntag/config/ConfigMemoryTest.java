package app.ntag.config;

import static org.junit.Assert.*;
import static stubs.tag.Worker.call;

import android.nfc.Tag;
import nfc.core.ByteUtils;
import nfc.core.NfcException;
import nfc.core.NfcException.ErrorCode;
import nfc.tags.Iso15693SystemCommands;
import nfc.transport.NfcVTransport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.tag.MemoryTag;
import stubs.tag.TagService;

@RunWith(RobolectricTestRunner.class)
public class ConfigMemoryTest {
    /**
     * Each register call takes an address, a field index, a value and a byte count that grows with
     * the value: 3 for 0x112233, 4 for 0xA0B0C0D0.
     */
    static MemoryTag tag(int blocks, int area1End, boolean tamper) {
        MemoryTag t = MemoryTag.typeV(blocks)
                .register(0, 0, 0x01, 1).register(0, 1, area1End, 1).register(1, 0, 0x02, 1)
                .register(2, 0, 1, 1).register(2, 1, 0x112233, 3)
                .register(4, 0, 1, 1).register(4, 1, 0x1064, 2).register(4, 2, 0x7C, 1)
                .register(4, 3, 0x01020304, 4).register(4, 4, 0xA0B0C0D0, 4)
                .register(5, 0, 0x05, 1).register(6, 0, 0x5A, 1).register(8, 0, 1, 1)
                .register(254, 0, 0x13, 1).register(255, 0, 0x0101, 2);
        // The seven address-3 fields are what turn tamperSupported on and raise the register count
        // from 15 to 22.
        if (tamper)
            t.register(3, 0, 1, 1).register(3, 1, 0x4353, 2).register(3, 2, 0x4355, 2).register(3, 3, 0x4352, 2)
                    .register(3, 4, 0x53, 1).register(3, 5, 0x4F, 1).register(3, 6, 0x010002, 3);
        return t;
    }

    // as an app does with the Tag it is handed: NfcV ids come LSB first, the tag layer takes them MSB first
    static ConfigMemory open(MemoryTag t) throws Exception {
        Tag tag = TagService.tag(t);
        return call(() -> new ConfigMemory(new NfcVTransport(tag), ByteUtils.reverseBytes(tag.getId())));
    }

    @Test
    public void readsSettings() throws Exception {
        ConfigMemory cm = open(tag(80, 0x3F, true));
        int[] values = call(() -> new int[]{
                cm.area1Protection.getField("RW_PROTECTION_A1").getValue(),
                cm.area1End.getField("END_A1").getValue(),
                cm.area2Protection.getField("RW_PROTECTION_A2").getValue(),
                cm.uniqueTapCodeEnabled.getField("UTC_CFG").getValue(),
                cm.uniqueTapCodeValue.getField("UTC").getValue(),
                cm.andefEnable.getField("ANDEF_EN").getValue(),
                cm.andefConfig.getField("ANDEF_BLOCK").getValue(),
                cm.andefConfig.getField("ANDEF_BYTE").getValue(),
                cm.andefConfig.getField("ANDEF_UTC_EN").getValue(),
                cm.andefSeparator.getValue(),
                cm.andefPrimary.getField("CUSTOM").getValue(),
                cm.andefSecondary.getValue(),
                cm.privacyConfig.getField("DIS_INV").getValue(),
                cm.lockConfig.getField("LCK_AFIP").getValue(),
                cm.revNumber.getValue(),
                cm.keyId.getField("KID").getValue(),
                cm.afiProtection.getField("AFI_PROT").getValue(),
                cm.tamperDetectEventUpdateEnable.getValue(),
                cm.tamperDetectSealMsg.getField("TD_SEAL_MSG").getValue(),
                cm.tamperDetectStatus.getField("TD_LOOP").getValue(),
                cm.tamperDetectStatus.getField("TD_EVENT").getValue()});
        // The ANDEF pair is crossed: andefPrimary reads 0xA0B0C0D0, set as field 4 of address 4,
        // and andefSecondary reads 0x01020304, set as field 3. revNumber comes from address 254
        // and KID from address 6.
        assertArrayEquals(new int[]{1, 0x3F, 2, 1, 0x112233, 1, 0x10, 1, 1, 0x7C, 0xA0B0C0D0, 0x01020304,
                1, 1, 0x13, 0x5A, 1, 1, 0x4353, 1, 2}, values);
        assertTrue(cm.tamperSupported);
        assertEquals(22, cm.registers.size());
    }

    @Test
    public void tagWithoutTamperDetection() throws Exception {
        ConfigMemory cm = open(tag(80, 0x3F, false));
        assertFalse(cm.tamperSupported);
        assertEquals(15, cm.registers.size());
        // Address 254 holds the one-byte 0x13, yet readBlock answers with two bytes, a leading 0
        // and then 0x13.
        assertArrayEquals(new byte[]{0, 0x13}, call(() -> cm.readBlock(254, 0)));
        try {
            // No register was set at address 9, so the read is refused with BAD_PARAMETER.
            cm.readBlock(9, 0);
            fail();
        } catch (NfcException e) {
            assertEquals(ErrorCode.BAD_PARAMETER, e.code);
        }
    }

    @Test
    public void areaLayout() throws Exception {
        ConfigMemory two = open(tag(80, 0x3F, false));
        // END_A1 = 0x3F gives area 1 (0x3F + 1) × 4 = 256 bytes. The 80-block tag holds 320 bytes,
        // so area 2 starts at 256 and getAreaEnd(2) answers the remaining 64.
        assertArrayEquals(new int[]{2, 0, 256, 256, 64}, call(() -> new int[]{two.getAreaCount(),
                two.getAreaStart(1), two.getAreaEnd(1), two.getAreaStart(2), two.getAreaEnd(2)}));
        // END_A1 = 79 is the tag's last block, so area 1 takes all 80 × 4 = 320 bytes and only one
        // area exists.
        ConfigMemory one = open(tag(80, 79, false));
        assertArrayEquals(new int[]{1, 320}, call(() -> new int[]{one.getAreaCount(), one.getAreaEnd(1)}));
        // END_A1 past block 127 on a 256-block tag
        ConfigMemory big = open(tag(256, 0x9F, false));
        // (0x9F + 1) × 4 = 640 bytes for area 1; the 256-block tag holds 1024 bytes, which leaves
        // 384 for area 2.
        assertArrayEquals(new int[]{0x9F, 2, 640, 640, 384}, call(() -> new int[]{big.getArea1End(),
                big.getAreaCount(), big.getAreaEnd(1), big.getAreaStart(2), big.getAreaEnd(2)}));
        try {
            // With a single area, asking for area 2 is a BAD_PARAMETER.
            call(() -> one.getAreaStart(2));
            fail();
        } catch (NfcException e) {
            assertEquals(ErrorCode.BAD_PARAMETER, e.code);
        }
    }

    @Test
    public void presentsPassword() throws Exception {
        MemoryTag t = tag(80, 0x3F, false);
        t.passwords[2] = new byte[]{1, 2, 3, 4};
        // Password 2 guards the blocks from 64 upward, so block 70 is protected until that key is
        // presented.
        t.protectedFrom = 64;
        ConfigMemory cm = open(t);
        NfcVTransport transport = (NfcVTransport) cm.connection.reader;
        Iso15693SystemCommands commands = new Iso15693SystemCommands(transport, t.uid);
        try {
            // Flag byte 0x22 sets the ISO 15693 addressed and high-data-rate bits, which is why
            // the uid goes along with the command.
            call(() -> commands.readSingleBlock((byte) 70, (byte) 0x22, t.uid));
            fail();
        } catch (NfcException e) {
            assertEquals(ErrorCode.ISO15693_BLOCK_PROTECTED, e.code);
        }
        try {
            // A key that differs from the stored one in its last byte fails with CMD_FAILED.
            call(() -> { cm.writeKey(2, new byte[]{1, 2, 3, 5}); return null; });
            fail();
        } catch (NfcException e) {
            assertEquals(ErrorCode.CMD_FAILED, e.code);
        }
        call(() -> { cm.writeKey(2, new byte[]{1, 2, 3, 4}); return null; });
        // After the right key, the block-70 read that failed above answers, here with 5 bytes.
        assertEquals(5, call(() -> commands.readSingleBlock((byte) 70, (byte) 0x22, t.uid)).length);
        assertEquals(1, transport.state);
        // Key ids -1 and 4 are refused with BAD_PARAMETER, while id 2 was accepted above.
        for (int id : new int[]{-1, 4})
            try {
                cm.writeKey(id, new byte[4]);
                fail();
            } catch (NfcException e) {
                assertEquals(ErrorCode.BAD_PARAMETER, e.code);
            }
    }
}
