/*
 * Unit tests for the byte helpers and factories reached through ConnectionHolder: ByteCodec's
 * framing, integer, hex, checksum and bit operations, CommSettingsFormatter and ByteRangeCopier.
 * They also cover how AndroidLogHandler maps levels onto java.util.logging and what CryptoFactory
 * builds. The helper b turns int literals into a byte array, so byte values above 0x7F can be
 * written as plain numbers.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.LogHandler.LogLevel;
import app.util.CommSettingsFormatter;
import app.util2.ByteRangeCopier;
import crypto.CryptoProvider.CipherMode;
import nfc.reader.ConnectionHolder;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {
    static byte[] b(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void byteCodecBuildsFramesAndConvertsIntegers() {
        // The cast is needed because getSharedFactory is typed as the ByteCodecApi marker, which
        // declares no methods.
        ByteCodec codec = (ByteCodec) ConnectionHolder.getSharedFactory();
        assertArrayEquals(b(0x90, 1, 2, 3), codec.prependAndConcat((byte) 0x90, b(1), b(2, 3)));
        assertArrayEquals(b(0x1A, 0), codec.toBytePair((byte) 0x1A, (byte) 0));
        // An empty array in the middle adds nothing to the result.
        assertArrayEquals(b(1, 2, 3, 4), codec.concatAll(b(1), b(), b(2, 3), b(4)));
        assertArrayEquals(b(9, 1, 2), codec.prependByte((byte) 9, b(1, 2)));
        assertArrayEquals(b(1, 2, 9), codec.appendByte(b(1, 2), (byte) 9));
        assertArrayEquals(b(1, 2, 3), codec.appendArray(b(1), b(2, 3)));
        // Little-endian with an explicit byte count: 0x345678 over 3 bytes is 78 56 34, and
        // bytesToIntLe reads those bytes back.
        assertArrayEquals(b(0x78, 0x56, 0x34), codec.intToBytesLe(0x345678, 3));
        assertEquals(0x345678, codec.bytesToIntLe(b(0x78, 0x56, 0x34)));
        assertArrayEquals(b(0x0A, 0xFF), codec.hexToBytes("0AFF"));
    }

    @Test
    public void byteCodecChecksumsAndKeyPrimitives() {
        ByteCodec codec = (ByteCodec) ConnectionHolder.getSharedFactory();
        // CRC_A examples of ISO/IEC 14443-3, CRC-32 of "123456789" without the final inversion
        assertEquals(0x1EA0, codec.crc16(b(0, 0)));
        assertEquals(0xCF26, codec.crc16(b(0x12, 0x34)));
        byte[] digits = "123456789".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0x340BC6D9, codec.crc32(digits));
        // The trailing 26 CF is the CRC 0xCF26 from the line above, stored low byte first;
        // changing its high byte to CE must fail the check.
        assertTrue(codec.hasValidCrc16(b(0x12, 0x34, 0x26, 0xCF)));
        assertFalse(codec.hasValidCrc16(b(0x12, 0x34, 0x26, 0xCE)));
        // The CRC-32 0x340BC6D9 is appended low byte first as D9 C6 0B 34; raising the last byte
        // to 35 must fail the check.
        assertTrue(codec.hasValidCrc32(codec.concatBytes(digits, b(0xD9, 0xC6, 0x0B, 0x34))));
        assertFalse(codec.hasValidCrc32(codec.concatBytes(digits, b(0xD9, 0xC6, 0x0B, 0x35))));
        assertArrayEquals(b(3, 2, 1), codec.reverseBytes(b(1, 2, 3)));
        // The first byte moves to the end and the others shift one place forward.
        assertArrayEquals(b(2, 3, 1), codec.rotateLeftByte(b(1, 2, 3)));
        // The whole array shifts one bit left, each byte's top bit carrying into the byte before
        // it. So 80 81 becomes 01 02, and the leading bit is dropped.
        assertArrayEquals(b(0x01, 0x02), codec.shiftLeftBits(b(0x80, 0x81)));
        assertArrayEquals(b(0xF0, 0x0F), codec.xorBytes(b(0x0F, 0xF0), b(0xFF, 0xFF)));
        // arrays of different lengths: as long as the shorter
        assertArrayEquals(b(0xF0, 0x0F), codec.xorBytes(b(0x0F, 0xF0, 0x55), b(0xFF, 0xFF)));
        assertArrayEquals(b(0xF0), codec.xorBytes(b(0xFF), b(0x0F, 0xF0)));
    }

    @Test
    public void formatterAndCopierHandleBytes() {
        // A null part is skipped rather than failing the concatenation.
        assertArrayEquals(b(1, 2, 3), CommSettingsFormatter.concatBytes(b(1), null, b(2, 3)));
        assertArrayEquals(b(4, 3, 2, 1), CommSettingsFormatter.reverseBytes(b(1, 2, 3, 4)));
        assertArrayEquals(b(), CommSettingsFormatter.reverseBytes(b()));
        assertArrayEquals(b(0x04, 0xA1, 0xB2, 0xC3), CommSettingsFormatter.hexStringToBytes("04a1B2c3"));
        // An odd-length hex string yields an empty array instead of a partial result.
        assertArrayEquals(b(), CommSettingsFormatter.hexStringToBytes("04A"));
        // The expected bytes are those at indices 1 and 2 of the source.
        assertArrayEquals(b(2, 3), new ByteRangeCopier(0).slice(b(1, 2, 3, 4), 1, 2));
    }

    @Test
    public void logHandlerRoutesLevelsToJavaLogging() {
        AndroidLogHandler handler = new AndroidLogHandler();
        List<LogRecord> records = new ArrayList<>();
        // Turning off parent handlers sends records only to the collecting handler below, so the
        // list holds exactly what this logger published.
        handler.logger.setUseParentHandlers(false);
        handler.logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { records.add(record); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        handler.log(LogLevel.DEBUG, "Probe", "dropped");
        handler.log(LogLevel.INFO, "Probe", "found");
        handler.log(LogLevel.ERROR, "Probe", "lost");
        handler.logWithThrowable(LogLevel.WARNING, "Probe", "failed: ", new IOException("gone"));
        List<String> seen = new ArrayList<>();
        for (LogRecord record : records) {
            seen.add(record.getLevel() + " " + record.getMessage());
        }
        // The expected list shows three things. DEBUG produces no record. ERROR maps to SEVERE
        // with tag and message joined without a space. For WARNING the throwable's message is
        // appended to the message.
        assertEquals(List.of("INFO found", "SEVERE Probelost", "WARNING failed: gone"), seen);
        assertEquals(Level.INFO, records.get(0).getLevel());
    }

    @Test
    public void cryptoFactoryCreatesSignerVerifierAndParams() {
        CryptoFactory factory = new CryptoFactory(ConnectionHolder.getSharedFactory());
        // Running twice checks that repeated factory calls keep giving objects with the requested
        // mode and the shared codec as handler.
        for (int i = 0; i < 2; i++) {
            Signer signer = (Signer) factory.createSigner(CipherMode.COMMAND);
            assertSame(CipherMode.COMMAND, signer.mode);
            assertSame(ConnectionHolder.getSharedFactory(), signer.handler);
            assertSame(CipherMode.COMMAND, ((Verifier) factory.createVerifier(CipherMode.COMMAND)).mode);
            // createParams is expected to return a RandomParams each time.
            assertTrue(factory.createParams() instanceof RandomParams);
        }
    }
}
