/*
 * Exercises the ISO 15693 command classes over an NfcVTransport bound to a 300-block MemoryTag,
 * with known bytes at blocks 5 and 260. A block is four bytes, hence the offsets 4*5 and 4*260.
 * Every exchange runs on another thread through Worker.call, and failure reduces the NfcException
 * a command ends in to its ErrorCode. JUnit builds a new instance for each test, so register and
 * protection changes made in one test never reach another.
 */
package nfc.tags;

import static org.junit.Assert.*;
import static stubs.tag.Worker.call;
import static stubs.tag.Worker.failure;

import nfc.core.NfcException.ErrorCode;
import nfc.transport.NfcVTransport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.tag.MemoryTag;
import stubs.tag.TagService;

@RunWith(RobolectricTestRunner.class)
public class Iso15693Test {
    /**
     * Block 260 lies beyond 255, so only the two-byte block numbers of VicinityCommands can reach
     * it.
     */
    final MemoryTag memoryTag = MemoryTag.typeV(300).write(4 * 5, 0x11, 0x22, 0x33, 0x44).write(4 * 260, 0xAB, 0xCD, 0xEF, 0x01);
    final NfcVTransport transport = new NfcVTransport(TagService.tag(memoryTag));
    final byte[] uid = memoryTag.uid;

    @Test
    public void readsSystemInfo() throws Exception {
        Iso15693SystemCommands commands = new Iso15693SystemCommands(transport, uid);
        byte[] info = call(commands::getSystemInfo);
        // Byte 0 is the response flags byte, which is zero when the tag reports no error.
        assertEquals(0x00, info[0]);
        // UID LSB first
        assertEquals((byte) 0x89, info[2]);
        // Every ISO 15693 UID starts with 0xE0, and because the UID is sent least significant byte
        // first, that byte lands last, at index 9.
        assertEquals((byte) 0xE0, info[9]);
        byte[] ext = call(commands::getExtendedSystemInfo);
        // The block count is little-endian in bytes 12 and 13 and, as ISO 15693 defines it, is one
        // less than the real count: 300 blocks give 299 (0x012B).
        assertEquals(299, (ext[12] & 0xFF) | (ext[13] & 0xFF) << 8);
        byte[] vicinity = call(new VicinityCommands(transport, uid)::getSystemInfoVicinity);
        assertEquals(info.length, vicinity.length);
    }

    @Test
    public void readsOneBlock() throws Exception {
        Iso15693SystemCommands commands = new Iso15693SystemCommands(transport, uid);
        // 0x22 sets the addressed and high-data-rate request flags; 0x2A used below also sets the
        // protocol extension flag that goes with two-byte block numbers.
        assertArrayEquals(new byte[]{0, 0x11, 0x22, 0x33, 0x44}, call(() -> commands.readSingleBlock((byte) 5, (byte) 0x22, uid)));
        VicinityCommands vicinity = new VicinityCommands(transport, uid);
        // block 260 = 0x0104, most significant byte first
        assertArrayEquals(new byte[]{0, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, 0x01},
                call(() -> vicinity.readSingleBlockVicinity(new byte[]{0x01, 0x04}, (byte) 0x2A, uid)));
        // A one-byte block number for the vicinity read, and a 7-byte UID for the plain read, are
        // both refused as BAD_PARAMETER.
        assertEquals(ErrorCode.BAD_PARAMETER, failure(() -> vicinity.readSingleBlockVicinity(new byte[]{1}, (byte) 0x2A, uid)));
        assertEquals(ErrorCode.BAD_PARAMETER, failure(() -> commands.readSingleBlock((byte) 5, (byte) 0x22, new byte[7])));
    }

    @Test
    public void readsConfigurationRegister() throws Exception {
        memoryTag.register(2, 1, 0x112233, 3);
        Iso15693ConfigCommands config = new Iso15693ConfigCommands(transport, uid);
        // The register value follows the flags byte least significant byte first, so 0x112233
        // comes back as 33 22 11.
        assertArrayEquals(new byte[]{0, 0x33, 0x22, 0x11}, call(() -> config.readConfig((byte) 2, (byte) 1)));
    }

    @Test
    public void mapsTagErrors() throws Exception {
        Iso15693ConfigCommands config = new Iso15693ConfigCommands(transport, uid);
        // no such register
        assertEquals(ErrorCode.ISO15693_BLOCK_NOT_AVAILABLE, failure(() -> config.readConfig((byte) 7, (byte) 0)));
        // The ordinal of ISO15693_BLOCK_NOT_AVAILABLE is pinned at 23, so reordering the ErrorCode
        // constants breaks this test.
        assertEquals(23, ErrorCode.ISO15693_BLOCK_NOT_AVAILABLE.ordinal());
        // protected until the configuration password is presented
        memoryTag.register(4, 1, 0x10F7, 2);
        // 0x0401 combines register 4 (high byte) with the 1 passed to register and readConfig (low
        // byte).
        memoryTag.configProtected.add(0x0401);
        assertEquals(ErrorCode.CONFIG_PASSWORD_NEEDED, failure(() -> config.readConfig((byte) 4, (byte) 1)));
        memoryTag.protectedFrom = 8;
        assertEquals(ErrorCode.ISO15693_BLOCK_PROTECTED, failure(() -> config.readSingleBlock((byte) 9, (byte) 0x22, uid)));
        VicinityCommands vicinity = new VicinityCommands(transport, uid);
        // Block 0x0200 is 512, well past the 300 blocks of this tag.
        assertEquals(ErrorCode.ISO15693_BLOCK_NOT_AVAILABLE, failure(() -> vicinity.readSingleBlockVicinity(new byte[]{0x02, 0x00}, (byte) 0x2A, uid)));
        // an unknown command
        assertEquals(ErrorCode.ISO15693_CMD_NOT_SUPPORTED, failure(() -> config.transceive("x", new byte[]{0x02, 0x55})));
    }
}
