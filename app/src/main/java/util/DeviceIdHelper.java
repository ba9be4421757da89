/*
 * Builds a device identifier from up to three sources: the Android ID, the build serial, and a
 * UUID derived from build fields. It joins the parts that are non-empty with "|", hashes the
 * joined text with SHA1 and returns the hash as uppercase hex. Each source is read in its own try
 * block, so a failing source is left out and the rest are still used. When nothing was gathered,
 * or hashing yields no text, a random 32-character UUID is returned instead.
 */
package util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class DeviceIdHelper {

    public static String buildDeviceId(Context context) {
        // Android ID ----------------------------------------------------------------
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Serial --------------------------------------------------------------------
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Build Serial --------------------------------------------------------------
        String buildSerial = "";
        // RB starts from a fixed prefix and gains one digit per build field, the field's length
        // modulo 10; for example, a BOARD of length 12 appends "2".
        String RB = "9717877";
        try {
            RB += (Build.BOARD.length() % 10);
            RB += (Build.BRAND.length() % 10);
            RB += (Build.DEVICE.length() % 10);
            RB += (Build.HARDWARE.length() % 10);
            RB += (Build.ID.length() % 10);
            RB += (Build.MODEL.length() % 10);
            RB += (Build.PRODUCT.length() % 10);
            RB += (Build.SERIAL.length() % 10);

            // The high half of the UUID is RB's hash and the low half is the serial's hash; a null
            // field throws here, which leaves buildSerial empty.
            buildSerial = new UUID(RB.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing the dashes leaves 32 hex characters.
        buildSerial = buildSerial.replace("-", "");

        // 如果取不到就不要放進來就好

        // Build 裝置碼 ------------------------------------------------------------------
        StringBuilder deviceIdBuilder = new StringBuilder();

        // Only non-empty parts are appended, and only the first two get a trailing separator; with
        // no serial, for example, the text is "androidId|buildSerial".
        if (androidId != null && (androidId.length() > 0)) {
            deviceIdBuilder.append(androidId).append("|");
        }

        if (serial != null && (serial.length() > 0)) {
            deviceIdBuilder.append(serial).append("|");
        }

        if (buildSerial != null && (buildSerial.length() > 0)) {
            deviceIdBuilder.append(buildSerial);
        }

        // Compute Digest ----------------------------------------------------------------
        if (deviceIdBuilder.length() > 0) {
            try {
                String text = deviceIdBuilder.toString();
                byte[] result;
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    md.reset();
                    byte[] buffer = text.getBytes("UTF-8");
                    md.update(buffer);
                    result = md.digest();
                } catch (Exception e) {
                    // On failure the digest is empty, so the hex loop below builds "" and the
                    // check further down falls through to the random fallback.
                    result = "".getBytes();
                }

                // digest = 20 個 bytes，重新編碼為十六進位字串
                StringBuilder strResult = new StringBuilder();

                for (int i = 0; i < result.length; i++) {
                    // The mask maps the signed byte to 0..255, and single digits are padded; for
                    // example, byte 0x0A gives "a" and then "0a". Twenty digest bytes therefore
                    // give 40 characters.
                    int value = result[i] & 0xFF;
                    String hvalue = Integer.toHexString(value);

                    if (hvalue.length() == 1)
                        strResult.append("0");

                    strResult.append(hvalue);
                }

                // 回傳裝置碼
                String deviceId = strResult.toString();
                deviceId = deviceId.toUpperCase(Locale.TAIWAN);

                // Only a non-empty hex string is returned; otherwise control reaches the random
                // UUID below, which differs on every call and so is not stable between runs.
                if (deviceId != null && (deviceId.length() > 0))
                    return deviceId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //弱ID：產生UUID
        return UUID.randomUUID().toString().replace("-", "");
    }
}
