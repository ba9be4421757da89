/*
 * Covers QRCodeV3Activity's routing. A DeviceId stored in the Config preferences is read at start.
 * A 17-character A or B code is checked with that id appended as UUID, and other codes take the
 * plain check. Known codes open their page and unknown ones get an alert or the xmark. A failed
 * request shows an error toast instead of a refusal image.
 */
package com.pelderia.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The routed check: an A/B code of 17 characters goes to UChkQRCodeV4 with the stored device id, others to V3. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeV3ActivityTest extends CheckerTestBase {

    /**
     * commit() writes synchronously, so DeviceId is stored before setup runs. The activity then
     * uses V3-DEVICE in the V4 page URL.
     */
    private QRCodeV3Activity start() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE)
                .edit().putString("DeviceId", "V3-DEVICE").commit();
        return Robolectric.buildActivity(QRCodeV3Activity.class).setup().get();
    }

    @Test
    public void knownCodesOpenTheirPagesThroughV4AndV3() throws Exception {
        QRCodeV3Activity activity = start();

        check(() -> deliverScan(activity, PREFIX + "A1234567890123456"));
        // The A code's page URL carries the stored id as its UUID query parameter.
        assertEquals(PAGE + "A1234567890123456.html?UUID=V3-DEVICE", openedPage(activity));

        // V4's answer restarted the scanner: the next code comes from that scan
        check(() -> deliverScan(activity, PREFIX + "QC20230001"));
        assertFalse(rescanned(activity));
        // QC20230001 is not a 17-character A/B code, so its page has no UUID parameter.
        assertEquals(PAGE + "QC20230001.html", openedPage(activity));
    }

    @Test
    public void unknownCodesGetTheAlertWhoseOkRescansOrTheCross() throws Exception {
        QRCodeV3Activity activity = start();

        // B0000000000000000 has 17 characters and starts with B, so it takes the V4 route. Its
        // unknown answer is shown as an alert rather than an image.
        check(() -> deliverScan(activity, PREFIX + "B0000000000000000"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unknown code: B0000000000000000", shadowOf(alert).getMessage().toString());
        // OK restarts scanning. Idling the looper lets that restart run before the next scan is
        // delivered.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        check(() -> deliverScan(activity, PREFIX + "QC0000"));
        assertNull(openedPage(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        ImageView result = activity.findViewById(R.id.imageView2);
        assertEquals(R.drawable.xmark, shadowOf(result.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedCheckIsReportedNotShownAsARefusal() throws Exception {
        QRCodeV3Activity activity = start();
        // With the server stopped, the check request fails instead of returning an answer.
        server.stop();

        check(() -> deliverScan(activity, PREFIX + "QC20230001"));
        assertEquals("發生錯誤", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        Drawable shown = ((ImageView) activity.findViewById(R.id.imageView2)).getDrawable();
        // A failure may leave no image at all, so the test passes with either no drawable or any
        // drawable other than xmark.
        assertTrue(shown == null || shadowOf(shown).getCreatedFromResId() != R.drawable.xmark);
    }
}
