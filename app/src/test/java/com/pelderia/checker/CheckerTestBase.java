package com.pelderia.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.client.android.Intents;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import checker.CheckerServer;

/** The checker stand-in server on the app's configured port, and AsyncTasks on a thread the test can wait for. */
abstract class CheckerTestBase {

    /** The 62-character scan prefix of QRCodeV3Activity; CustomCaptureActivity cuts the same length. */
    static final String PREFIX = "https://qrcheck-host.example/api/BrandGuard_qr_new.php?QRcode=";
    static final String PAGE = "https://checker.example/qrTag/";
    static final String FALLBACK = "https://checker.example/nfcTag/xxx.html";

    private final ExecutorService background = Executors.newSingleThreadExecutor();
    CheckerServer server;

    @Before
    public void startServer() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.UChkQRCodeV3)).getPort();
        server = CheckerServer.start(port);
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopServer() {
        server.stop();
        background.shutdownNow();
    }

    /** Runs an action that starts a checker request, then waits for the request and its onPostExecute. */
    void check(Runnable action) throws Exception {
        // the cipher key changes with the minute: don't start a request in a minute's last 2 seconds
        long second = System.currentTimeMillis() / 1000 % 60;
        if (second >= 58) {
            Thread.sleep((61 - second) * 1000);
        }
        action.run();
        background.submit(() -> { }).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result of the scan an activity asked for: the text and a saved image, as the scanner returns them. */
    static Intent scan(String text) {
        File image;
        try {
            image = File.createTempFile("scan", ".png");
            Files.write(image.toPath(), new byte[] {1, 2, 3});
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Intent().putExtra(Intents.Scan.RESULT, text)
                .putExtra(Intents.Scan.RESULT_BARCODE_IMAGE_PATH, image.getPath());
    }

    /** Hands a scan to the activity through the scanner request it started. */
    static void deliverScan(Activity activity, String text) {
        ShadowActivity.IntentForResult request = scannerRequest(activity);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, scan(text));
    }

    /** The activity's last scanner start (for result 49374) since the last look, or null. */
    static ShadowActivity.IntentForResult scannerRequest(Activity activity) {
        ShadowActivity.IntentForResult found = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (found == null && next.intent.getComponent() != null
                    && next.intent.getComponent().getClassName().equals(CustomCaptureActivity.class.getName())) {
                assertEquals(49374, next.requestCode);
                found = next;
            }
        }
        return found;
    }

    /** The page the activity opened last in WebViewActivity since the last look, or null. */
    static String openedPage(Activity activity) {
        String page = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (page == null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
                assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
                page = next.getStringExtra("strUrl");
            }
        }
        return page;
    }

    /** Whether the activity started the scanner (again) since the last look. */
    static boolean rescanned(Activity activity) {
        return scannerRequest(activity) != null;
    }
}
