/*
 * Produces hex hashes of fixed keys and of time-based OTP codes, plus a timestamp string and a
 * wrapper around decryption. hashHex serves every hashing method here, and each caller lowercases
 * its output. getOtpHash uses the fixed key directly as the OTP secret, while getDerivedOtpHash
 * first hashes that key and uses the hash as the secret. Both request 8 digits, mode 0 (HmacSHA1)
 * and a 60-second step, so their results change once per minute.
 */
package util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import crypto.CipherHelper;

public class HashUtil {

    // 目前時間字串
    public static String getTimestamp() {
        // The format has second precision, so calls within the same second return the same string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
        String timestamp = simpleDateFormat.format(new Date()).toString();
        return timestamp;
    }

    // 自訂 Key
    public static String getKeyHash() {

        // hash 的 key
        String customKey = "HASH_KEY_PLACEHOLDER";

        // Type 1 selects the digest through getAlgorithmName, and the uppercase hex from hashHex
        // is lowercased here.
        String hex = hashHex(1, customKey).toLowerCase();

        return hex;
    }

    // 以自訂 Key 產生 OTP 後取 Hash，輸出小寫
    public static String getOtpHash() {

        // OTP 的 Key
        String customKey = "OTP_KEY_PLACEHOLDER";

        // 依 Key 產生 OTP
        String digits = OtpGenerator.generateOtp(customKey, 8,0,60); // 產生 8 位 OTP

        // 僅做雜湊編碼，不做加密
        String hex = hashHex(1, digits).toLowerCase();

        return hex;
    }

    /**
     * Any exception from CipherHelper.decrypt is swallowed and "" is returned, so a caller sees
     * the same value for a failure and for empty plaintext.
     */
    public static String decrypt(String str, String password) {
        String adceded = "";
        try
        {
            adceded = CipherHelper.decrypt(str, password);
        }catch(Exception ex){
        }
        return adceded;
    }

    // 以 Key 的 Hash 當作 OTP 的 Key，產生 OTP 後再取 Hash
    public static String getDerivedOtpHash() {

        // Hash 的 key
        String decodeKey = "HASH_KEY_PLACEHOLDER";
        // The lowercase hex hash of the key becomes the OTP secret, so the OTP depends on the
        // hashed key rather than on the raw key.
        String encodeKey = hashHex(1, decodeKey).toLowerCase();

        // OTP 的 Key
        String customKey = encodeKey;

        // 依 Key 產生 OTP
        String digits = OtpGenerator.generateOtp(customKey,8,0,60); // 產生 8 位 OTP

        // 僅做雜湊編碼，不做加密
        String hex = hashHex(1, digits).toLowerCase();

        return hex;
    }

    // 以 hashType 選擇的演算法計算 data 的 Hash，輸出大寫十六進位字串
    public static String hashHex(int hashType, String data){

        StringBuffer sb = new StringBuffer("");
        try {
            // The data is encoded with the platform default charset; if the algorithm name is
            // unknown, sb stays empty and "" is returned.
            byte[] b = MessageDigest.getInstance(getAlgorithmName(hashType)).digest(data.getBytes());
            for(byte bb:b)
                sb.append(Integer.toHexString((int)(bb & 255)|256).toUpperCase(Locale.US).substring(1, 3));
        } catch (NoSuchAlgorithmException ex) {

        }
        return sb.toString();
    }

    /**
     * Builds the name by XOR-ing characters of a fixed array with masks chosen per type. Type 1
     * returns the first 3 characters, type 2 the first 5, and any other value all 7.
     */
    public static String getAlgorithmName(int parm) {
        char[] encChr = {'#', '$', '%', '&', '*', '@', '!'};
        if (parm == 1) {
            encChr[0] = (char) (encChr[0] ^ 0x6e);
            encChr[1] = (char) (encChr[1] ^ 0x60);
            encChr[2] = (char) (encChr[2] ^ 0x10);
            return String.valueOf(encChr, 0, 3);
        } else if (parm == 2){
            encChr[0] = (char) (encChr[0] ^ 0x70);
            encChr[1] = (char) (encChr[1] ^ 0x6c);
            encChr[2] = (char) (encChr[2] ^ 0x64);
            encChr[3] = (char) (encChr[3] ^ 0x0b);
            encChr[4] = (char) (encChr[4] ^ 0x1b);
            return String.valueOf(encChr, 0, 5);
        }
        encChr[0] = (char) (encChr[0] ^ 0x70);
        encChr[1] = (char) (encChr[1] ^ 0x6c);
        encChr[2] = (char) (encChr[2] ^ 0x64);
        encChr[3] = (char) (encChr[3] ^ 0x0b);
        encChr[4] = (char) (encChr[4] ^ 0x18);
        encChr[5] = (char) (encChr[5] ^ 0x75);
        encChr[6] = (char) (encChr[6] ^ 0x17);
        return String.valueOf(encChr, 0, 7);
    }
}
