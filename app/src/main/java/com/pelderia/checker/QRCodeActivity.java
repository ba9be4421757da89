/*
 * Collects two scanned codes through the ZXing IntentIntegrator, using CustomCaptureActivity as
 * the capture screen, and shows the image saved for each scan. scannedCodes holds the pair, with
 * the longer code kept in slot 0; a second code of the same length as the first is rejected. When
 * both slots are filled, CheckQrPairTask sends them to a server. An "https" reply is opened in a
 * viewer and this activity closes; any other reply shows a result icon animation. The pair is then
 * cleared for a new round.
 */
package com.pelderia.checker;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import util.HttpHelper;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class QRCodeActivity extends AppCompatActivity {

    public IntentIntegrator scanHelper;
    public ImageView previewView = null;
    /**
     * An empty slot 0 means no code is held yet. Once both slots are set, slot 0 holds the longer
     * code.
     */
    public String[] scannedCodes = {"",""};
    public String logTag = "QRCodeActivity";

    public QRCodeActivity(){
        scanHelper = new IntentIntegrator(QRCodeActivity.this);
    }

    //　▼▼▼--------------------------------------------------------------------------------▼▼▼
    //   ▼▼▼    將結果回傳給 ScanHelper 來處理，如果解碼成功它會得到結果字串和圖片檔    ▼▼▼
    //　▼▼▼--------------------------------------------------------------------------------▼▼▼
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String errorMessage = "";
        // parseActivityResult returns null for request codes that do not belong to the integrator;
        // those go to the superclass instead.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                Toast.makeText(this, ""+result.getContents(), Toast.LENGTH_LONG).show();
                // Example: the first scan "ABC123" fills slot 0. A second scan "XYZ789" (same
                // length 6) is refused, "ABCD1234" moves "ABC123" into slot 1, and "AB12" goes
                // straight into slot 1.
                if(scannedCodes[0].isEmpty()){
                    scannedCodes[0] = result.getContents();
                    Button scannerButton = findViewById(R.id.button);
                    scannerButton.setText(R.string.sNextScanner);
                }else if(result.getContents().length() == scannedCodes[0].length()) {
                    Button scannerButton = findViewById(R.id.button);
                    scannerButton.setText(R.string.sPleaseNextScanner);
                    return;
                }else if(result.getContents().length() > scannedCodes[0].length()){
                    scannedCodes[1] = scannedCodes[0];
                    scannedCodes[0] = result.getContents();

                }else{
                    scannedCodes[1] = result.getContents();
                }
                // 如果有開啟原圖選項，在這裡會得到原始圖檔的路徑
                showScannedImage(result.getBarcodeImagePath());
                return;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Reached only when a result was parsed but holds no contents, such as a cancelled scan.
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }
    //　▲▲▲--------------------------------------------------------------------------------▲▲▲
    //   ▲▲▲    將結果回傳給 ScanHelper 來處理，如果解碼成功它會得到結果字串和圖片檔    ▲▲▲
    //　▲▲▲--------------------------------------------------------------------------------▲▲▲

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        previewView = (ImageView) findViewById(R.id.imageView2);

        //　▼▼▼--------------------------------------------------------------------------------▼▼▼
        //   ▼▼▼            可以呼叫這裡的函式來變更選項                                       ▼▼▼
        //　▼▼▼--------------------------------------------------------------------------------▼▼▼
        scanHelper.setCaptureActivity(CustomCaptureActivity.class); // 變換為客製化的 CaptureActivity
        scanHelper.setOrientationLocked(false);
        scanHelper.setPrompt("請掃描第一枚");              // 修改下方顯示文字
        scanHelper.setTimeout(5*60*1000);          // 修改 Timeout 為五分鐘
        // Keeps the decoded frame as a file so getBarcodeImagePath can be shown after each scan.
        // The first scan then starts as soon as the activity is created.
        scanHelper.setBarcodeImageEnabled(true);
        //　▲▲▲--------------------------------------------------------------------------------▲▲▲
        //   ▲▲▲            可以呼叫這裡的函式來變更選項                                       ▲▲▲
        //　▲▲▲--------------------------------------------------------------------------------▲▲▲

        scanHelper.initiateScan();
    }

    public void onbuttonclick(View view) {

        Button scannerButton = findViewById(R.id.button);

        // An empty slot 0 means a new pair is starting, so all three images are cleared and the
        // first-code prompt is used; otherwise a different prompt is set for the second scan.
        if(scannedCodes[0].isEmpty() ){
            // 清除圖片
            ((ImageView) findViewById(R.id.iv1)).setImageResource(android.R.color.transparent) ;
            ((ImageView) findViewById(R.id.iv2)).setImageResource(android.R.color.transparent) ;
            ((ImageView) findViewById(R.id.imageView2)).setImageResource(android.R.color.transparent) ;

            scanHelper.setPrompt("請掃描第一枚");
        }else {
            scanHelper.setPrompt("");
        }
        scanHelper.initiateScan();

    }

    /**
     * The first code's image goes to iv1. The second fills iv2 and starts the pair check, which is
     * launched only from here, so if the image file cannot be opened the exception is printed and
     * no check starts.
     */
    public final void showScannedImage(String path) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream( new File(path) );
            if(scannedCodes[1].isEmpty())
                ((ImageView) findViewById(R.id.iv1)).setImageBitmap( BitmapFactory.decodeStream(inputStream) );
            else {
                ((ImageView) findViewById(R.id.iv2)).setImageBitmap(BitmapFactory.decodeStream(inputStream));
                // The String array itself becomes the varargs array, so the task's params[0] and
                // params[1] are the two codes.
                new CheckQrPairTask().execute(scannedCodes);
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
    }

    /**
     * Shows a placeholder image with a rotate animation at once, then after 1250 ms replaces it
     * with iconRes and plays the zoom-and-rotate animation.
     */
    public final void showResultIcon(int iconRes){

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                previewView.setImageResource(iconRes);
                previewView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomnrotate));
            }
        }, 1250);
        // Runs before the delayed Runnable, so the placeholder is what the user sees during the
        // 1250 ms wait.
        previewView.setImageResource(R.drawable.eyeye);
        previewView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));

    }

    /**
     * Unlike the capture screen's version, 'a' shows a toast and also logs, instead of opening a
     * dialog.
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
                Toast.makeText(QRCodeActivity.this, "\n" + message, Toast.LENGTH_LONG).show();
                Log.i(logTag, "\n" + message);
                break;
            case 't':
                Toast.makeText(QRCodeActivity.this, "\n" + message, Toast.LENGTH_LONG).show();
                break;
            case 'd':
                Log.d(logTag, message);
                break;
            default:
                break;
        }
    }


    /**
     * Sends the two codes as query fields QRCode1 and QRCode2. Like the capture tasks, it always
     * passes on a String: either the trimmed reply or an exception message.
     */
    public class CheckQrPairTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected void onPreExecute() {
            showMessage("", 'd');
        }

        // ========================================================================================
        // Call after onPreExecute method
        // ========================================================================================
        @Override
        protected Object doInBackground(Object[] params) {
            // params is the scannedCodes array passed at execution, read here on the background
            // thread.
            String qrCodePair[] = (String[]) params;
            String url = getString(R.string.UChkQRCode);
            String result;
            try {
                HashMap<String, String> map = new HashMap<>();
                map.put("QRCode1", qrCodePair[0]);
                map.put("QRCode2", qrCodePair[1]);
                Log.i("","");
                // A GET request; the codes are sent in plain form, not encrypted like the capture
                // screen's requests.
                result = HttpHelper.httpGet(url, map);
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
            // An "https" reply is opened by whatever app handles ACTION_VIEW, and this activity
            // closes; if no app can open it, the question icon is shown instead.
            if (((String) result).startsWith("https")){
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String)result)));
                    finish();
                }catch (Exception e){
                    showResultIcon(R.drawable.quesion);
                    showMessage("", 'd');
                }

            }
            else{
                // 圖片提示
                showResultIcon(R.drawable.quesion);
            }
            // The pair is cleared and the button reset after every outcome, so the next button
            // press starts a new pair.
            scannedCodes[0] = "";
            scannedCodes[1] = "";
            Button scannerButton = findViewById(R.id.button);
            scannerButton.setText(R.string.sStartScanner);

        }
    }




}
