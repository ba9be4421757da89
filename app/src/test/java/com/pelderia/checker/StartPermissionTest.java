/*
 * Tests StartActivity's buttons through EasyPermissions and Robolectric's permission shadows. With
 * CAMERA granted, the QR button starts CustomCaptureActivity for a result. Without the grant, the
 * request goes out with code 10000, and a permanent denial opens the app settings dialog. When a
 * rationale is due, a dialog is shown first. The about button opens WebViewActivity with a fixed
 * page.
 */
package com.pelderia.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/** StartActivity's buttons: camera permission before the scanner, and the About page. */
@RunWith(RobolectricTestRunner.class)
public class StartPermissionTest {

    /**
     * Field initializers run per test instance, so each test starts from a new activity with no
     * permissions granted.
     */
    private final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);
    /**
     * The permission array handed back to onRequestPermissionsResult with the denial result.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    @Test
    public void grantedCameraStartsTheScannerForAResult() {
        // Granting before the click lets the QR button skip the request and launch the scanner
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        activity.findViewById(R.id.qrButton).performClick();

        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(CustomCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // 49374 is the same request code that StartScanResultTest passes back to onActivityResult,
        // so a scan result reaches the scan handling.
        assertEquals(49374, scan.requestCode);
        assertFalse(scan.intent.getBooleanExtra("SCAN_ORIENTATION_LOCKED", true));
        // TIMEOUT is in milliseconds, so 300000 is five minutes.
        assertEquals(300000L, scan.intent.getLongExtra("TIMEOUT", 0));
        assertEquals(true, scan.intent.getBooleanExtra("BARCODE_IMAGE_ENABLED", false));
    }

    @Test
    public void withoutCameraTheActionButtonAsksAndNeverAskAgainOpensTheSettingsDialog() {
        // button2 needs the camera too. Without a grant, it requests CAMERA with code 10000
        // instead of opening the scanner.
        activity.findViewById(R.id.button2).performClick();

        assertNull(CheckerTestBase.scannerRequest(activity));
        assertEquals(10000, shadow.getLastRequestedPermission().requestCode);

        // denied with "never ask again": no rationale is due any more
        activity.onRequestPermissionsResult(10000, CAMERA, new int[] {PackageManager.PERMISSION_DENIED});

        // peek leaves the intent queued. The settings dialog holder is started for a result with
        // code 16061.
        ShadowActivity.IntentForResult settings = shadow.peekNextStartedActivityForResult();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(16061, settings.requestCode);
    }

    @Test
    public void rationaleDialogHasButtonsAndOkAsksForTheCamera() {
        // With a rationale due, the click shows the explanation dialog and holds back the
        // permission request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        activity.findViewById(R.id.qrButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("請設定開放CAMERA權限方能使用", shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // No request has been made yet; it waits for the dialog's positive button.
        assertNull(shadow.getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK sends the same request code, 10000, that the direct path uses.
        assertEquals(10000, shadow.getLastRequestedPermission().requestCode);
    }

    @Test
    public void aboutButtonOpensThePartnerPage() {
        activity.findViewById(R.id.QButton).performClick();

        Intent page = shadow.getNextStartedActivity();
        assertNotNull(page);
        // The about page is shown in the app's own WebViewActivity, passed as the strUrl extra.
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.partner.example/page/about/index.aspx?kind=96&lang=TW", page.getStringExtra("strUrl"));
    }
}
