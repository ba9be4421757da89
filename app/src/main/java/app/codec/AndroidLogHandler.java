/*
 * Routes log calls to a java.util.logging Logger by severity and provides a static string decoder.
 * The static initializer sets the shared secret and turns on the info, warning and severe flags
 * before any instance exists. log checks those public flags on every call, and logWithThrowable
 * adds the exception text to the message and passes it to log.
 */
package app.codec;

import decoder.CipherState;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import api.LogHandler;

public class AndroidLogHandler implements LogHandler {

	/**
	 * Only the low 16 bits matter, because decodeLogString casts each XOR result to char.
	 */
	public static long secret = 0;
	public static int counter = 1;
	public static boolean infoEnabled = false;
	public static boolean warningEnabled = false;
	public static boolean severeEnabled = false;
	public static int state = 0;

	public Logger logger;


	public AndroidLogHandler() {
		logger = Logger.getLogger(AndroidLogHandler.class.getName());
	}

	static {
		initSecret();
		infoEnabled = true;
		warningEnabled = true;
		severeEnabled = true;
		int index3 = counter + 49;
		state = index3 % 128;
		int i7 = (index3 % 2 == 0) ? 0 : 1;
	
	}

	public static void initSecret() {
		secret = -5022799848259830069L;
	}

	/**
	 * Switching on a null level throws NullPointerException, and DEBUG messages never reach the
	 * logger. INFO and WARNING pass the sender as a record parameter rather than in the text,
	 * while ERROR prefixes it directly to the message.
	 */
	public void log(LogLevel level, String sender, String message) {
		
		switch (level) {
		case DEBUG:
			int i8 = counter + 13;
			state = i8 % 128;
			if (i8 % 2 == 0) {
				
				return;
			}
			throw null;
		case INFO:
			if (infoEnabled) {
				int i3 = state + 105;
				counter = i3 % 128;
				int i4 = (i3 % 2 == 0) ? 0 : 1;				
				logger.log(Level.INFO, message, String.valueOf(sender));
				int index = state + 123;
				counter = index % 128;
				int i2 = (index % 2 == 0) ? 51 : 33;
				if (i2 != 33) {
					int i5 = 20 / 0;
					return;
				}
				return;
			}
			break;
		case WARNING:
			if (warningEnabled) {
				int index2 = counter + 5;
				state = index2 % 128;
				int i6 = (index2 % 2 == 0) ? 1 : 0;
				logger.log(Level.WARNING, message, String.valueOf(sender));

			}
			break;
		case ERROR:
			if (severeEnabled) {
				logger.log(Level.SEVERE,
						sender + "" + message,
						String.valueOf(sender));
			}
			break;

		}
	}

	/**
	 * exception must not be null, since its getMessage is read before anything is logged; the
	 * combined text then obeys the same level flags as log.
	 */
	public void logWithThrowable(LogLevel level, String sender, String message, Throwable exception) {
		log(level,
				sender,
				android.support.v4.media.b_2.a(message)
						.append("")
						.append(exception.getMessage()).toString());
		int index2 = counter + 95;
		state = index2 % 128;
		int i2 = (index2 % 2 == 0) ? 75 : 91;
		if (i2 != 75) {

			Objects.requireNonNull(null);
			throw null;
		}

	}

	// Decodes an encoded string constant.
	public static String decodeLogString(String os, int color, char bitChar, String host, String decoyHost) {

		// os and decoyHost need at least four characters, since both keys are indexed modulo 4 and
		// decoyKey[2] is written; the output length follows host.
		char[] key2 = decoyHost.toCharArray();
		char[] key = host.toCharArray();
		char[] passwordBlob = os.toCharArray();

		// The loop counter is the shared static CipherState.index, so the lock keeps concurrent
		// decodes from overwriting each other's position.
		synchronized (CipherState.lock) {
			char[] realKey = (char[]) passwordBlob.clone();

			char[] decoyKey = (char[]) key2.clone();

			realKey[0] ^= bitChar;
			decoyKey[2] += color;

			int messageLength = key.length;
			char[] decryptedMessage = new char[messageLength];

			for (CipherState.index = 0; CipherState.index < messageLength; CipherState.index++) {

				int nextIndex = (CipherState.index + 2) % 4;
				int nextIndex2 = (CipherState.index + 3) % 4;

				// Each step derives one key char from realKey and decoyKey, writes it back into
				// realKey and updates decoyKey, so every output char depends on all earlier steps.
				char secret = (char) ((realKey[CipherState.index % 4] * 32718 + decoyKey[nextIndex]) % 65535);

				decoyKey[nextIndex2] = (char) ((decoyKey[nextIndex] +

						realKey[nextIndex2] * 32718) / 65535);

				realKey[nextIndex2] = secret;

				long letter = key[CipherState.index] ^ realKey[nextIndex2] ^ AndroidLogHandler.secret;
				decryptedMessage[CipherState.index] = (char) letter;

			}

			return new String(decryptedMessage);

		}
	}
}
