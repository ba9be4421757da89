/*
 * Computes time-based one-time codes. It counts time steps since the epoch, HMACs the 8-byte
 * big-endian counter with the secret, and reduces the result to a fixed number of decimal digits
 * by dynamic truncation. getCurrentTime supplies the time at whole-second precision, and toHex
 * renders bytes as uppercase hex.
 */
package util;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 以時間為計數值，透過 HMAC 產生 OTP 碼。
 */
public class OtpGenerator {

	public final static char[] hexDigits = "0123456789ABCDEF".toCharArray();

	/**
	 * @param secret 金鑰字串
	 * @param digits OTP 的輸出位數
	 * @param mode 演算法，0 = HmacSHA1，1 = HmacSHA256，其餘 = HmacSHA512
	 * @param time_step 以 time_step 秒為間隔，產生一個 OTP 密碼
	 * @return 回傳長度為 digits 的 OTP碼
	 */
	public static String generateOtp(String secret, int digits, int mode, long time_step)
	{
		int returnDigit  = digits;
		int sDir = mode;

		long stTime = 0;
		long TIME_STEP = time_step;

		String crypto;

		if (sDir == 0)
			crypto = "HmacSHA1";
		else if (sDir == 1)
			crypto = "HmacSHA256";
		else
			crypto = "HmacSHA512";

		String sNow, sNowAgo;
		Long c, cUnix;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		c = (getCurrentTime() / 1000);
		cUnix = c;
		sNow = Long.toString(getCurrentTime()); // 當前時間毫秒數
		sNowAgo =  Long.toString(cUnix); // 當前時間秒數

		formatter.format(cUnix * 1000L);

		// For example, with a step of 60 and c=1000000, T=16666 and d=60-40=20 seconds remain in
		// the step. A time_step of zero throws ArithmeticException here.
		long T = (c - stTime) / TIME_STEP;
		long d = TIME_STEP - ((cUnix-stTime) % TIME_STEP);
		sNow =  Long.toString(d);    //顯示剩餘時間

		// 將 T 轉為 16 位十六進位字串，不足補 0
		String SfT = "";
		SfT = Long.toHexString(T).toUpperCase();

		while (SfT.length() < 16)
			SfT = "0" + SfT;

		// 前面加上 "10" 使 toByteArray 固定為 9 bytes，
		// 除去第一個 byte 後即為 8 bytes 的 T
		byte[] bT = new BigInteger("10" + SfT, 16).toByteArray();
		String bugprint = bT.toString();

		byte[] bTT = new byte[bT.length - 1];

		for(int bi = 0; bi < bT.length - 1; bi++)
			bTT[bi] = bT[bi+1];

		bT = bTT;

		//1. 金鑰
		byte[] k = secret.getBytes();

		String stringResult = "";

		byte[] hash;

		try
		{
			toHex(k);
			toHex(bT);

			Mac mac = Mac.getInstance(crypto);
			// The key bytes come from secret.getBytes() in the default charset; an unavailable
			// algorithm or a bad key surfaces as an UndeclaredThrowableException.
			mac.init(new SecretKeySpec(k, "RAW"));
			hash = mac.doFinal(bT);
		} catch (GeneralSecurityException gse) {
			throw new UndeclaredThrowableException(gse);
		}

		toHex(hash);

		// The offset is the low 4 bits of the last byte, so it ranges from 0 to 15, and the loop
		// reads at most up to index 18. That index lies within the 20-, 32- and 64-byte hashes of
		// all three modes.
		int offset = hash[hash.length - 1] & 0xf;

		int binary = 0;

		for(int i = offset; i < offset + 4; ++i)
		{
			binary <<= 8;
			binary |= (hash[i] & 0xff);
		}
		// 去掉最高位元，確保為正數
		binary &= 0x7fffffff;

		// For example, a binary of 1234567890 with 8 digits gives 1234567890 % 100000000 =
		// 34567890, and shorter results are zero-padded below.
		int truncatedHash1 = binary % (int) Math.pow(10, returnDigit);

		stringResult = Integer.toString(truncatedHash1);

		// 左邊補 0 至 returnDigit 位
		while(stringResult.length() < returnDigit) {
			stringResult = "0" + stringResult;
		}

		return stringResult;
	}

	// 取得目前時間（精度到秒）的毫秒值
	public static Long getCurrentTime() {
		// Formatting and then reparsing drops the milliseconds; for example, 12:00:05.789 becomes
		// 12:00:05.000. A parse failure returns 0, which makes the counter T equal 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);

		String c = sdf.format(new Date());

		try {
			Date d1 = sdf.parse(c);
			Long nowTime = d1.getTime();  //原始時間
			return nowTime;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0L;
	}

	/**
	 * Writes each byte as two characters, high nibble first; for example, 0x3C becomes "3C".
	 */
	public static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			chars[j * 2] = hexDigits[v >>> 4];
			chars[j * 2 + 1] = hexDigits[v & 0x0F];
		}
		return new String(chars);
	}

}
