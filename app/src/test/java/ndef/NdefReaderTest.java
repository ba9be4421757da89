/*
 * Tests the NFC Forum Type 2 reading stack on MemoryTag stubs behind NfcATransport. The tests
 * cover block reads with sector switching, the capability container, the TLV area scan, parsing of
 * lock and memory control TLVs, merging of byte ranges and reading a little-endian register. call
 * runs a tag operation and returns its result, while failure returns the ErrorCode the operation
 * ends with, so error paths are checked by code.
 */
package ndef;

import static org.junit.Assert.*;
import static stubs.tag.Worker.call;
import static stubs.tag.Worker.failure;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import java.util.ArrayList;
import java.util.List;
import nfc.Tlv;
import nfc.core.NfcException;
import nfc.core.NfcException.ErrorCode;
import nfc.tags.Type2TagReader;
import nfc.transport.NfcATransport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.tag.MemoryTag;
import stubs.tag.TagService;

@RunWith(RobolectricTestRunner.class)
public class NdefReaderTest {
    /**
     * This message is written into the tag built below, and its length is checked again by the TLV
     * scan.
     */
    static final NdefMessage URI = new NdefMessage(NdefRecord.createUri("https://example.com/p/1"));

    // 64 pages, a 144-byte data area whose dynamic lock bits sit at byte 160
    static MemoryTag tag() {
        // 64 pages of 4 bytes give 256 bytes of memory.
        MemoryTag t = MemoryTag.type2(64);
        byte[] msg = URI.toByteArray();
        // Byte 12 is the capability container: E1 10, then 0x12 × 8 = 144 bytes of data area. From
        // byte 16 come a lock control TLV with a 3-byte value, then the NDEF TLV tag 03 and the
        // message length, so the message starts at byte 23 and a terminator FE follows it.
        t.write(12, 0xE1, 0x10, 0x12, 0x00).write(16, 0x01, 0x03, 0xA0, 0x10, 0x44, 0x03, msg.length);
        System.arraycopy(msg, 0, t.memory, 23, msg.length);
        return t.write(23 + msg.length, 0xFE);
    }

