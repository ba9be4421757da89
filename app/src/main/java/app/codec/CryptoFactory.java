/*
 * Supplies signers, verifiers, random bytes and parameter objects behind the CryptoProvider
 * interface. The ByteCodecApi given to the constructor is handed to each Signer and Verifier it
 * creates. randomBytes gets its SecureRandom algorithm name from decryptString, which translates
 * bytes through the shared charTable.
 */
package app.codec;

import android.text.TextUtils;

import decoder.ByteScrambleState;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Objects;

import y4.ByteCodecApi;
import crypto.Cipher;
import crypto.CryptoProvider;
import crypto.Params;

public class CryptoFactory implements CryptoProvider {
	public ByteCodecApi handler = null;
	public static int index = 1;
	public static char[] charTable = {};
	public static int counter = 0;

	public CryptoFactory(ByteCodecApi handler) { 
		this.handler = handler;
	}

	public Cipher createSigner(CipherMode mode) {		
		
		int i = counter + 31;
		index = i % 128;
		int i1 = (i % 2 == 0) ? 0 : 1;

		if (i1 == 1) {
			Cipher sig = new Signer(mode, handler);
			counter = ((index + 67) % 128);
			int i2 = (counter % 2);
			return sig;
		}
		Objects.requireNonNull(null);
		throw null;

	}

	public Cipher createVerifier(CipherMode mode) {
		int i4 = index + 21;
		counter = i4 % 128;
		int i5 = (i4 % 2 != 0) ? 1 : 0;
		if (i5 == 0) {
			Cipher sig = new Verifier(mode, handler);
			int i6 = index + 5;
			counter = i6 % 128;
			int i7 = (i6 % 2 == 0) ? 82 : 33;
			if (i7 == 33) {
				int i8 = 98 / 0;
				return sig;
			}
			return sig;
		}
		Objects.requireNonNull(null);
		throw null;
	}

	/**
	 * Fills a new array of byteCount bytes; if the named SecureRandom algorithm is unavailable,
	 * the platform default SecureRandom fills it instead, so a missing provider does not make the
	 * call fail.
	 */
	public byte[] randomBytes(int byteCount) {
		int i2 = counter + 23;
		index = i2 % 128;
		int i3 = i2 % 2;
		int i4 = (i3 == 0) ? 0 : 1;
		byte[] buf = new byte[byteCount];
		try {
			if (i4 != 0) {
				SecureRandom.getInstance(
						decryptString(128 + TextUtils.indexOf("", '0', 0, 0), null, null, "").intern()).nextBytes(buf);
			} else {
				SecureRandom.getInstance(decryptString(7602 >>> TextUtils.indexOf("", '_', 1, 0), null, null, "")
						.intern()).nextBytes(buf);
			}
		} catch (NoSuchAlgorithmException e) {
			e.getStackTrace();
			new SecureRandom().nextBytes(buf);
		}
		int i5 = counter + 33;
		index = i5 % 128;
		int i6 = (i5 % 2 == 0) ? 0 : 1;
		if (i6 == 1)
			return buf;
		
		throw null;
	}

	/**
	 * Each call returns a fresh RandomParams.
	 */
	public Params createParams() {
		RandomParams params = new RandomParams();
		int i = counter + 75;
		index = i % 128;
		int i1 = i % 2;
		return params;
	}

	// Decodes an encoded string constant through the character table.
	public static String decryptString(int i, String t, int[] u, String e) {
		byte[] b;
		try {
			b = e.getBytes("");
		} catch (UnsupportedEncodingException ex) {
			throw rethrowUnchecked(ex);
		}

		int len = 0;
		// The loop position and length live in static ByteScrambleState fields, so the lock keeps
		// concurrent calls from sharing them.
		synchronized (ByteScrambleState.lock) {
			char[] g2 = charTable;
			len = b.length;
			char[] dest = new char[len];
			ByteScrambleState.length = len;
			// Bytes are read from last to first, so the output is reversed relative to the input;
			// each byte plus the offset i selects a charTable entry, and 236 is subtracted from
			// it.
			for (ByteScrambleState.index = 0; ByteScrambleState.index < ByteScrambleState.length; ByteScrambleState.index++) {
				dest[ByteScrambleState.index] = (char) (g2[b[(len - 1) - ByteScrambleState.index]
														+ i] - 236);
			}
			return new String(dest);
		}
	}

	// Rethrows the given exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, so the compiler lets a checked
		// exception through; the RuntimeException return type lets callers write throw
		// rethrowUnchecked(ex) so the branch is seen to end.
		throw (T) thrown;
	}
}
