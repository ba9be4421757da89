/*
 * Feeds scan results straight into StartActivity.onActivityResult with the scanner's request code
 * 49374 and checks where each text goes. The code after QR_API is checked: a 17-character A or B
 * code is sent with the stored device id as UUID, and other codes are sent without it. Text
 * without QR_API rescans and opens FALLBACK. The answer page opens, or an alert is shown for an
 * unknown code.
 */
package com.pelderia.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** StartActivity.onActivityResult: a scanned checker URL goes to the V4 or V3 request, the answer opens. */
@RunWith(RobolectricTestRunner.class)
public class StartScanResultTest extends CheckerTestBase {

    private static final String QR_API = "https://checker.example/api/qr_new.php?QRcode=";

    private final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

    private void scanned(String text) throws Exception {
        check(() -> activity.onActivityResult(49374, Activity.RESULT_OK, scan(text)));
    }

    @Test
    public void deviceIdIsStoredOnceAndAnAbCodeGoesToV4WithIt() throws Exception {
        // Setup has already stored a DeviceId made of 40 upper-case hex characters.
        String id = activity.getSharedPreferences("Config", Context.MODE_PRIVATE).getString("DeviceId", "");
        assertTrue(id, id.matches("[0-9A-F]{40}"));
        // Overwriting the stored id shows that a second activity reads the existing value instead
        // of generating a new one. The first activity keeps the id it loaded, so its V4 request
        // still uses id.
        activity.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().putString("DeviceId", "KEPT-ID").commit();
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("KEPT-ID", again.deviceId);

        scanned(QR_API + "A1234567890123456");

        assertEquals(PAGE + "A1234567890123456.html?UUID=" + id, openedPage(activity));
        // After a V4 answer opens its page, the scanner is started again.
        assertTrue(rescanned(activity));
    }

    @Test
    public void otherCodeGoesToV3AndItsPageOpens() throws Exception {
        scanned(QR_API + "QC20230001");

        assertEquals(PAGE + "QC20230001.html", openedPage(activity));
    }

    @Test
    public void textWithoutTheApiPrefixRescansAndOpensTheFallbackPage() throws Exception {
        scanned("https://elsewhere.example/QRcode=QC20230001");

        assertTrue(rescanned(activity));
        assertEquals(FALLBACK, openedPage(activity));
    }

    @Test
    public void unknownV4CodeShowsTheAnswerAndOkRescans() throws Exception {
        scanned(QR_API + "B0000000000000000");

        // An unknown V4 code opens no page. The answer text appears in an alert, and its OK
        // restarts the scanner once the looper runs.
        assertEquals(null, openedPage(activity));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unknown code: B0000000000000000", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rescanned(activity));
    }
}
