/*
 * Runs the start screen, where the user picks NFC or QR checking, starts a barcode scanner and
 * sends scanned codes to a server. A scan that begins with the qrApi prefix is cut after "QRcode="
 * and posted, encrypted, by one of two background tasks chosen by the code's shape. A reply
 * beginning with "https" opens in WebViewActivity. The device ID is stored once in shared
 * preferences and sent with V4 requests. Scan buttons check camera permission first, and the
 * shared integrator is restarted after most results, so scanning repeats.
 */
package com.pelderia.checker;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import crypto.CipherHelper;

import util.DeviceIdHelper;
import util.HashUtil;
import util.HttpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageButton;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.RationaleDialogFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class StartActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "StartActivity";

    public TextView versionView=null;
    public TextView modeLabel=null;
    public Button actionButton=null;
    /**
     * Built once in onCreate and reused by the NFC button and by the action button in NFC mode.
     */
    public Intent     mainIntent=null;
    public GifImageButton qrButton=null;
    public GifImageButton nfcButton=null;
    public GifImageButton qButton=null;
    /**
     * Built when the field is initialised, bound to this activity; onCreate configures it before
     * any scan can start.
     */
    public IntentIntegrator integrator=new IntentIntegrator(this);
    public SharedPreferences preferences;

    /**
     * Loaded from or saved to the "Config" preferences in onCreate, then sent as "UUID" by
     * QRCodeV4Task.
     */
    public String deviceId;
    /**
     * Tag for every log line that showMessage writes.
     */
    public String logTag= "QRCodeV3Activity";
    /**
     * Holds the contents of the latest scan; overwritten on each non-null result.
     */
    public String scannedUrl;
    /**
     * A scanned value must start with this prefix to reach the server tasks; any other value
     * restarts the scanner and opens a fixed page.
     */
    public String qrApi = "https://checker.example/api/qr_new.php?QRcode=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_new);

        mainIntent=new Intent(this, MainActivity.class);
        Intent qrIntent=new Intent(this, QRCodeV3Activity.class);

        // The label's text is the mode switch: both its own click handler and actionButton compare
        // it to "NFC".
        modeLabel=(TextView)findViewById(R.id.textView2);
        versionView=(TextView)findViewById(R.id.textView4);
        actionButton=(Button)findViewById(R.id.button2);
        qrButton =(GifImageButton)findViewById(R.id.qrButton);
        nfcButton=(GifImageButton)findViewById(R.id.nfcButton);
        qButton=(GifImageButton)findViewById(R.id.QButton);

        // scanner settings
        integrator.setCaptureActivity(CustomCaptureActivity.class);
        integrator.setOrientationLocked(false);
        // 5 × 60 × 1000 = 300000 ms, so an idle scanner closes after five minutes.
        integrator.setTimeout(5*60*1000);
        // Needed by onActivityResult, which builds a File from the result's barcode image path.
        integrator.setBarcodeImageEnabled(true);

        preferences = getSharedPreferences("Config", Context.MODE_PRIVATE);
        deviceId = preferences.getString("DeviceId", "");

        // An empty stored value means no ID has been saved yet, so one is built and saved with
        // commit, which writes before returning; later launches reuse it.
        if(deviceId.isEmpty()) {
            deviceId = DeviceIdHelper.buildDeviceId(StartActivity.this);

            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("DeviceId", deviceId);
            edit.commit();
        }

        // load version
        String version="";
        // If the package lookup fails, version stays empty and the label reads just the prefix.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionView.setText("Ver："+ version);

        // modeLabel
        modeLabel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Text equal to "NFC" switches to the QR string resource; any other text switches
                // to the NFC one.
                if(modeLabel.getText().toString().contentEquals("NFC"))
                    modeLabel.setText(R.string.sUseQRCode);
                else
                    modeLabel.setText(R.string.sUseNfc);
            }
        });

        // QRcode click
        qrButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The scan starts only once the permission check succeeds.
                requestCameraPermission();
            }
        });

        nfcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(mainIntent);
            }
        });

        qButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebPage("https://www.partner.example/page/about/index.aspx?kind=96&lang=TW");

            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Same test as the label's click handler, so the label's current text decides
                // between MainActivity and the scanner.
                if(modeLabel.getText().toString().contentEquals("NFC")) {   //start Nfc
                    startActivity(mainIntent);
                }
                else {  // start QRCode
                    requestCameraPermission();
                }
            }
        });
    }

    @Override
    protected void  onActivityResult (int requestCode, int resultCode, Intent data) {

        // A null result is passed to the superclass, and an error toast is shown. A non-null
        // result whose contents are null is ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if(result!=null){
            if(result.getContents()!=null){
                scannedUrl = result.getContents();
                // The value must begin with the whole qrApi string, not merely contain "QRcode=".
                if(scannedUrl.startsWith(qrApi)){

                    // The stream is opened only to confirm the saved image exists; a missing file
                    // is caught and no task runs.
                    File mFile1 = new File(result.getBarcodeImagePath());
                    FileInputStream inputStream = null;

                    try {
                        inputStream = new FileInputStream(mFile1);
                        // indexOf finds the "QRcode=" inside the qrApi prefix, and adding 7, its
                        // length, skips it; for "...?QRcode=A1234567890123456" qrData is
                        // "A1234567890123456".
                        String qrData = scannedUrl.substring(scannedUrl.indexOf("QRcode=") + 7);
                        // Exactly 17 characters starting with A or B goes to V4, so the example
                        // above goes to V4, while "A123" or "C1234567890123456" goes to V3.
                        if ((qrData.startsWith("A")|| qrData.startsWith("B")) && qrData.length()==17){
                            QRCodeV4Task task= new QRCodeV4Task();
                            task.execute(new String[]{qrData});
                        }
                        else{
                            QRCodeV3Task task= new QRCodeV3Task();
                            // Recomputes the same substring as qrData.
                            task.execute(new String[]{scannedUrl.substring(scannedUrl.indexOf("QRcode=") + 7)});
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
                else{
                    // Reopens the scanner and also starts WebViewActivity on the fixed page.
                    integrator.initiateScan();
                    openWebPage("https://checker.example/nfcTag/xxx.html");
                }
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
            Toast.makeText(this, "發生錯誤", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts a scanned code to the V3 endpoint off the main thread and opens the reply if it is a
     * URL. Each scan creates a new task because an AsyncTask instance runs only once.
     */
    public class QRCodeV3Task extends AsyncTask {

         /**
          * Set in doInBackground from HashUtil.getDerivedOtpHash and used to encrypt that
          * request's payload.
          */
         private String key="";
         QRCodeV3Task() {
        }
        @Override
        protected void onPreExecute(){
            showMessage("QR 辨識中～",'d');
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // execute is always given one String[] here, so element 0 is the code after "QRcode=".
            String[] qrCodes = (String[]) objects;
            String sUrl = getString(R.string.UChkQRCodeV3);
            key= HashUtil.getDerivedOtpHash();
            String message = "";
            try {
                //  crypto transfer
                Map<String, String> params = new HashMap<>();

                JSONObject jsonData=new JSONObject();
                jsonData.put("QRCode",qrCodes[0]);
                // The JSON carries the code and a timestamp; the whole JSON text is encrypted and
                // sent as the single "data" form field.
                jsonData.put("Time", HashUtil.getTimestamp());

                params.put("data", CipherHelper.encrypt(jsonData.toString(), key));

                Log.i("Httpsget()", "接收開始");
                String result = HttpHelper.httpPost(sUrl, params);
                // Removes the byte order mark character; replace drops every occurrence, not only
                // the leading one.
                if (result.startsWith("\uFEFF")) {
                    result = result.replace("\uFEFF", "");
                }
                Log.i("Httpget()", "接收==" + result);
                message = result.trim();
            }catch (Exception ex){
                // A failure becomes the returned text, so onPostExecute treats it like any reply
                // that does not start with "https".
                message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            }

            return message;
        }

        @Override
        protected void onPostExecute(Object s) {

            String result = (String) s;

            showMessage("QR 辨識完成～",'d');

            // Only a reply beginning with "https" counts as a result page; anything else, error
            // text included, restarts the scan and opens the fixed page.
            if(result.startsWith("https")) {
                openWebPage(result);

            }
            else{
                integrator.initiateScan();
                openWebPage("https://checker.example/nfcTag/xxx.html");
            }

        }
    }
    /**
     * Same request flow as QRCodeV3Task, but it posts to the V4 endpoint and adds the device ID,
     * and it shows non-URL replies to the user.
     */
    public class QRCodeV4Task extends AsyncTask {

        private String key="";
        QRCodeV4Task() {
        }
        @Override
        protected void onPreExecute(){
            showMessage("QR 辨識中～",'d');
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            String[] qrCodes = (String[]) objects;
            String sUrl = getString(R.string.UChkQRCodeV4);
            key= HashUtil.getDerivedOtpHash();
            String message = "";
            try {
                //  crypto transfer
                Map<String, String> params = new HashMap<>();

                JSONObject jsonData=new JSONObject();
                jsonData.put("QRCode",qrCodes[0]);
                jsonData.put("Time", HashUtil.getTimestamp());
                // The only field V3 does not send; it comes from the value saved in onCreate.
                jsonData.put("UUID", deviceId);

                params.put("data", CipherHelper.encrypt(jsonData.toString(), key));

                Log.i("Httpsget()", "接收開始");
                String result = HttpHelper.httpPost(sUrl, params);
                if (result.startsWith("\uFEFF")) {
                    result = result.replace("\uFEFF", "");
                }
                Log.i("Httpget()", "接收==" + result);
                message = result.trim();
            }catch (Exception ex){
                message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            }

            return message;
        }

        @Override
        protected void onPostExecute(Object s) {

            String result = (String) s;

            showMessage("QR 辨識完成～",'d');

            // Unlike V3, a non-URL reply is shown to the user in an alert, and integrator.initiateScan() runs
            // again only after OK is pressed.
            if(result.startsWith("https")) {
                // The scanner restarts before the result page opens, so both activities are
                // started from this one callback.
                integrator.initiateScan();
                openWebPage(result);

            }
            else{
                // Server or exception text goes into the 'a' alert.
                showMessage(result,'a');

            }

        }
    }

    /**
     * Sends the URL as the "strUrl" extra to WebViewActivity; any exception while starting it is
     * caught and reported through showMessage.
     */
    public void openWebPage(String strWeb) {

        try {
            Intent i = new Intent(this, WebViewActivity.class);

            i.putExtra("strUrl", strWeb);
            // Brings an existing WebViewActivity in this task to the front instead of stacking
            // another copy.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        }
        catch (Exception ex){
            showMessage("無法辨識",'d');
        }
    }

    /**
     * The type letter selects the output. 'a' shows an alert whose OK button calls integrator.initiateScan(),
     * 't' shows a centred toast, 'd', 'n' and 'l' only write to the log, and any other letter does
     * nothing. Progress messages sent as 'd' never reach the screen.
     */
    public void showMessage(String str,char type){

        switch (type){
            case 'a':
                new AlertDialog.Builder(this).setMessage(str)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               integrator.initiateScan();
                            }
                        }).show();
                break;
            case 't':   //toast
                Toast tosMsg = Toast.makeText(StartActivity.this, str, Toast.LENGTH_LONG);
                tosMsg.setGravity(Gravity.CENTER, 0, 0);
                tosMsg.show();
                break;
            case 'd':   //message debug
                Log.d(logTag,str);
                break;
            case 'n':   //Message Info
                Log.i(logTag,"Dump Data: "+str);
                break;
            case 'l':   //multilines
                Log.i(logTag,"\n"+str);
                break;
            default:
                break;
        }
    }

    public void requestCameraPermission() {
        // Request one or more permissions.

        final String perms []= {Manifest.permission.CAMERA};

        Log.d(TAG,"requestPermissions()");

        // With the camera already granted, the scan starts at once and no callback is involved.
        if(EasyPermissions.hasPermissions(this, perms)){
            //check and enable Permission
            Log.d(TAG,"requestPermissions():True");
            integrator.initiateScan();
        }else{
            Log.d(TAG,"requestPermissions():False");

            if(EasyPermissions.hasPermissions(this, perms)) {
                // Have permission, do the thing!

                int []  nonGrantedResults=new int[perms.length];

                for(int i=0;i<perms.length;i++){
                    nonGrantedResults[i]=PackageManager.PERMISSION_GRANTED;
                }

                EasyPermissions.onRequestPermissionsResult(10000, perms, nonGrantedResults, this);
            } else {
                // Ask for one permission
                boolean rationale = false;

                // This becomes true if somePermissionDenied returns true for any requested permission.
                for(String perm1 : perms) {
                    rationale = rationale || EasyPermissions.somePermissionDenied(this, perm1);
                }

                if(rationale) {
                    // Do not have permission, but need to show rationale.
                    FragmentManager manager=getFragmentManager();
                    // Shows the library's rationale dialog, filled from these argument keys,
                    // before the system prompt.
                    DialogFragment fragment = new RationaleDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("positiveButton", getString(android.R.string.ok));
                    args.putString("negativeButton", getString(android.R.string.cancel));
                    args.putString("rationaleMsg", "請設定開放CAMERA權限方能使用");
                    // This must match the 10000 checked in onPermissionsGranted and the code passed to ActivityCompat.requestPermissions.
                    args.putInt("requestCode", 10000);
                    args.putStringArray("permissions", perms);
                    fragment.setArguments(args);
                    fragment.show(manager, "RationaleDialogFragmentCompat");

                } else {
                    // No need to show rationale, request permission
                    ActivityCompat.requestPermissions(this, perms, 10000);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system result on to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i(TAG, "onPermissionsGranted: ");
        // A grant only writes a log line and starts no scan; the next tap finds hasPermissions
        // true and scans.
        if(requestCode==10000) {
            // Some permissions have been granted
            for (int i=0;i<perms.size();i++)
            {
                if (perms.get(i).equals(Manifest.permission.CAMERA))
                {
                    Log.i(TAG, "onPermissionsGranted: CAMERA 權限成功" );
                }
            }


        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.i(TAG, "onPermissionsDenied: ");

        boolean neverAskAgain = false;
        for(String perm : perms) {

            // Once any denied permission makes somePermissionDenied return false, this stays true for the rest
            // of the loop.
            neverAskAgain = neverAskAgain ||
                    (!neverAskAgain && !EasyPermissions.somePermissionDenied(this, perm));

        }

        if(neverAskAgain){
            Log.d(TAG,"onPermissionsDenied:show ");
            // default texts of the settings dialog
            String rationale=getString(R.string.rationale_ask_again);
            String title=getString(R.string.title_settings_dialog);
            String positiveButton=getString(android.R.string.ok);
            String negativeButton=getString(android.R.string.cancel);

            // Opens the library's dialog that sends the user to the app's system settings, using
            // the library's own request code rather than 10000.
            AppSettingsDialog dialog=new AppSettingsDialog.Builder(this).setRationale(rationale).setTitle(title)
                    .setPositiveButton(positiveButton).setNegativeButton(negativeButton)
                    .setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build();
            dialog.show();
        }else{
            // If no denied permission is permanent, nothing is shown and the user can tap again to
            // be asked once more.
            Log.d("QRCodeActivity","onPermissionsDenied:close ");
        }
    }


}
