/*
 * Tests the configuration readers against an in-memory Type V tag. ProtectionConfiguration is
 * checked with one or two areas, with or without tamper, and for EAS message reading.
 * Area1ConfigFile and Area2ConfigFile are checked on a separate register layout. Each tag access
 * goes through call, and each reader gets a fresh NfcVTransport over TagService's wrapper of the
 * stub tag.
 */
package app.nfc.registers;

import static org.junit.Assert.*;
import static stubs.tag.Worker.call;

import java.nio.charset.StandardCharsets;
import nfc.config.Area1ConfigFile;
import nfc.config.Area2ConfigFile;
import nfc.core.NfcException;
import nfc.core.NfcException.ErrorCode;
import nfc.transport.NfcVTransport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.tag.MemoryTag;
import stubs.tag.TagService;

@RunWith(RobolectricTestRunner.class)
public class ProtectionConfigurationTest {
    // area 1 attribute: MEM_ORG (bit 2) set for a single area, access rights 01
    static MemoryTag tag(boolean singleArea, boolean tamper) {
        // Register 4 is the two-byte value 0x1234 that counterValue reads, and register 7's 0x2A
        // is what keyId reads; the other registers are one byte.
        MemoryTag t = MemoryTag.typeV(64)
                .register(0, 0, singleArea ? 0x05 : 0x01, 1).register(1, 0, 0x03, 1).register(2, 0, 1, 1)
                .register(3, 0, 0x01, 1).register(4, 0, 0x1234, 2).register(6, 0, 1, 1).register(7, 0, 0x2A, 1);
        // Register 5 is present only when tamper is wanted. Its presence is what turns
        // tamperSupported on and raises the register count from 7 to 8.
        if (tamper)
            t.register(5, 0, 0x01, 1);
        return t;
    }

    static ProtectionConfiguration open(MemoryTag t) throws Exception {
        return call(() -> new ProtectionConfiguration(new NfcVTransport(TagService.tag(t)), t.uid));
    }

    @Test
    public void readsProtectionConfiguration() throws Exception {
        ProtectionConfiguration pc = open(tag(true, true));
        assertTrue(pc.tamperSupported);
        assertEquals(8, pc.registers.size());
        // The nine expected values trace back to the registers set in tag. For example,
        // RW_PROTECTION_A2 reads 3 from register 1's 0x03, and TAMPER_STATE reads 1 from register
        // 5.
        assertArrayEquals(new int[]{1, 1, 3, 1, 1, 0x1234, 1, 1, 0x2A}, call(() -> new int[]{
                pc.area1Attribute.isSingleArea() ? 1 : 0,
                pc.area1Attribute.getField("RW_PROTECTION_A1").getValue(),
                pc.area2Attribute.getField("RW_PROTECTION_A2").getValue(),
                pc.easSecurity.getField("EAS_SECURITY_WRITE_PROTECTION").getValue(),
                pc.counterConfig.getField("COUNTER_ACTIVITY").getValue(),
                pc.counterValue.getValue(),
                pc.tamperConfig.getField("TAMPER_STATE").getValue(),
                pc.lockConfiguration.getField("LOCK_CONFIGURATION").getValue(),
                pc.keyId.getValue()}));
        // In the single-area layout, area 1 is expected to start at 0 and end at 256.
        assertArrayEquals(new int[]{1, 0, 256}, call(() -> new int[]{pc.getAreaCount(), pc.getAreaStart(1), pc.getAreaEnd(1)}));
    }

    @Test
    public void twoAreasWithoutTamper() throws Exception {
        ProtectionConfiguration pc = open(tag(false, false));
        assertFalse(pc.tamperSupported);
        assertEquals(7, pc.registers.size());
        // With MEM_ORG clear there are two areas, and area 2 is expected to start and end at 128.
        assertArrayEquals(new int[]{2, 128, 128}, call(() -> new int[]{pc.getAreaCount(), pc.getAreaStart(2), pc.getAreaEnd(2)}));
    }

    @Test
    public void readsEasMessage() throws Exception {
        MemoryTag t = tag(true, false);
        // The surrounding spaces must be trimmed from the returned message.
        t.easMessage = " SHOP-42 ".getBytes(StandardCharsets.UTF_8);
        ProtectionConfiguration pc = open(t);
        assertEquals("SHOP-42", call(pc::readEasMessage));
        // The two-byte message ab must make readEasMessage throw with CMD_FAILED.
        t.easMessage = new byte[]{'a', 'b'};
        try {
            call(pc::readEasMessage);
            fail();
        } catch (NfcException e) {
            assertEquals(ErrorCode.CMD_FAILED, e.code);
        }
    }

    @Test
    public void readsSecurityAndPwmConfig() throws Exception {
        // This layout differs from tag: register 3 holds 0x25, read as the three PWM fields
        // checked below, and register 5 holds 7, which keyId reads.
        MemoryTag t = MemoryTag.typeV(64).register(0, 0, 0x01, 1).register(1, 0, 0x02, 1).register(2, 0, 0x01, 1)
                .register(3, 0, 0x25, 1).register(4, 0, 0, 1).register(5, 0, 0x07, 1);
        Area1ConfigFile file = call(() -> new Area1ConfigFile(new NfcVTransport(TagService.tag(t)), t.uid));
        assertArrayEquals(new int[]{1, 1, 2, 1, 7, 2, 128, 128}, call(() -> new int[]{
                file.pwmRFConfig.getField("PWM1_DRIVE").getValue(),
                file.pwmRFConfig.getField("PWM2_DRIVE").getValue(),
                file.pwmRFConfig.getField("DUALITY_MGT").getValue(),
                file.pwmCtrlAttribute.getField("PwmCtrlSecurityAttribute").getValue(),
                file.keyId.getValue(),
                file.getAreaCount(), file.getAreaStart(2), file.getAreaEnd(2)}));
        // Rewriting register 0 to 0x05 sets MEM_ORG, so a freshly built Area2ConfigFile sees a
        // single area ending at 256.
        t.register(0, 0, 0x05, 1);
        Area2ConfigFile single = call(() -> new Area2ConfigFile(new NfcVTransport(TagService.tag(t)), t.uid));
        assertArrayEquals(new int[]{1, 256}, call(() -> new int[]{single.getAreaCount(), single.getAreaEnd(1)}));
    }
}
