/*
 * Runs a continuous barcode scanner screen that sends each decoded code to a server and opens the
 * address the server returns in WebViewActivity. The callback pauses decoding on every result,
 * cuts off the first 62 characters, and picks the V4 request for a 17-character remainder that
 * passes the prefix test or the V3 request otherwise. Both tasks put the code and a timestamp in
 * JSON (V4 adds the device id kept in the "Config" preferences), encrypt it with a key from
 * HashUtil and POST it as one "data" field. A reply starting with "https" is opened; on any other
 * reply, V3 opens a fixed page and V4 shows the reply in an alert whose button resumes scanning.
 * Each lifecycle callback is passed to CaptureManager so the camera starts, pauses and is released
 * together with the activity.
 */
package com.pelderia.checker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import crypto.CipherHelper;

import util.DeviceIdHelper;
import util.HashUtil;
import util.HttpHelper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.ResultPoint;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CustomCaptureActivity extends AppCompatActivity {
    /**
     * Used both to start decoding and to pause and resume the inner barcode view around each
     * server check.
     */
    public DecoratedBarcodeView barcodeView;
    public CaptureManager barcodeCapture;
    public BarcodeCallback barcodeCallback;

    /**
     * Read or created in onCreate before any scan can finish, then sent by CheckQrV4Task from its
     * background thread.
     */
    public String deviceId;
    public SharedPreferences prefs;

    public String logTag = "CustomCaptureActivity";

    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);

        // Anonymous callback; scannedText lives on this callback object and is overwritten by each
        // new result.
        barcodeCallback = new BarcodeCallback() {
            public String scannedText;
            @Override
            public void barcodeResult(BarcodeResult result) {
                if (result != null) {
                    // Decoding is paused before the request starts so the same code is not decoded
                    // and sent again while the request runs. Only the V4 failure alert resumes it
                    // directly; otherwise it restarts through onResume.
                    barcodeView.getBarcodeView().pause();
                    // the code follows a 62-character URL prefix; a shorter text holds no code
                    scannedText = result.getText().substring(Math.min(62, result.getText().length()));
                    // Only a remainder of exactly 17 characters that passes the prefix test goes
                    // to V4. Anything else goes to V3, including the empty text left by a scan of
                    // 62 characters or fewer.
                    if((scannedText.startsWith("") || scannedText.startsWith(""))
                            && scannedText.length() == 17){
                        new CheckQrV4Task().execute(scannedText);
                    }else {
                        new CheckQrV3Task().execute(scannedText);
                    }

                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> list) {
            }
        };
        setContentView(R.layout.activity_custom_capture);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        // CaptureManager reads the options the launching IntentIntegrator put in the intent, such
        // as the prompt, timeout and orientation lock.
        barcodeCapture = new CaptureManager(this, barcodeView);

        // SavedInstanceState is null on a first launch and holds CaptureManager's saved state
        // after a recreate.
        barcodeCapture.initializeFromIntent(getIntent(), SavedInstanceState);
        // continuous decode: the callback gets each result until the view is paused
        barcodeView.decodeContinuous(barcodeCallback);

        prefs = getSharedPreferences("Config", MODE_PRIVATE);
        deviceId = prefs.getString("DeviceId", "");
        // An empty value means no id was stored yet; it is built once, and commit() writes it
        // synchronously so later launches reuse the same id.
        if (deviceId.isEmpty()) {
            deviceId = DeviceIdHelper.buildDeviceId(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("DeviceId", deviceId);
            editor.commit();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the activity's own teardown so CaptureManager can release the camera it
        // opened.
        barcodeCapture.onDestroy();
    }

    public void onResume() {
        super.onResume();
        // continuous decode: the callback gets each result until the view is paused
        barcodeView.decodeContinuous(barcodeCallback);
        // Restarts the camera that onPause stopped; the callback was registered again just above.
        this.barcodeCapture.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.barcodeCapture.onSaveInstanceState(outState);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first; the default handling runs only when it does not
        // consume the key.
        return this.barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    public void onPause() {
        super.onPause();
        this.barcodeCapture.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on so CaptureManager can react to the camera permission request it makes.
        this.barcodeCapture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs one V3 lookup off the main thread. The result passed on is always a String: either the
     * trimmed server reply or an exception message.
     */
    public class CheckQrV3Task extends AsyncTask<Object, Void, Object> {
        public String cipherKey = "";

        @Override
        protected void onPreExecute() {
            showMessage("", 'd');
        }

        // ========================================================================================
        // Call after onPreExecute method
        // ========================================================================================
        @Override
        protected Object doInBackground(Object[] params) {
            String qrCode = (String) params[0];
            String url = getString(R.string.UChkQRCodeV3);
            // Fetched in the background on every run, so each request is encrypted with a freshly
            // obtained key.
            cipherKey = HashUtil.getDerivedOtpHash();
            String result;
            try {
                HashMap<String, String> map = new HashMap<>();
                JSONObject jObject = new JSONObject();
                jObject.put("QRCode", qrCode);
                jObject.put("Time", HashUtil.getTimestamp());
                String jsonString = jObject.toString();
                // The whole JSON text is encrypted into one value, so the server receives a single
                // form field named "data".
                map.put("data", CipherHelper.encrypt(jsonString, cipherKey));
                Log.i("","");
                // Any failure in the POST or the encryption ends up in the catch below instead of
                // crashing the task.
                result = HttpHelper.httpPost(url, map);
                if (result.startsWith("")) {
                    result = result.replace("", "");

                }

                Log.i("Httpget()", result + "");
                // Trimming lets a reply with leading whitespace still pass the startsWith("https")
                // test in onPostExecute.
                return result.trim();
            } catch (Exception e) {
                // On failure the exception text becomes the result, so onPostExecute always
                // receives a non-null String, and a message that does not start with "https" is
                // treated as a failed lookup.
                result = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            return result;
        }


        @Override
        protected void onPostExecute(Object result) {
            showMessage("", 'd');
            // The cast holds because doInBackground returns only Strings.
            if (((String) result).startsWith("https")){
                openUrl(((String) result));
            }
            else {
                // QRCode 查詢失敗改網址
                openUrl("https://checker.example/nfcTag/xxx.html");
            }
        }
    }

    /**
     * Same request as CheckQrV3Task, plus the device id under "UUID". On failure it shows the
     * reply instead of opening a fixed page.
     */
    public class CheckQrV4Task extends AsyncTask<Object, Void, Object> {
        public String cipherKey = "";

        @Override
        protected void onPreExecute() {
            showMessage("", 'd');
        }

        // ========================================================================================
        // Call after onPreExecute method
        // ========================================================================================
        @Override
        protected Object doInBackground(Object[] params) {
            String qrCode = (String) params[0];
            String url = getString(R.string.UChkQRCodeV4);
            cipherKey = HashUtil.getDerivedOtpHash();
            String result;
            try {
                HashMap<String, String> map = new HashMap<>();
                JSONObject jObject = new JSONObject();
                jObject.put("QRCode", qrCode);
                jObject.put("Time", HashUtil.getTimestamp());
                // The id is set in onCreate before scanning can produce a result, so it is never
                // null here.
                jObject.put("UUID", deviceId);
                String jsonString = jObject.toString();
                map.put("data", CipherHelper.encrypt(jsonString, cipherKey));
                Log.i("","");
                result = HttpHelper.httpPost(url, map);
                if (result.startsWith("")) {
                    result = result.replace("", "");

                }

                Log.i("Httpget()", result + "");
                return result.trim();
            } catch (Exception e) {
                result = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            return result;
        }


        @Override
        protected void onPostExecute(Object result) {
            showMessage("", 'd');
            if (((String) result).startsWith("https")){
                openUrl(((String) result));
            }
            else {
                // The alert's button resumes decoding, which the callback paused when the code was
                // read.
                showMessage((String) result, 'a');
            }
        }
    }

    /**
     * Opens the URL in the in-app WebViewActivity, passed as the "strUrl" extra.
     */
    public void openUrl(String url) {

        try {
            Intent intent = new Intent(CustomCaptureActivity.this, WebViewActivity.class);
            intent.putExtra("strUrl", url);
            // REORDER_TO_FRONT brings an existing WebViewActivity in the task to the front instead
            // of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } catch (Exception e) {
            // A launch failure is only logged; decoding stays paused until the activity resumes.
            showMessage("", 'd');
        }
    }

    /**
     * Dispatches on the type character: 'l' and 'n' log at info level, 'a' shows a modal alert,
     * 't' shows a long toast centred on screen, 'd' logs at debug level, and any other character
     * does nothing.
     */
    public void showMessage(String message, char messageType) {
        switch (messageType) {
            case 'l':
                Log.i(logTag, "\n" + message);
                break;
            case 'n':
                Log.i(logTag, "Dump Data: " + message);
                break;
            case 'a':
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resumes decoding that was paused when the code was read, so the user can
                        // scan again after dismissing the message.
                        barcodeView.getBarcodeView().resume();
                    }
                });
                alertDialog.show();
                break;
            case 't':
                Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;

            case'd':
                Log.d(logTag, message);
                break;
            default:
                break;
        }
    }

}
