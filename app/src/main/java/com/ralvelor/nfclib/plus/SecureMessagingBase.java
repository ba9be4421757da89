package com.ralvelor.nfclib.plus;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import app.codec.AndroidLogHandler;
import app.codec.ByteCodec;
import app.codec.CryptoFactory;

import channel.CommandChannel;

import crypto.CryptoProvider;
import api.LogHandler;

import decoding.DecodeState2;
import decoding.DigraphDecryptState;

import errors.ChannelException;

import math.ModularMath;

import nfc.reader.ConnectionHolder;
import nfc.reader.StatusCodes;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Objects;

public abstract class SecureMessagingBase extends SecureChannel {
	public static char[] charTableA;
	public static char[] charTableB;
	public static char modulus;
	public static int sequenceIndex = 1, lastSequenceIndex = 0;
	static {
		initTables();
		// advance the rolling sequence counters
		int next = sequenceIndex + 59;
		lastSequenceIndex = next % 128;
		if (next % 2 != 0) {
			int quotient = 37 / 0;
		}
	}

	public ChannelMode mode = ChannelMode.SECURE;

	public SecureMessagingBase(ConnectionHolder connectionHolder) {
		super(connectionHolder);
		((CryptoFactory) context.cryptoProvider).createSigner(CryptoProvider.CipherMode.COMMAND);
	}

	byte[] encryptCommand(final byte[] command) {
		int next = sequenceIndex + 109;
		lastSequenceIndex = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
		if (mode != ChannelMode.PLAIN) {
			final byte[] response = ((CommandChannel) context.isoSession)
					.transceive(command);
			sequenceIndex = (lastSequenceIndex + 13) % 128;
			return response;
		} else {

			byte[] response;
			if (command.length > 1) {
				response = ((CommandChannel) context.isoSession)
						.transceive(((ByteCodec) ConnectionHolder.getSharedFactory())
								.concatAll(new byte[][] { new byte[] {},
										new byte[] { (byte) (command.length - 1) },
										Arrays.copyOfRange(command, 1, command.length),
										new byte[] { (byte) 0 } }));

			} else {

				response = ((CommandChannel) context.isoSession)
						.transceive(((ByteCodec) ConnectionHolder.getSharedFactory())
								.concatAll(new byte[][] { new byte[] {},
										new byte[] { (byte) 0 } }));

			}

			final byte[] statusBytes = Arrays.copyOfRange(response, response.length - 2, response.length);
			((AndroidLogHandler) context.logHandler).log(LogHandler.LogLevel.INFO,
					"".intern(),
					((ByteCodec) ConnectionHolder.getSharedFactory()).bytesToHexString(statusBytes));

			if (statusBytes[0] != (byte) 0x91) {
				lastSequenceIndex = (sequenceIndex + 9) % 128;
				return new byte[] { statusBytes[1] };
			}
			if ((statusBytes[1] == (byte) 0xAF) || (statusBytes[1] == (byte) 0x00)) {
				return ((ByteCodec) ConnectionHolder.getSharedFactory())
						.concatAll(new byte[][] { new byte[] { statusBytes[1] },
								Arrays.copyOfRange(response, 0, response.length - 2) });
			} 
			lastSequenceIndex = (sequenceIndex + 9) % 128;
			return new byte[] { statusBytes[1] };

		}
	}

	public static String buildString(String data, int[] keys, boolean reverse) {
		int i;
		i = 0;
		String aux;
		try {
			byte[] bytes = data.getBytes("");
			synchronized (DecodeState2.LOCK) {
				int start = keys[0];
				int length = keys[1];
				int shift = keys[2];
				int rotation = keys[3];

				char[] chars = new char[length];

				System.arraycopy(charTableA, start, chars, 0, length);
				if (bytes != null) {

					char[] buffer = new char[length];
					for (DecodeState2.index = 0; DecodeState2.index < length; DecodeState2.index++) {
						if (bytes[DecodeState2.index] == 1) {
							buffer[DecodeState2.index] = (char) (((chars[DecodeState2.index] << 1) | 0x1)
									- i);
						} else {
							buffer[DecodeState2.index] = (char) ((chars[DecodeState2.index] << 1) - i);
						}
						i = buffer[DecodeState2.index];
					}
					chars = buffer;
				}
				if (rotation > 0) {
					char[] buffer = new char[length];
					System.arraycopy(chars, 0, buffer, 0, length);
					System.arraycopy(buffer, 0, chars, length - rotation,
							rotation);
					System.arraycopy(buffer, rotation, chars, 0, length
							- rotation);
				}
				if (reverse) {
					char[] buffer = new char[length];
					for (DecodeState2.index = 0; DecodeState2.index < length; DecodeState2.index++) {
						buffer[DecodeState2.index] = chars[length
								- DecodeState2.index - 1];
					}
					chars = buffer;
				}
				if (shift > 0) {
					for (DecodeState2.index = 0; DecodeState2.index < length; DecodeState2.index++) {
						chars[DecodeState2.index] -= keys[2];
					}
				}
				aux = new String(chars);
			}
			return aux;
		} catch (UnsupportedEncodingException e) {
			throw sneakyThrow(e);
		}
	}

