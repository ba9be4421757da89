/*
 * Runs MifareProbe and SakProbe against a Type2Tag and checks the DetectResult each one reports.
 * The tag is reached through a ConnectionHolder whose transceiver is a ResponseChannel over that
 * tag. Each probe first gets the discovered android.nfc.Tag through onTagDiscovered and only then
 * the holder, so discovery always comes before detection. The fallback helper varies only the SAK,
 * the page count, the key and whether a refusal reaches the reader as data. The tag's trace shows
 * whether any connect or frame went out.
 */
package nfc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Type2Tag;
import transport.ResponseChannel;

@RunWith(RobolectricTestRunner.class)
public class TagProbeTest {
    static final byte[] UID = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    static final byte[] UL_C_KEY = "BREAKMEIFYOUCAN!".getBytes(StandardCharsets.US_ASCII);

    static ConnectionHolder holder(Type2Tag tag) {
        ConnectionHolder holder = new ConnectionHolder();
        holder.transceiver = new ResponseChannel(tag);
        return holder;
    }

    /**
     * The discovered tag and the tag behind the channel share one UID and SAK, so onTagDiscovered
     * and detectFallback see the same card.
     */
    static DetectResult fallback(int sak, int pages, byte[] key, boolean nakAsData) {
        android.nfc.Tag discovered = Type2Tag.nfcATag(UID, sak);
        Type2Tag tag = new Type2Tag(discovered, pages, null, key);
        tag.nakAsData = nakAsData;
        MifareProbe probe = new MifareProbe();
        probe.onTagDiscovered(discovered);
        return probe.detectFallback(holder(tag));
    }

    @Test
    public void fallbackTellsUltralightCFromNtag203AndUltralight() {
        // Only the page count and the key differ here: 48 pages with a key give ULTRALIGHT_C, 42
        // pages give NTAG203 and 16 pages give ULTRALIGHT.
        assertEquals(DetectResult.ULTRALIGHT_C, fallback(0, 48, UL_C_KEY, false));
        assertEquals(DetectResult.NTAG203, fallback(0, 42, null, false));
        assertEquals(DetectResult.ULTRALIGHT, fallback(0, 16, null, false));
    }

    @Test
    public void fallbackRulesOnRefusalsAndSak() {
        // a reader that hands the NAK over as data takes the other branch to the same answer
        assertEquals(DetectResult.NTAG203, fallback(0, 42, null, true));
        assertEquals(DetectResult.ULTRALIGHT, fallback(0, 16, null, true));
        // not a Type 2 tag: SAK other than 0
        assertEquals(DetectResult.NOT_DETECTED, fallback(0x20, 16, null, false));
    }

    @Test
    public void detectStopsAtTheLicenceGateBeforeTalkingToTheTag() {
        Type2Tag tag = new Type2Tag(Type2Tag.nfcATag(UID, 0), 45, new byte[]{0, 4, 4, 2, 1, 0, 0x0F, 3}, null);
        MifareProbe probe = new MifareProbe();
        probe.onTagDiscovered(Type2Tag.nfcATag(UID, 0));
        // The throw has to come before any exchange: the empty trace on the next line shows that
        // no connect and no frame reached the tag.
        assertThrows(RuntimeException.class, () -> probe.detect(holder(tag)));
        assertTrue(tag.trace.isEmpty());
    }

    @Test
    public void sakProbeKeepsAClassicSakWhenTheCardRefusesItsFrames() {
        // the probe's commands are blank in the given code; a card refuses the empty frames
        Type2Tag tag = new Type2Tag(Type2Tag.nfcATag(UID, 0x08), 16, null, null);
        SakProbe probe = new SakProbe();
        probe.onTagDiscovered(Type2Tag.nfcATag(UID, 0x08));
        assertEquals(DetectResult.MIFARE_CLASSIC, probe.detect(holder(tag)));
        // The trace holds the connect and a single ">" entry, so one outgoing frame was enough,
        // and the SAK of 0x08 settles the answer as MIFARE_CLASSIC.
        assertEquals(Arrays.asList("connect", ">"), tag.trace);
    }
}
