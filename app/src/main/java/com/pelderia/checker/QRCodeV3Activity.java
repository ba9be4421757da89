/*
 * Scans QR codes and checks each one whose text begins with urlPrefix, choosing one of two
 * background checks by the form of the code after that prefix. onCreate reads DeviceId from the
 * "Config" preferences into deviceId, which only QRCheckV4Task adds to its request. QRCheckV4Task
 * opens an "https" reply in WebViewActivity and otherwise shows the reply in a dialog whose OK
 * button starts the next scan; QRCheckV3Task opens "https" replies, toasts an error for an empty
 * one and shows the cross for anything else. The tasks report back through showMessage,
 * openWebView and showResultImage, all reached from their UI-thread callbacks.
 */
package com.pelderia.checker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import crypto.CipherHelper;

import util.HttpHelper;
import util.HashUtil;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QRCodeV3Activity extends AppCompatActivity  {

    public String lastResult,deviceId;
    public IntentIntegrator scanner = new IntentIntegrator(this);
    public ImageView resultImage = null;
    public String logTag = "QRCodeV3Activity";
    public String urlPrefix = "https://qrcheck-host.example/api/BrandGuard_qr_new.php?QRcode=";
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is activity_qrcodev2, so imageView2, iv1 and button must exist in it.
        setContentView(R.layout.activity_qrcodev2);
        resultImage = (ImageView) this.findViewById(R.id.imageView2);
        SharedPreferences settings = getSharedPreferences("Config", Context.MODE_PRIVATE);
        // A missing DeviceId gives the empty string, which QRCheckV4Task still sends as UUID.
        deviceId = settings.getString("DeviceId", "");

        Log.d("DeviceId", "DeviceId:" + deviceId);
        scanner.setCaptureActivity(CustomCaptureActivity.class);
        scanner.setOrientationLocked(false);
        scanner.setTimeout(300000);
        scanner.setBarcodeImageEnabled(true);
        scanner.initiateScan();
    }
    /**
     * Clears iv1 and resets imageView2, the view held in resultImage, to the eye image before
     * scanning again.
     */
    public void onbuttonclick(View view){
        findViewById(R.id.button);
        ((ImageView)findViewById(R.id.iv1)).setImageResource	(android.R.color.transparent);
        ((ImageView)findViewById(R.id.imageView2)).setImageResource	(R.drawable.eyeye);
        scanner.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            String contents = scanResult.getContents();

            // A cancelled or timed-out scan has null contents, so nothing changes and no new scan
            // starts until onbuttonclick runs.
            if (contents != null) {
                lastResult = contents;
                if(lastResult.startsWith(urlPrefix)) {
                    String strFilePath = scanResult.getBarcodeImagePath();
                    FileInputStream inputStream = null;
                    try {
                        // Opening the barcode image file gates the check: if it can't be opened,
                        // the FileNotFoundException is caught and neither task starts.
                        inputStream = new FileInputStream(new File(strFilePath));
                        // the code follows the 62-character URL prefix
                        String qrCode = lastResult.substring(62);

                        // 17-character codes starting with A or B go to the V4 check
                        if ((qrCode.startsWith("A") || qrCode.startsWith("B")) && qrCode.length() == 17) {
                            // For example "A1234567890123456" (17 characters) goes to
                            // QRCheckV4Task, while "A123" or a 17-character code starting with "C"
                            // goes to QRCheckV3Task.
                            new QRCheckV4Task().execute(qrCode);
                        } else {
                            new QRCheckV3Task().execute(qrCode);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    showResultImage(R.drawable.xmark);
                }
            }
        } else {
            // parseActivityResult returns null for a request code that isn't the scanner's, so
            // other activity results go to super, and the error toast is shown for them as well.
            super.onActivityResult(requestCode, resultCode, intent);
            Toast.makeText(this, "發生錯誤", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the eye image rotating straight away, then after 1250 ms replaces it with resId and
     * the zoomnrotate animation; callers here are on the UI thread, whose looper the new Handler
     * uses.
     */
    public final void showResultImage(int resId){
        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultImage.setImageResource(resId);
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomnrotate);
                resultImage.startAnimation(animation);
            }
        }, 1250);
        resultImage.setImageResource(R.drawable.eyeye);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        resultImage.startAnimation(animation);
    }

    /**
     * 't' shows a centered toast. 'a' opens a dialog whose OK button calls scanner.initiateScan(). Any other
     * style character does nothing.
     */
    public void showMessage(String msg, char msgStyle) {
        switch (msgStyle) {
            case 't':
                Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            // 'l', 'n' and 'd' only write to the log under logTag, 'n' with a "Dump Data: "
            // prefix.
            case 'l':
                Log.i(logTag, "\n" + msg);
                break;
            case 'n':
                Log.i(logTag, "Dump Data: " + msg);
                break;
            case 'd':
                Log.d(logTag, msg);
                break;
            case 'a':
                // If the dialog is cancelled instead of confirmed, for example with the back key,
                // the OK listener never runs and no scan is restarted.
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage(msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                scanner.initiateScan();
                            }
                        })
                        .show();

                break;
        }
    }

    /**
     * Sends the code, a timestamp and the device id to the UChkQRCodeV4 endpoint; any reply or
     * exception message that isn't a URL is shown to the user in a dialog.
     */
    public class QRCheckV4Task extends AsyncTask<String, Void, String> {

        public String cipherKey = "";

        public QRCheckV4Task() {}

        @Override
        public String doInBackground(String... params) {
            String qrCode = params[0];
            String url = QRCodeV3Activity.this.getString(R.string.UChkQRCodeV4);
            cipherKey = HashUtil.getDerivedOtpHash();
            String response;
            try {
                // The encrypted JSON holds QRCode, Time and UUID and is sent as the single form
                // field data.
                Map<String, String> urlParams = new HashMap<String, String>();
                JSONObject cmd = new JSONObject();
                cmd.put("QRCode", qrCode);
                cmd.put("Time", HashUtil.getTimestamp());
                cmd.put("UUID", deviceId);
                // The value from getDerivedOtpHash is kept in cipherKey and passed with the JSON text
                // to CipherHelper.encrypt.
                urlParams.put("data", CipherHelper.encrypt(cmd.toString(),cipherKey));
                Log.i("Httpsget()", "接收開始");
                response = HttpHelper.httpPost(url,urlParams);
                // strip a leading byte order mark
                if (response.startsWith("\uFEFF")) {
                    response = response.replace("\uFEFF","");
                }
                Log.i("Httpget()", "接收==" + response);
                // Trimmed after logging, so onPostExecute tests the reply without surrounding
                // whitespace.
                response = response.trim();
            } catch (Exception e) {
                // toString is used when the message is null, so the result is never null and the
                // startsWith test in onPostExecute can't throw; a null reply, failing at
                // startsWith above, ends up here too.
                response = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            return response;
        }

        @Override
        public void onPostExecute(String result) {
            showMessage("QR 辨識完成～", 'd');
            // For example a reply starting with "https" restarts the scanner and opens the page,
            // while "not found" or a connection error message appears in the dialog.
            if (result.startsWith("https")){
                // scanner.initiateScan() is called before the page opens, in the same order as on this line.
                scanner.initiateScan();
                openWebView(result);
            }else{
                // The reply text, or an exception message, is shown in a dialog, and scanner.initiateScan()
                // is not called again until OK is pressed.
                showMessage(result, 'a');
            }
        }

        @Override
        public void onPreExecute() {
            showMessage("QR 辨識中～", 'd');
        }
    }

    /**
     * Posts to the UChkQRCodeV3 endpoint without a device id. Non-URL replies only show the cross, and
     * a failed check, with no reply, a toast.
     */
    public class QRCheckV3Task extends AsyncTask<String, Void, String> {

        public String cipherKey = "";

        public QRCheckV3Task() {}

        @Override
        public String doInBackground(String... params) {
            String qrCode = params[0];
            // The request matches QRCheckV4Task's except for the UChkQRCodeV3 endpoint and the
            // missing UUID field.
            String url = QRCodeV3Activity.this.getString(R.string.UChkQRCodeV3);
            cipherKey = HashUtil.getDerivedOtpHash();
            String response;
            try {
                Map<String, String> urlParams = new HashMap<String, String>();
                JSONObject cmd = new JSONObject();
                cmd.put("QRCode", qrCode);
                cmd.put("Time", HashUtil.getTimestamp());
                urlParams.put("data", CipherHelper.encrypt(cmd.toString(),cipherKey));
                Log.i("Httpsget()", "接收開始");
                response = HttpHelper.httpPost(url,urlParams);
                // strip a leading byte order mark
                if (response.startsWith("\uFEFF")) {
                    response = response.replace("\uFEFF","");
                }
                Log.i("Httpget()", "接收==" + response);
                response = response.trim();
            } catch (Exception e) {
                // a failure gives the empty reply that HttpHelper gives for one
                response = "";
            }
            return response;
        }

        @Override
        public void onPostExecute(String result) {
            showMessage("QR 辨識完成～", 'd');
            // Tests run in order: an "https" reply opens the page, "" (any caught failure
            // included) gives the error toast, and anything else, such as "0", shows the cross.
            if (result.startsWith("https")){
                openWebView(result);
            }else if (result.isEmpty()){
                // no answer: the check failed, which is no refusal of the code
                showMessage("發生錯誤", 't');
            }else{
                showResultImage(R.drawable.xmark);
            }
        }

        @Override
        public void onPreExecute() {
            showMessage("QR 辨識中～", 'd');
        }
    }
    /**
     * Starts WebViewActivity with the URL in the "strUrl" extra, bringing an existing instance
     * forward through REORDER_TO_FRONT; if startActivity throws, the cross animation plays and a
     * debug message is logged.
     */
    public void openWebView(String strUrl) {
        try{
            Intent intent = new Intent();
            intent.setClass(QRCodeV3Activity.this, WebViewActivity.class);
            intent.putExtra("strUrl" , strUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }catch(Exception e){
            showResultImage(R.drawable.xmark);
            showMessage("無法辨識", 'd');
        }
    }
}