    @Test
    public void readsBlocks() throws Exception {
        // 300 pages reach past the first 256-page sector, and the eight bytes are written at page
        // 257.
        MemoryTag t = MemoryTag.type2(300).write(4 * 257, 1, 2, 3, 4, 5, 6, 7, 8);
        Type2TagReader reader = new Type2TagReader(new NfcATransport(TagService.tag(t)));
        byte[] first = call(() -> reader.readBlocks(0, 5));
        // 5 pages × 4 bytes; bytes 4 to 7 are page 1 of the stub's starting memory.
        assertEquals(20, first.length);
        assertArrayEquals(new byte[]{0x33, 0x44, 0x55, 0x66}, java.util.Arrays.copyOfRange(first, 4, 8));
        // sector 1 after SECTOR SELECT (the tag does not answer its packet 2), then back to sector 0
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, call(() -> reader.readBlocks(257, 2)));
        assertArrayEquals(new byte[]{0x33, 0x44, 0x55, 0x66}, call(() -> reader.readBlocks(1, 1)));
        // NAK past the end of memory
        Type2TagReader small = new Type2TagReader(new NfcATransport(TagService.tag(MemoryTag.type2(16))));
        // A 16-page tag ends at page 15, so page 16 is past the end.
        assertEquals(ErrorCode.CMD_FAILED, failure(() -> small.readBlocks(16, 1)));
    }

    @Test
    public void readsCapabilityContainer() throws Exception {
        CapabilityContainerReader cc = new CapabilityContainerReader(new Type2TagReader(new NfcATransport(TagService.tag(tag()))));
        assertArrayEquals(new byte[]{(byte) 0xE1, 0x10, 0x12, 0x00}, call(cc::toBytes));
        // The data area size comes from CC byte 2: 0x12 × 8.
        assertEquals(144, cc.maxDataSize);
        CapabilityContainerReader blank = new CapabilityContainerReader(new Type2TagReader(new NfcATransport(TagService.tag(MemoryTag.type2(64)))));
        // A tag without E1 in its CC, and a header of only three bytes, both count as an invalid
        // CC.
        assertEquals(ErrorCode.INVALID_CCFILE, failure(blank::toBytes));
        assertEquals(ErrorCode.INVALID_CCFILE, failure(() -> { cc.parseHeader(new byte[3]); return null; }));
    }

    @Test
    public void analysesTlvArea() throws Exception {
        NfcATransport transport = new NfcATransport(TagService.tag(tag()));
        NdefReader reader = call(() -> new NdefFileReader(transport, new byte[]{(byte) 0xE1, 0x10, 0x12, 0x00}));
        // The data area starts at byte 16 and runs 144 bytes to byte 160, which is page 40.
        assertEquals(40, reader.endBlock);
        assertEquals(144, reader.tlvAreaSize);
        assertEquals(140, reader.tlvAreaRemaining);
        List<Tlv> tlvs = call(reader::readTlvs);
        // The three are the lock control TLV, the NDEF TLV and the terminator.
        assertEquals(3, tlvs.size());
        assertEquals(0x03, tlvs.get(1).tag);
        // The size counts the tag byte and the one-byte length field as well as the message.
        assertEquals(2 + URI.toByteArray().length, tlvs.get(1).size);
        reader.reset();
        assertTrue(reader.ccFile.needsRefresh);
        // a blank data area: a leading NULL TLV ends the list
        NdefReader blank = call(() -> new NdefReader(new NfcATransport(TagService.tag(MemoryTag.type2(64).write(12, 0xE1, 0x10, 0x06, 0))), new byte[4]));
        // CC byte 2 of 06 gives a 48-byte area, and 16 + 48 = 64 bytes is page 16; none of the
        // area is used.
        assertEquals(16, blank.endBlock);
        assertEquals(48, blank.tlvAreaRemaining);
    }

    @Test
    public void parsesControlTlvs() throws Exception {
        // 34 lock bits take 5 bytes
        FileControlInfo lock = new FileControlInfo(new Tlv(new byte[]{0x01, 0x03, (byte) 0xA0, 0x22, 0x44}));
        // 34 lock bits need ceil(34 / 8) = 5 bytes.
        assertArrayEquals(new int[]{160, 34, 5}, new int[]{lock.address, lock.lockBitCount, lock.lockByteCount});
        ReadBinaryInfo memory = new ReadBinaryInfo(new Tlv(new byte[]{0x02, 0x03, 0x23, 0x00, 0x44}));
        assertArrayEquals(new int[]{35, 256}, new int[]{memory.offset, memory.maxSize});
        // The first differs from the valid lock TLV only in its last byte, the second is a memory
        // control TLV passed to FileControlInfo, and the third has length 2 instead of 3; each is
        // refused with BAD_PARAMETER.
        for (byte[] bad : new byte[][]{{0x01, 0x03, (byte) 0xA0, 0x22, 0x41}, {0x02, 0x03, 0x23, 0x00, 0x44}, {0x01, 0x02, 0, 0, 0}})
            try {
                new FileControlInfo(new Tlv(bad));
                fail();
            } catch (NfcException e) {
                assertEquals(ErrorCode.BAD_PARAMETER, e.code);
            }
    }

    @Test
    public void mergesRanges() throws Exception {
        NdefReader reader = call(() -> new NdefReader(new NfcATransport(TagService.tag(tag())), new byte[4]));
        List<int[]> ranges = new ArrayList<>();
        // Ranges are {start, length}, kept sorted by start. 0..9 and 5..14 overlap and merge into
        // {0, 15}, while {24, 4} only touches {20, 4} and stays separate, so three ranges remain.
        reader.addRange(ranges, 20, 4);
        reader.addRange(ranges, 0, 10);
        reader.addRange(ranges, 5, 10);
        reader.addRange(ranges, 24, 4);
        assertEquals(3, ranges.size());
        assertArrayEquals(new int[]{0, 15}, ranges.get(0));
        assertArrayEquals(new int[]{20, 4}, ranges.get(1));
        // A range that lies inside {0, 15} adds nothing.
        reader.addRange(ranges, 2, 3);
        assertEquals(3, ranges.size());
    }

    @Test
    public void readsRegisterInABlock() throws Exception {
        // Page 5 starts at byte 20, and the bytes 78 56 34 12 read least significant first give
        // 0x12345678.
        MemoryTag t = MemoryTag.type2(16).write(4 * 5, 0x78, 0x56, 0x34, 0x12);
        Type2TagReader reader = new Type2TagReader(new NfcATransport(TagService.tag(t)));
        assertEquals(0x12345678, (int) call(new RegisterValueReader(reader, 5, "CNT", "counter", 2, 4)::readValue));
        // The same register with a last argument of 2 instead of 4 is refused with NOT_SUPPORTED.
        assertEquals(ErrorCode.NOT_SUPPORTED, failure(new RegisterValueReader(reader, 5, "CNT", "counter", 2, 2)::readValue));
    }
}
