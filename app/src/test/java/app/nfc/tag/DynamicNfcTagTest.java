package app.nfc.tag;

import static org.junit.Assert.*;
import static stubs.tag.Worker.call;

import nfc.transport.NfcVTransport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.tag.MemoryTag;
import stubs.tag.TagService;

@RunWith(RobolectricTestRunner.class)
public class DynamicNfcTagTest {
    // 512 blocks; ENDA1..3 = 3, 7, 0x3F: areas end at blocks 31, 63 and 511
    static MemoryTag tag() {
        MemoryTag t = MemoryTag.typeV(512);
        // The index is the register address: values[addr] goes into field 0 of register addr as
        // one byte, so addresses 5, 7 and 9 hold the area ends 3, 7 and 0x3F.
        int[] values = {0x81, 0x03, 0x01, 0x02, 0x05, 3, 0x01, 7, 0x00, 0x3F, 0x03};
        for (int addr = 0; addr < values.length; addr++)
            t.register(addr, 0, values[addr], 1);
        // The mailbox fields are expected to read the 1, 7 and 0x85 set here on registers 0x0D to
        // 0x0F.
        return t.register(0x0D, 0, 1, 1).register(0x0E, 0, 0x07, 1).register(0x0F, 0, 0x85, 1);
    }

    @Test
    public void readsRegistersAndAreas() throws Exception {
        MemoryTag t = tag();
        DynamicNfcTag dt = call(() -> new DynamicNfcTag(new NfcVTransport(TagService.tag(t)), t.uid, true));
        assertArrayEquals(new int[]{0x81, 3, 1, 2, 5, 1, 0, 3, 1, 7, 0x85, 0x81, 1, 1}, call(() -> new int[]{
                dt.gpo.getValue(), dt.itTime.getValue(), dt.rfConfig.getValue(), dt.eventCounter.getValue(),
                dt.sysArea1.getValue(), dt.sysArea2.getValue(), dt.sysArea3.getValue(), dt.sysArea4.getValue(),
                dt.mbMode.getValue(), dt.mbWatchdog.getValue(), dt.mbStatus.getValue(),
                dt.gpoControlDyn.getValue(), dt.ehControlDyn.getValue(), dt.mbControlDyn.getValue()}));
        assertEquals(3, dt.areas.size());
        // Area starts are the block ends above times four: area 1 ends after block 31, so area 2
        // starts at 32 × 4 = 128; area 2 ends after block 63, so area 3 starts at 64 × 4 = 256.
        assertArrayEquals(new int[]{3, 0, 128, 128, 128, 256, 1792, 7}, call(() -> new int[]{dt.getAreaCount(),
                dt.getAreaStart(1), dt.getAreaEnd(1), dt.getAreaStart(2), dt.getAreaEnd(2),
                dt.getAreaStart(3), dt.getAreaEnd(3), dt.mailboxSlot2.getEndUnits()}));
    }

    @Test
    public void reducedTagsBuildTheirSlotsLate() throws Exception {
        MemoryTag t = tag();
        DynamicTagLite lite = call(() -> new DynamicTagLite(new NfcVTransport(TagService.tag(t)), t.uid));
        DynamicTagPlus plus = call(() -> new DynamicTagPlus(new NfcVTransport(TagService.tag(t)), t.uid));
        // The lite tag has no gpo, yet its mbStatus still reads the 0x85 of register 0x0F and its
        // area table matches the full tag's.
        assertNull(lite.gpo);
        assertArrayEquals(new int[]{3, 256, 0x85}, call(() -> new int[]{lite.getAreaCount(), lite.getAreaStart(3), lite.mbStatus.getValue()}));
        // The plus tag reports the same 1792 end for area 3 as DynamicNfcTag.
        assertArrayEquals(new int[]{3, 1792}, call(() -> new int[]{plus.getAreaCount(), plus.getAreaEnd(3)}));
    }
}
