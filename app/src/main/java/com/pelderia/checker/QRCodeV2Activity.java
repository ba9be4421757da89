/*
 * Scans a QR code with the ZXing IntentIntegrator and, when the scanned text begins with
 * urlPrefix, shows the captured barcode image and sends the code after that prefix to a checking
 * endpoint from a background task. onCreate configures the shared scanner and starts the first
 * scan, onbuttonclick resets both images and scans again, and every scan result arrives in
 * onActivityResult. QRCheckTask encrypts and posts the code off the main thread, then in
 * onPostExecute opens WebViewActivity with the reply when it begins with "https" and otherwise
 * plays showResultImage's cross animation.
 */
package com.pelderia.checker;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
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

public class QRCodeV2Activity extends AppCompatActivity {

    public String lastResult;
    public IntentIntegrator scanner = new IntentIntegrator(this);
    public ImageView resultImage = null;
    public String logTag = "QRCodeV2Activity";
    /**
     * Scanned text is checked only when it starts with this exact string, and onActivityResult
     * strips it with a hard-coded substring(62), so changing the prefix length needs that index
     * changed too.
     */
    public String urlPrefix = "https://qrcheck-host.example/api/BrandGuard_qrcode.php?QRcode=";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcodev2);

        resultImage = (ImageView) this.findViewById(R.id.imageView2);
        scanner.setCaptureActivity(CustomCaptureActivity.class);
        scanner.setOrientationLocked(false);
        // The timeout is in milliseconds: 300000 closes the capture screen after five minutes.
        scanner.setTimeout(300000);
        // Required for getBarcodeImagePath to return a saved image in onActivityResult.
        scanner.setBarcodeImageEnabled(true);
        scanner.initiateScan();
    }
    /**
     * Clears the last captured image from iv1 and puts the eye image back in imageView2, which is
     * the same view as resultImage, before starting a new scan.
     */
    public void onbuttonclick(View view){
        findViewById(R.id.button);
        ((ImageView)findViewById(R.id.iv1)).setImageResource	(android.R.color.transparent);
        ((ImageView)findViewById(R.id.imageView2)).setImageResource	(R.drawable.eyeye);
        scanner.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null from IntentIntegrator.parseActivityResult is passed to super and an error toast is shown. A result whose text
        // is null leaves the screen unchanged.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            String contents = scanResult.getContents();
            if (contents != null) {
                lastResult = contents;
                // For example, the prefix followed by "A12345" sends "A12345" to QRCheckTask; text
                // without the prefix never reaches the server and only the cross is shown.
                if(lastResult.startsWith(urlPrefix)) {
                    String strFilePath = scanResult.getBarcodeImagePath();
                    FileInputStream inputStream = null;
                    try {
                        // If the barcode image file can't be opened, the FileNotFoundException is
                        // caught and no check is started; the stream is closed in finally on both
                        // paths.
                        inputStream = new FileInputStream(new File(strFilePath));
                        ImageView iv1 = findViewById(R.id.iv1);
                        iv1.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                        // the code follows the 62-character URL prefix
                        new QRCheckTask().execute(lastResult.substring(62));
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
            super.onActivityResult(requestCode, resultCode, intent);
            Toast.makeText(this, "發生錯誤", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Plays the rotate animation on the eye image at once, then after 1250 ms swaps in resId with
     * the zoomnrotate animation; the new Handler posts to the calling thread's looper, which is
     * the UI thread for every caller here.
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
     * Other style characters do nothing; 'a' both toasts and logs at info level, and the task uses
     * only 'd'.
     */
    public void logMessage(String msg, char msgStyle) {
        switch (msgStyle) {
            case 't':
                Toast.makeText(this, "\n" + msg, Toast.LENGTH_LONG).show();
                break;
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
                Toast.makeText(this, "\n" + msg, Toast.LENGTH_LONG).show();
                Log.i(logTag, "\n" + msg);
                break;
        }
    }

    /**
     * Each instance is executed once from onActivityResult; doInBackground runs on a worker thread
     * while onPreExecute and onPostExecute run on the UI thread, so only onPostExecute touches
     * views.
     */
    public class QRCheckTask extends AsyncTask<String, Void, String> {

        public String cipherKey = "";

        public QRCheckTask() {}

        @Override
        public String doInBackground(String... params) {
            String qrCode = params[0];
            String url = QRCodeV2Activity.this.getString(R.string.UChkQRCodeV3);
            // The value from getDerivedOtpHash is kept in cipherKey and passed with the JSON text to
            // CipherHelper.encrypt.
            cipherKey = HashUtil.getDerivedOtpHash();
            String response;
            try {
                // The request carries a single form field, data, holding the encrypted JSON text
                // of the code and a timestamp from HashUtil.getTimestamp.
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
                // Trimming happens after logging, so the log shows surrounding whitespace while
                // onPostExecute tests the trimmed text.
                response = response.trim();
            } catch (Exception e) {
                // Falling back to toString keeps the result non-null even for exceptions without a
                // message, such as a null reply failing at startsWith, so the startsWith test in
                // onPostExecute can't throw.
                response = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            return response;
        }

        @Override
        public void onPostExecute(String result) {
            logMessage("QR 辨識完成～", 'd');
            // Only a reply beginning with "https" is opened as a page; for example "OK" or an
            // exception message shows the cross instead.
            if (result.startsWith("https")){
                try{
                    Intent intent = new Intent();
                    intent.setClass(QRCodeV2Activity.this, WebViewActivity.class);
                    intent.putExtra("strUrl" , result);
                    // REORDER_TO_FRONT brings an existing WebViewActivity instance forward instead
                    // of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }catch(Exception e){
                    showResultImage(R.drawable.xmark);
                    logMessage("無法辨識", 'd');
                }
            }else{
                showResultImage(R.drawable.xmark);
            }
        }

        @Override
        public void onPreExecute() {
            logMessage("QR 辨識中～", 'd');
        }
    }
}
