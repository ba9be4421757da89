/*
 * Checks QRCodeV2Activity, which sends the text behind the 62-character V2_PREFIX as a single
 * code. A known code opens its page. An unknown or unprefixed code ends on the xmark image once
 * the delayed result display has run.
 */
package com.pelderia.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The single-code check: a code after the 62-character prefix goes to UChkQRCodeV3. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeV2ActivityTest extends CheckerTestBase {

    private static final String V2_PREFIX = "https://qrcheck-host.example/api/BrandGuard_qrcode.php?QRcode=";

    private final QRCodeV2Activity activity = Robolectric.buildActivity(QRCodeV2Activity.class).setup().get();

    /**
     * Lets 1250 ms of delayed main-looper work run, then returns the resource id that the result
     * ImageView's drawable was created from.
     */
    private int resultImageAfterItsAnimation() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        return shadowOf(((ImageView) activity.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void knownCodeOpensItsPageAndAnUnknownOneShowsTheCross() throws Exception {
        check(() -> deliverScan(activity, V2_PREFIX + "QC20230001"));
        assertEquals(PAGE + "QC20230001.html", openedPage(activity));

        // The button starts a new scan on the same activity after the first page has opened.
        activity.findViewById(R.id.button).performClick();
        check(() -> deliverScan(activity, V2_PREFIX + "QC0000"));
        assertNull(openedPage(activity));
        assertEquals(R.drawable.xmark, resultImageAfterItsAnimation());
    }

    @Test
    public void textWithoutThePrefixShowsTheCross() throws Exception {
        // The base class's PREFIX is not V2_PREFIX, so even a known code is refused here.
        deliverScan(activity, PREFIX + "QC20230001");

        assertEquals(R.drawable.xmark, resultImageAfterItsAnimation());
    }
}
