/*
 * Reads a Type 4 tag holding one URI record through Iso7816Commands over an NfcATransport. The
 * first test selects the capability container and reads its 15 bytes plus the status word before
 * parsing them. The other tests check how three cases map to ErrorCodes: a read with no file
 * selected, a length past maxFileSize and an unknown file id. They also check that
 * ProprietaryFile.selectFile and the TagSetupWrapper constructor both end in CMD_FAILED.
 */
package st25.tag;

import static org.junit.Assert.*;
import static stubs.tag.Worker.call;
import static stubs.tag.Worker.failure;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import java.util.Arrays;
import nfc.core.NfcException.ErrorCode;
import nfc.tags.Iso7816Commands;
import nfc.transport.NfcATransport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.tag.MemoryTag;
import stubs.tag.TagService;

@RunWith(RobolectricTestRunner.class)
public class Type4Test {
    final MemoryTag memoryTag = MemoryTag.type4().putNdef(new NdefMessage(NdefRecord.createUri("https://example.com/p/1")));
    final NfcATransport transport = new NfcATransport(TagService.tag(memoryTag));
    /**
     * The two 0xF6 values match the maxReadSize and maxWriteSize that the capability container
     * reports in the first test.
     */
    final Iso7816Commands commands = new Iso7816Commands(transport, 0xF6, 0xF6);
    // SELECT of the CC file by its id, as SelectableFile builds it
    static final byte[] SELECT_CC = {0x00, (byte) 0xA4, 0x00, 0x0C, 0x02, (byte) 0xE1, 0x03};

    @Test
    public void readsBinaryAndParsesCapabilityContainer() throws Exception {
        call(() -> commands.transceive("select", SELECT_CC));
        byte[] resp = call(() -> commands.readBinary((byte) 0, (byte) 0, (byte) 15));
        // 15 requested bytes plus the two-byte status word 90 00 make 17.
        assertEquals(17, resp.length);
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, Arrays.copyOfRange(resp, 15, 17));
        CapabilityContainer cc = new CapabilityContainer(commands);
        cc.parse(Arrays.copyOf(resp, 15));
        // fileSize comes out as 15, the number of bytes read and parsed.
        assertArrayEquals(new int[]{0xF6, 0xF6, 15}, new int[]{cc.maxReadSize, cc.maxWriteSize, cc.fileSize});
        assertEquals(1, cc.fileControls.size());
    }

    @Test
    public void readBinaryErrors() throws Exception {
        // no file selected yet: the status word is an error
        assertEquals(ErrorCode.CMD_FAILED, failure(() -> commands.readBinary((byte) 0, (byte) 0, (byte) 2)));
        commands.maxFileSize = 0x10;
        // With maxFileSize at 0x10, a request for 0x11 bytes is one too many and fails as
        // BAD_PARAMETER.
        assertEquals(ErrorCode.BAD_PARAMETER, failure(() -> commands.readBinary((byte) 0, (byte) 0, (byte) 0x11)));
        assertEquals(ErrorCode.FILE_APPLICATION_NOT_SUPPORTED,
                failure(() -> commands.transceive("select", new byte[]{0x00, (byte) 0xA4, 0x00, 0x0C, 0x02, 0x12, 0x34})));
    }

    @Test
    public void openingStopsAtTheBlankApplicationSelect() throws Exception {
        // the application-select commands are hidden data, sent empty; the tag refuses them
        assertEquals(ErrorCode.CMD_FAILED, failure(() -> new ProprietaryFile(commands).selectFile()));
        assertEquals(ErrorCode.CMD_FAILED, failure(() -> new TagSetupWrapper(transport, memoryTag.uid)));
    }
}
