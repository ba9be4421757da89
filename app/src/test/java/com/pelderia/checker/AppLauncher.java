package com.pelderia.checker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import checker.CheckerServer;
import stubs.tag.MemoryTag;
import stubs.tag.TagService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: starts the checker server stand-in (stubs/host/checker) on the port of
 * the app's UChkQRCode* strings, launches StartActivity under Robolectric, prints the texts on the
 * screen and writes a screenshot to app/target/screenshot.png. Then it checks a known code on the
 * live scanner screen and taps a stand-in NFC tag (stubs/host/stubs/tag) on the NFC screen, and
 * prints the page each opens. Not part of the test suite; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String checkerUrl = RuntimeEnvironment.getApplication().getString(R.string.UChkQRCodeV3);
        CheckerServer server = CheckerServer.start(Uri.parse(checkerUrl).getPort());
        System.out.println("Checker server stand-in: " + checkerUrl.substring(0, checkerUrl.lastIndexOf('/')));
        try {
            show();
            CustomCaptureActivity scanner = Robolectric.buildActivity(CustomCaptureActivity.class).setup().get();
            scanner.barcodeCallback.barcodeResult(new BarcodeResult(new Result(
                    "https://qrcheck-host.example/api/BrandGuard_qr_new.php?QRcode=QC20230001", null, null, BarcodeFormat.QR_CODE), null));
            System.out.println("QR code QC20230001 opens: " + pageOpenedBy(scanner));

            MainActivity nfcScreen = Robolectric.buildActivity(MainActivity.class).setup().get();
            MemoryTag tag = MemoryTag.type2(64).putNdef(new NdefMessage(NdefRecord.createUri("https://checker.example/nfcTag/T2-0001.html")));
            nfcScreen.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, TagService.tag(tag)));
            System.out.println("NFC tag opens: " + pageOpenedBy(nfcScreen));
        } finally {
            server.stop();
        }
    }

    private void show() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen texts:");
        printTexts(root);

        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Waits for the page the activity opens in WebViewActivity. */
    private static String pageOpenedBy(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.hasExtra("strUrl")) {
                    return next.getStringExtra("strUrl");
                }
            }
            Thread.sleep(10);
        }
        return "(none)";
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
