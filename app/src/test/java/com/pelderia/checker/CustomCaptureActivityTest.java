package com.pelderia.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The live scanner: a decoded code goes to the checker (V4 for 17 characters, else V3) and its answer shows. */
@RunWith(RobolectricTestRunner.class)
public class CustomCaptureActivityTest extends CheckerTestBase {

    private CustomCaptureActivity scanner() {
        return Robolectric.buildActivity(CustomCaptureActivity.class).setup().get();
    }

    private void decoded(CustomCaptureActivity activity, String text) throws Exception {
        // The result wraps the text with no raw bytes, points or source image, as the callback
        // only needs the text.
        check(() -> activity.barcodeCallback.barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)));
    }

    @Test
    public void decodedCodesOpenTheirPagesAndV4SendsTheStoredDeviceId() throws Exception {
        // commit writes synchronously, so the stored DeviceId is in place before the activity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE)
                .edit().putString("DeviceId", "STORED-ID").commit();
        CustomCaptureActivity activity = scanner();

        // The code after the prefix has 17 characters, so it goes to V4, and the page carries the
        // stored id as UUID.
        decoded(activity, PREFIX + "B7654321098765432");
        assertEquals(PAGE + "B7654321098765432.html?UUID=STORED-ID", openedPage(activity));

        // A 10-character code goes to V3, and its page has no UUID query.
        decoded(activity, PREFIX + "QC20230001");
        assertEquals(PAGE + "QC20230001.html", openedPage(activity));
    }

    @Test
    public void unknownCodesGetTheRefusalAlertOrTheFallbackPage() throws Exception {
        CustomCaptureActivity activity = scanner();

        // A 17-character code the server refuses opens no page and shows the refusal message in an
        // alert.
        decoded(activity, PREFIX + "A0000000000000000");
        assertNull(openedPage(activity));
        assertEquals("Unknown code: A0000000000000000",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An unknown V3 code opens the fallback page.
        decoded(activity, PREFIX + "QC0000");
        assertEquals(FALLBACK, openedPage(activity));

        // a text shorter than the URL prefix holds no code
        decoded(activity, "QC0000");
        assertEquals(FALLBACK, openedPage(activity));
    }
}
