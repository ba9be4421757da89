/*
 * Click handler that opens the system NFC settings screen and then dismisses the activity's
 * nfcDialog, so that dialog must be set before any click.
 */
package util;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.pelderia.checker.MainActivity;

public class NfcSettingsListener implements View.OnClickListener {

    public final MainActivity activity;

    public NfcSettingsListener(MainActivity ac){
        activity = ac;
    }

    @Override
    public void onClick(View v) {
        // 進入 NFC 設定頁面
        activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));

        // 關閉要求開啟
        activity.nfcDialog.dismiss();
    }
}
