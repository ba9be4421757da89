package com.pelderia.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import crypto.CipherHelper;
import util.HashUtil;
import util.HttpHelper;
import util.OtpGenerator;

/** The rules the checker requests rest on: the minute key, the cipher, and HttpHelper's failure answers. */
@RunWith(RobolectricTestRunner.class)
public class CheckerRulesTest extends CheckerTestBase {

    /** RFC 4226 HOTP with HmacSHA1, 8 digits. */
    private static String hotp(String secret, long counter) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // The counter goes in as 8 big-endian bytes, ByteBuffer's default order.
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
        // Dynamic truncation: the low nibble of the last digest byte picks the offset; a last byte
        // of 0x5A would give offset 10 and read h[10..13].
        int o = h[h.length - 1] & 0xf;
        // Masking the first byte with 0x7f drops the sign bit, so the 31-bit result is never
        // negative.
        int binary = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        // The modulus 100,000,000 keeps 8 digits, and %08d restores leading zeros.
        return String.format("%08d", binary % 100_000_000);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Two lowercase hex digits per byte give a 32-character digest string.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void minuteKeyIsTheMd5OfA60SecondTotp() throws Exception {
        long step;
        String otp;
        String key;
        do {
            step = System.currentTimeMillis() / 60000;
            otp = OtpGenerator.generateOtp("12345678901234567890", 8, 0, 60);
            key = HashUtil.getDerivedOtpHash();
        } while (step != System.currentTimeMillis() / 60000);

        assertEquals(hotp("12345678901234567890", step), otp);
        // The inner MD5 hex string itself, as UTF-8 bytes, is the HMAC secret.
        assertEquals(md5(hotp(md5("HASH_KEY_PLACEHOLDER"), step)), key);
        assertEquals(40, HashUtil.hashHex(2, "x").length());
        // 40 and 64 hex characters are 20- and 32-byte digests.
        assertEquals(64, HashUtil.hashHex(3, "x").length());
    }

    @Test
    public void cipherRoundTripsInOneLineAndAWrongKeyFailsWithAMessage() throws Exception {
        String key = HashUtil.getDerivedOtpHash();
        // The UUID holds non-ASCII characters, so multi-byte UTF-8 has to survive the round trip.
        String json = "{\"QRCode\":\"QC20230001\",\"Time\":\"2026/12/16 09:00:00\",\"UUID\":\"裝置-0123456789ABCDEF\"}";

        String sent = CipherHelper.encrypt(json, key);

        // The cipher text must stay on one line to go as a single request parameter.
        assertFalse(sent.contains("\n"));
        assertEquals(json, CipherHelper.decrypt(sent, key));
        try {
            CipherHelper.decrypt(sent, md5("another key"));
            fail();
        } catch (Exception e) {
            assertNotNull(e.getMessage());
        }
    }

    @Test
    public void httpHelperAnswers404errorForARefusalAndNothingWhenNoServerAnswers() {
        String v3 = RuntimeEnvironment.getApplication().getString(R.string.UChkQRCodeV3);

        assertEquals("404error", HttpHelper.httpPost(v3, Collections.singletonMap("data", "not a cipher text")));
        // Nothing answers on localhost port 1, so httpGet yields an empty string rather than
        // throwing.
        assertTrue(HttpHelper.httpGet("http://localhost:1/UChkQRCode", Collections.singletonMap("QRCode1", "x")).isEmpty());
    }
}
