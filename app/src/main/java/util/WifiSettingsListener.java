/*
 * Click handler that dismisses the activity's netDialog and then opens the system Wi-Fi settings
 * screen, so netDialog must be set before any click.
 */
package util;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.pelderia.checker.MainActivity;

public class WifiSettingsListener implements View.OnClickListener {

    public final MainActivity activity;

    public WifiSettingsListener(MainActivity ac){
        activity = ac;
    }

    @Override
    public void onClick(View v) {
        // 關閉要求
        activity.netDialog.dismiss();
        // 進入建立連線頁面
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