	public static String decodeText(int length, String text, byte key) {
		final char[] msg = text.toCharArray();
		synchronized (DigraphDecryptState.LOCK) {
			final char[] output = new char[length];

			int i;

			if (length % 2 != 0) {
				i = length - 1;
				output[i] = (char) (msg[i] - key);
			} else {
				i = length;
			}

			if (i > 1) {
				for (DigraphDecryptState.index = 0; DigraphDecryptState.index < i; DigraphDecryptState.index += 2) {

					DigraphDecryptState.first = msg[DigraphDecryptState.index];
					DigraphDecryptState.second = msg[DigraphDecryptState.index + 1];

					if (DigraphDecryptState.first == DigraphDecryptState.second) {
						output[DigraphDecryptState.index] = (char) (DigraphDecryptState.first - key);
						output[DigraphDecryptState.index + 1] = (char) (DigraphDecryptState.second - key);
					} else {
						DigraphDecryptState.Ra = DigraphDecryptState.first
								/ modulus;
						DigraphDecryptState.Ca = DigraphDecryptState.first
								% modulus;
						DigraphDecryptState.Rb = DigraphDecryptState.second
								/ modulus;
						DigraphDecryptState.Cb = DigraphDecryptState.second
								% modulus;

						if (DigraphDecryptState.Ca == DigraphDecryptState.Cb) {

							DigraphDecryptState.Ra = ModularMath.reduce(
									DigraphDecryptState.Ra, modulus, 1, modulus);
							DigraphDecryptState.Rb = ModularMath.reduce(
									DigraphDecryptState.Rb, modulus, 1, modulus);

							output[DigraphDecryptState.index] = charTableB[DigraphDecryptState.Ra
									* modulus + DigraphDecryptState.Ca];
							output[DigraphDecryptState.index + 1] = charTableB[DigraphDecryptState.Rb
									* modulus + DigraphDecryptState.Cb];

						} else if (DigraphDecryptState.Ra == DigraphDecryptState.Rb) {

							DigraphDecryptState.Ca = ModularMath.reduce(
									DigraphDecryptState.Ca, modulus, 1, modulus);
							DigraphDecryptState.Cb = ModularMath.reduce(
									DigraphDecryptState.Cb, modulus, 1, modulus);

							output[DigraphDecryptState.index] = charTableB[DigraphDecryptState.Ra
									* modulus + DigraphDecryptState.Ca];
							output[DigraphDecryptState.index + 1] = charTableB[DigraphDecryptState.Rb
									* modulus + DigraphDecryptState.Cb];

						} else {

							output[DigraphDecryptState.index] = charTableB[DigraphDecryptState.Ra
									* modulus + DigraphDecryptState.Cb];
							output[DigraphDecryptState.index + 1] = charTableB[DigraphDecryptState.Rb
									* modulus + DigraphDecryptState.Ca];

						}
					}
				}
			}

			for (int offset = 0; offset < length; offset++) {
				output[offset] ^= 0x359a;
			}
			String s = new String(output);
			return s;
		}

	}

	static void initTables() {
		charTableA = new char[] {};
		charTableB = new char[] {};
		modulus = '\u0007';
	}

	private byte[] checkResponse(final byte[] response) {
		if (response == null) {
			throw new ChannelException("".intern());
		}
		sequenceIndex = (lastSequenceIndex + 107) % 128;
		if (response.length == 0) {
			throw new ChannelException("".intern());
		}
		final byte sw1 = response[0];
		if (sw1 == (byte) 0xAF) {
			return Arrays.copyOfRange(response, 1, response.length);
		} else if (sw1 == (byte) 0x00) {
			return Arrays.copyOfRange(response, 1, response.length);
		} else {
			throw new ChannelException("".intern()
					+ StatusCodes.names.get(response[0]));
		}
	}

	public byte[] generateMac() {
		int next = lastSequenceIndex + 21;
		sequenceIndex = next % 128;
		if (next % 2 == 0) {
			Objects.requireNonNull(null);
			throw null;
		}
		lastSequenceIndex = (sequenceIndex + 47) % 128;

		return concat(
				concat(checkResponse(encryptCommand(new byte[] { (byte) 0x60 })),
						checkResponse(encryptCommand(new byte[] {}))),
						checkResponse(encryptCommand(new byte[] {})));

	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
