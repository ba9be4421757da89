/*
 * Checks the transports that carry commands to a tag: detection of the tag type, and the modes
 * chosen with setState. As the tests show them, mode 2 sends silently and gets the same answer as
 * the default mode. Mode 3 throws TRANSCEIVE_EVAL_MODE carrying the command. Mode 4 records
 * without sending and answers a single 0 byte. Mode 5 records and sends. Exchanges run on a worker
 * thread through Worker.call, except in refusesTheMainThread, which calls transceive on the
 * Robolectric main thread to reach the UI-thread guard. The local failure returns the whole
 * NfcException, so a test can read its data as well as its code.
 */
package nfc.transport;

import static org.junit.Assert.*;
import static stubs.tag.Worker.call;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import nfc.core.NfcException;
import nfc.core.NfcException.ErrorCode;
import nfc.core.TagTypes.TagType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.tag.MemoryTag;
import stubs.tag.TagService;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    /**
     * Gives the tags an NDEF message, so that detectTagType is checked both with and without one.
     */
    static final NdefMessage URI = new NdefMessage(NdefRecord.createUri("https://example.com/p/1"));
    // Get System Info, not addressed
    static final byte[] INFO = {0x02, 0x2B};

    static NfcException failure(java.util.concurrent.Callable<?> job) throws Exception {
        try {
            call(job);
        } catch (NfcException e) {
            return e;
        }
        // fail throws AssertionError, so the null return below is never reached.
        fail("no NfcException");
        return null;
    }

    @Test
    public void detectsTagType() {
        // Each type is detected the same whether or not the tag holds NDEF content.
        assertEquals(TagType.NFC_TAG_TYPE_V, TagTransport.detectTagType(TagService.tag(MemoryTag.typeV(64).putNdef(URI))));
        assertEquals(TagType.NFC_TAG_TYPE_V, TagTransport.detectTagType(TagService.tag(MemoryTag.typeV(64))));
        assertEquals(TagType.NFC_TAG_TYPE_2, TagTransport.detectTagType(TagService.tag(MemoryTag.type2(64).putNdef(URI))));
        assertEquals(TagType.NFC_TAG_TYPE_2, TagTransport.detectTagType(TagService.tag(MemoryTag.type2(64))));
        assertEquals(TagType.NFC_TAG_TYPE_4A, TagTransport.detectTagType(TagService.tag(MemoryTag.type4().putNdef(URI))));
        assertEquals(TagType.NFC_TAG_TYPE_4A, TagTransport.detectTagType(TagService.tag(MemoryTag.type4())));
        // a transport knows the type of its tag
        assertEquals(TagType.NFC_TAG_TYPE_2, new NfcATransport(TagService.tag(MemoryTag.type2(64))).tagType);
    }

    @Test
    public void exchangesInEachMode() throws Exception {
        MemoryTag memoryTag = MemoryTag.typeV(64);
        NfcVTransport t = new NfcVTransport(TagService.tag(memoryTag));
        byte[] info = call(() -> t.transceive("test", "getSystemInfo", INFO));
        // For a 64-block tag the answer has 15 bytes: flags, info flags, an 8-byte UID, DSFID,
        // AFI, the block count, the block size and the IC reference. Byte 12 is the block count
        // minus one, 63.
        assertEquals(15, info.length);
        assertEquals(63, info[12]);

        // silent
        t.setState(2);
        assertArrayEquals(info, call(() -> t.transceive("test", "getSystemInfo", INFO)));

        // evaluate: the command comes back in the exception, as a copy, and is not sent
        t.setState(3);
        byte[] cmd = INFO.clone();
        NfcException e = failure(() -> t.transceive("test", "getSystemInfo", cmd));
        assertEquals(ErrorCode.TRANSCEIVE_EVAL_MODE, e.code);
        // The data equals the command but is a separate array, so a later change to the caller's
        // array cannot alter it.
        assertArrayEquals(INFO, e.data);
        assertNotSame(cmd, e.data);

        // record only
        t.setState(4);
        assertArrayEquals(new byte[]{0}, call(() -> t.transceive("test", "getSystemInfo", INFO)));
        // record and send; entering state 5 starts a fresh record
        t.setState(5);
        assertArrayEquals(info, call(() -> t.transceive("test", "getSystemInfo", INFO)));
        // Only one entry remains: the command recorded in state 4 was dropped on entering state 5,
        // leaving the one sent there.
        assertEquals(1, t.recordedCommands.size());
    }

    @Test
    public void nfcATransportsSendAndRecord() throws Exception {
        MemoryTag memoryTag = MemoryTag.type2(64).write(12, 0xE1, 0x10, 0x06, 0x00);
        Tag tag = TagService.tag(memoryTag);
        NfcATransport a = new NfcATransport(tag);
        byte[] page3 = call(() -> a.transceive("test", "read", new byte[]{0x30, 3}));
        assertEquals((byte) 0xE1, page3[0]);
        a.setState(4);
        // The plain NfcATransport refuses record mode with NOT_IMPLEMENTED; only
        // NfcARecordingTransport records.
        assertEquals(ErrorCode.NOT_IMPLEMENTED, failure(() -> a.transceive("test", "read", new byte[]{0x30, 3})).code);

        NfcARecordingTransport r = new NfcARecordingTransport(tag);
        r.setState(4);
        assertArrayEquals(new byte[]{0}, call(() -> r.transceive("test", "read", new byte[]{0x30, 3})));
        assertEquals(1, r.recordedCommands.size());
        r.setState(1);
        // Back in state 1, the recording transport sends again and gets the same page bytes as the
        // first read.
        assertArrayEquals(page3, call(() -> r.transceive("test", "read", new byte[]{0x30, 3})));
    }

    @Test
    public void refusesTheMainThread() {
        NfcVTransport v = new NfcVTransport(TagService.tag(MemoryTag.typeV(64)));
        v.setState(2);
        try {
            // Called straight from the test thread instead of through call, so the UI-thread guard
            // fires even in silent mode.
            v.transceive("test", "getSystemInfo", INFO);
            fail();
        } catch (NfcException e) {
            assertEquals(ErrorCode.TAG_CMD_CALLED_FROM_UI_THREAD, e.code);
        }
        // silent commands of the recording transport may run on the main thread
        NfcARecordingTransport r = new NfcARecordingTransport(TagService.tag(MemoryTag.type2(64)));
        r.setState(2);
        try {
            // READ (0x30) from page 0 answers 16 bytes, four pages of four bytes each.
            assertEquals(16, r.transceive("test", "read", new byte[]{0x30, 0}).length);
        } catch (NfcException e) {
            fail(e.code.name());
        }
    }

    @Test
    public void silentTagIsOutOfTheField() throws Exception {
        // addressed to another UID: the tag does not answer
        byte[] other = {0x22, 0x2B, 1, 2, 3, 4, 5, 6, 7, 8};
        NfcVTransport v = new NfcVTransport(TagService.tag(MemoryTag.typeV(64)));
        assertEquals(ErrorCode.TAG_NOT_IN_THE_FIELD, failure(() -> v.transceive("test", "getSystemInfo", other)).code);
    }
}
