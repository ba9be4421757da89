/*
 * Runs QRCodeActivity's pair check. Each scan delivered changes the button text. A finished pair
 * either opens the pair page with ACTION_VIEW and finishes the activity, or shows the
 * question-mark image and resets the scan state.
 */
package com.pelderia.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pair check: two codes scanned one after the other go to UChkQRCode together. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest extends CheckerTestBase {

    /**
     * JUnit creates a new test instance per test method, so each test gets a freshly set-up
     * activity and button.
     */
    private final QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
    private final Button button = activity.findViewById(R.id.button);

    /**
     * Presses the button before delivering the next scan, the same order a user follows between
     * codes.
     */
    private void scanNext(String text) throws Exception {
        button.performClick();
        check(() -> deliverScan(activity, text));
    }

    @Test
    public void knownPairOpensItsPageAfterASecondCodeOfAnotherLength() throws Exception {
        deliverScan(activity, "IN0001");
        assertEquals(activity.getString(R.string.sNextScanner), button.getText().toString());

        // IN0002 has the same six characters as IN0001, so the button still asks for another code.
        // The 17-character code that follows completes the pair.
        scanNext("IN0002");
        assertEquals(activity.getString(R.string.sPleaseNextScanner), button.getText().toString());

        scanNext("PAIROUTER20230001");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://checker.example/qrTag/pair/PAIROUTER20230001.html", view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownPairShowsTheQuestionMarkAndStartsOver() throws Exception {
        deliverScan(activity, "PAIROUTER20230001");
        scanNext("IN9999");

        ImageView result = activity.findViewById(R.id.imageView2);
        // Advances the main looper clock by 1250 ms so that delayed posts have run before the
        // image and the button are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        assertEquals(R.drawable.quesion, shadowOf(result.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.sStartScanner), button.getText().toString());
        // The first slot of scannedCodes is emptied, so the next scan begins a new pair.
        assertEquals("", activity.scannedCodes[0]);
    }
}
