/*
 * Drives MainActivity under Robolectric in two ways. With no active network, it checks the
 * settings dialogs and the screens their buttons start. With simulated tags, it checks which page
 * a tap opens. Each tag test builds a MemoryTag image and wraps it with TagService.tag into an
 * ACTION_TAG_DISCOVERED intent. pageOpenedFor then waits until MainActivity starts WebViewActivity
 * and returns that intent's strUrl extra.
 */
package com.pelderia.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.tag.MemoryTag;
import stubs.tag.TagService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PAGE = "https://checker.example/product/A1234567890123456";

    @Test
    public void settingsDialogsOpenTheirScreensAndClose() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes netDialog show right after setup. The wifi and
        // mobile buttons each close it and start their own settings screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertTrue(activity.netDialog.isShowing());
        activity.netDialog.findViewById(R.id.wifiButton).performClick();
        assertFalse(activity.netDialog.isShowing());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Pausing and resuming while the network is still absent brings netDialog back, so the
        // second button can be tested on the same activity.
        controller.pause().resume();
        assertTrue(activity.netDialog.isShowing());
        activity.netDialog.findViewById(R.id.mobileButton).performClick();
        assertFalse(activity.netDialog.isShowing());
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        assertTrue(activity.nfcDialog.isShowing()); // the host has no NFC adapter
        activity.nfcDialog.findViewById(R.id.nfcButton).performClick();
        assertFalse(activity.nfcDialog.isShowing());
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void typeTwoTagOpensItsUri() throws Exception {
        assertEquals(PAGE, pageOpenedFor(MemoryTag.type2(64).putNdef(uriMessage())));
    }

    @Test
    public void typeTwoTagOpensAUriPastPage255() throws Exception {
        // a 1000-byte proprietary TLV first, so that the URI record runs from page 255 into sector 1
        byte[] msg = uriMessage().toByteArray();
        // The proprietary TLV header at byte 16 is FD with the three-byte length FF 03E8, which is
        // 1000 bytes. Its value fills bytes 20 to 1019, so the NDEF TLV (03 plus one length byte)
        // starts at byte 1020. With four bytes per page, that is page 255. The message starts at
        // 1022 and crosses byte 1024, the first byte past page 255. The single length byte can
        // hold msg.length only while the message stays under 255 bytes.
        MemoryTag tag = MemoryTag.type2(320).putNdef(uriMessage()).write(16, 0xFD, 0xFF, 0x03, 0xE8).write(1020, 0x03, msg.length);
        System.arraycopy(msg, 0, tag.memory, 1022, msg.length);
        // The FE terminator TLV is placed directly after the copied message.
        assertEquals(PAGE, pageOpenedFor(tag.write(1022 + msg.length, 0xFE)));
    }

    @Test
    public void typeVTagOpensItsUri() throws Exception {
        assertEquals(PAGE, pageOpenedFor(MemoryTag.typeV(64).putNdef(uriMessage())));
    }

    @Test
    public void blankTagOpensTheFallbackPage() throws Exception {
        // A blank tag carries no URI, so the activity falls back to its fixed page.
        assertEquals(MainActivity.FALLBACK_URL, pageOpenedFor(MemoryTag.typeV(64)));
    }

    private static NdefMessage uriMessage() {
        return new NdefMessage(NdefRecord.createUri(PAGE));
    }

    /** Taps the tag on the open screen and waits for the page it opens. */
    private static String pageOpenedFor(MemoryTag tag) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pops any activity start left over from setup, so the loop below only sees the one the
        // tag causes.
        shadowOf(activity).getNextStartedActivity();
        activity.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, TagService.tag(tag)));
        // Runs up to 500 rounds, each of which runs pending main-looper work and then sleeps 10
        // ms. The wait therefore gives up after roughly five seconds with an AssertionError.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                // The tap must open WebViewActivity itself, not just any activity, before its
                // strUrl extra is returned.
                assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
                return started.getStringExtra("strUrl");
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no page opened");
    }
}
