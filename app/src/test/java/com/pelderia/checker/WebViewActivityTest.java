/*
 * Checks that WebViewActivity loads the strUrl extra of its starting intent. When a new intent
 * reaches the same instance, the activity loads that intent's strUrl in the same webView.
 */
package com.pelderia.checker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The result page screen: it loads strUrl, and a later page brought to the open screen replaces it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Builds an explicit intent for WebViewActivity carrying url under strUrl, the extra the
     * activity reads.
     */
    private static Intent page(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("strUrl", url);
    }

    @Test
    public void loadsStrUrlAndThePageOfALaterIntent() {
        ActivityController<WebViewActivity> controller =
                Robolectric.buildActivity(WebViewActivity.class, page("https://checker.example/qrTag/QC20230001.html")).setup();
        WebViewActivity activity = controller.get();
        assertEquals("https://checker.example/qrTag/QC20230001.html", shadowOf(activity.webView).getLastLoadedUrl());

        // newIntent hands the intent to the running instance through onNewIntent instead of
        // creating a second activity.
        controller.newIntent(page("https://checker.example/nfcTag/xxx.html"));

        assertEquals("https://checker.example/nfcTag/xxx.html", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
