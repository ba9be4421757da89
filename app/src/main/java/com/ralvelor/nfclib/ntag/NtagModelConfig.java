/*
 * Configures an NTAG model object for one DetectResult and supplies the string decoders used for
 * its tag name. The constructor picks page geometry, a key from keyOne to keyFive and a name from
 * decodeString or decodeStringAlt. Those decoders read the static charTable and byteTable, which
 * initStatics fills in the static initializer before any instance exists. transceive sends a
 * command through the inherited sendCommand and converts the reply to an int. The isBlockLocked
 * and isBitSet overrides delegate to NtagFeatureSet, and the parities of the static flowPhase and
 * flowCounter choose the exit branch.
 */
package com.ralvelor.nfclib.ntag;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import y4.ByteCodecApi;
import app.codec.ByteCodec;
import nfc.reader.ConnectionHolder;
import nfc.reader.DetectResult;
import decode.DecodeRegisters;
import decode.DecodeState2;

import java.util.Objects;

public class NtagModelConfig extends NtagFeatureSet implements NTagMarker{

	public static char[] charTable;
	public static int tableOffset;
	public static int offsetBase;
	public static int charBase;
	public static byte[] byteTable;
	// Counters only used to scramble the control flow
	public static int flowCounter;

	/**
	 * The constructor assigns one of these key arrays to rawKey, depending on the model.
	 */
	public static final byte[] keyOne;

	public static final byte[] keyTwo;

	public static final byte[] keyThree;

	public static final byte[] keyFour;

	public static final byte[] keyFive;

	public static int flowPhase;

	static {
		flowPhase = 1;
		initStatics();
		int trimmed = android.text.TextUtils.getTrimmedLength("");
		long elapsed = android.os.Process.getElapsedCpuTime();
		int pid = android.os.Process.myPid();
		int tap = android.view.ViewConfiguration.getTapTimeout();
		long uptime = android.os.SystemClock.uptimeMillis();
		int blue = android.graphics.Color.blue(0);
		int press = android.view.ViewConfiguration.getPressedStateDuration();
		int fade = android.view.ViewConfiguration.getFadingEdgeLength();
		float volume = android.media.AudioTrack.getMaxVolume();
		int after = android.text.TextUtils.getOffsetAfter("", 0);
		keyOne = new byte[] {};
		keyTwo = new byte[] {};
		keyThree = new byte[] {};
		keyFour = new byte[] {};
		keyFive = new byte[] {};
		int next = flowCounter + 27;
		flowPhase = next % 128;
		int parity = next % 2;
	}

	/**
	 * Constructor
	 * 
	 * @param tagTransceiver
	 *            transceiver instance for communication
	 * @param ntagType
	 *            type of NTAG
	 */
	public NtagModelConfig(ConnectionHolder tagTransceiver, DetectResult ntagType) {
		super(tagTransceiver);
		detectResult = ntagType;
		String decoded;

		// Total memory is (lastPage + 1) * 4 bytes and user memory is (lastUserPage -
		// firstUserPage + 1) * 4, so NTAG213 gives 45 * 4 = 180 and 36 * 4 = 144. In each model,
		// reservedPage and configPage are the two pages after the last user page.
		switch (ntagType) {
		// Each variant case sets its key and name first, then falls into the base model's
		// geometry.
		case NTAG213_VARIANT:
			rawKey = keyOne;
			tagName = (decodeString("", new int[] {}, false)).intern();
			// falls through
		case NTAG213: {
			memorySize = 180;
			userMemorySize = 144;
			firstUserPage = 4;
			lastUserPage = 39;
			lastPage = 44;
			// isBitSet turns a page into lock bit (page - 16) / blockSize, so page 20 here maps to
			// bit 2 of the first byte read from reservedPage 40.
			blockSize = 2;
			reservedPage = 40;
			configPage = 41;
			// rawKey is still the superclass value unless the variant case replaced it. A null key
			// keeps the current name and returns early; otherwise keyFour and a decodeStringAlt
			// name are used, and the name is stored after the switch.
			if (rawKey == null) {
				return;
			}
			rawKey = keyFour;
			int lengthBase = ExpandableListView.getPackedPositionChild(0L) - 78;
			byte xorByte = (byte) (-59 - KeyEvent.keyCodeFromString(""));
			short adjustByte = (short) TextUtils.indexOf("", "");
			int startIndex = Color.green(0) - 970999469;
			float scrollFriction = ViewConfiguration.getScrollFriction();
			decoded = decodeStringAlt(lengthBase, xorByte, adjustByte, startIndex,
					(scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 64128067);
			break;
		}

		case NTAG215:
			memorySize = 540;
			userMemorySize = 504;
			firstUserPage = 4;
			lastUserPage = 129;
			lastPage = 134;
			blockSize = 16;
			reservedPage = 130;
			configPage = 131;
			rawKey = keyTwo;
			decoded = decodeString("", new int[] {}, true);
			break;

		case NTAG216_VARIANT: {
			rawKey = keyThree;
			int lengthBase = -79 - (ViewConfiguration.getEdgeSlop() >> 16);
			byte xorByte = (byte) (30 - TextUtils.getCapsMode("", 0, 0));
			long uptimeMillis = SystemClock.uptimeMillis();
			tagName = (decodeStringAlt(lengthBase, xorByte,
					(short) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
					-970999457 - TextUtils.lastIndexOf("", '0'),
					(ViewConfiguration.getKeyRepeatTimeout() >> 16) - 64128066)).intern();
		}
			// falls through
		case NTAG216:
			memorySize = 924;
			userMemorySize = 888;
			firstUserPage = 4;
			lastUserPage = 225;
			lastPage = 230;
			blockSize = 16;
			reservedPage = 226;
			configPage = 227;
			// In both NTAG216 cases a non-null rawKey is replaced by keyFive, and the name by a
			// decodeString result, which overrides the name the variant just set.
			if (rawKey != null) {
				rawKey = keyFive;
				tagName = (decodeString(null, new int[] {}, true)).intern();
			}
			return;

		// Other models keep the NTAG212 geometry that NtagFeatureSet set, with only detectResult
		// changed.
		default:
			return;
		}
		// This line is reached only by the break in the NTAG213 branch (non-null key) and the
		// break in the NTAG215 branch, both of which set decoded.
		tagName = decoded.intern();
	}

	/**
	 * Sends a command to the tag and returns the response converted to an int.
	 * 
	 * @return response as int
	 */
	public int transceive() {
		int next = flowPhase + 13;
		flowCounter = next % 128;
		int parity = next % 2;
		// The cast to ByteCodec below fails with ClassCastException if the shared factory is
		// another ByteCodecApi type.
		ByteCodecApi intUtils = ConnectionHolder.getSharedFactory();

		byte[] response = sendCommand(new byte[]{});

		int value = ((ByteCodec) intUtils).bytesToIntLe(response);
		int after = flowPhase + 31;
		flowCounter = after % 128;
		int afterParity = after % 2;
		return value;
	}
	
	public static void initStatics() {
		charTable = new char[]{
			};
		byteTable = new byte[]{
			};
		offsetBase = 78;
		charBase = 64128144;
		tableOffset = 970999469;
	}
	
	public static String decodeString(String source, int[] permutationTable, boolean mirrorBytes) {
		try {
			byte[] sourceBytes = source != null ? source.getBytes("") : null;
			// The lock is held because every loop uses the shared static DecodeState2.index.
			// permutationTable supplies offset, length, mode and shift, in that order.
			synchronized (DecodeState2.lock) {
				int offset = permutationTable[0];
				int length = permutationTable[1];
				int mode = permutationTable[2];
				int shift = permutationTable[3];

				char[] result = new char[length];
				char[] temp;
				System.arraycopy(charTable, offset, result, 0, length);

				// When source is given, each char becomes twice itself, plus 1 where the source
				// byte is 1, minus the previous output. Inputs 3 and 5 with bytes 1 and 0 give 7,
				// then 10 - 7 = 3.
				if (sourceBytes != null) {
					char[] xorOut = new char[length];
					char prev = 0;
					for (DecodeState2.index = 0; DecodeState2.index < length; ++DecodeState2.index) {
						if (sourceBytes[DecodeState2.index] == 1) {
							xorOut[DecodeState2.index] = (char) (result[DecodeState2.index] + result[DecodeState2.index] + 1 - prev);
						} else {
							xorOut[DecodeState2.index] = (char) (result[DecodeState2.index] + result[DecodeState2.index] - prev);
						}
						prev = xorOut[DecodeState2.index];
					}
					result = xorOut;
				}

				// This rotates the chars left by shift, so abcd with shift 1 becomes bcda.
				if (shift > 0) {
					temp = new char[length];
					System.arraycopy(result, 0, temp, 0, length);
					System.arraycopy(temp, 0, result, length - shift, shift);
					System.arraycopy(temp, shift, result, 0, length - shift);
				}

				if (mirrorBytes) {
					char[] mirrored = new char[length];
					for (DecodeState2.index = 0; DecodeState2.index < length; ++DecodeState2.index) {
						mirrored[DecodeState2.index] = result[length - DecodeState2.index - 1];
					}
					result = mirrored;
				}

				if (mode > 0) {
					for (DecodeState2.index = 0; DecodeState2.index < length; ++DecodeState2.index) {
						result[DecodeState2.index] = (char) (result[DecodeState2.index] - permutationTable[2]);
					}
				}

				return new String(result);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	public static String decodeStringAlt(int lengthBase, byte xorByte, short adjustByte, int startIndex, int baseChar) {
		synchronized (DecodeRegisters.lock) {
			StringBuilder sb = new StringBuilder();
			// The length is lengthBase + 78. A sum of -1 means the length is read from byteTable
			// at tableOffset + startIndex instead, and that read moves the start position up by
			// one.
			int length = (int) (lengthBase + offsetBase);
			
			boolean signFlag = length == -1;
			if (signFlag) {
				length = (byte) (byteTable[(int) (tableOffset + startIndex)] + offsetBase);
			}
			
			if (length > 0) {
				// The first char is baseChar + charBase. Each later char adds ((byte) (b +
				// adjustByte) ^ xorByte) to the previous char while byteTable is read backwards,
				// so length 3 reads positions p + 1 and then p, where p = tableOffset +
				// startIndex.
				DecodeRegisters.position = (int) (tableOffset + startIndex + length - 2 + (signFlag ? 1 : 0));
				DecodeRegisters.current = (char) (baseChar + charBase);
				sb.append((char) DecodeRegisters.current);
				DecodeRegisters.previous = DecodeRegisters.current;
				
				for (DecodeRegisters.index = 1; DecodeRegisters.index < length; DecodeRegisters.index++) {
					byte rawByte = byteTable[DecodeRegisters.position--];
					DecodeRegisters.current = (char) ((byte) (rawByte + adjustByte) ^ xorByte);
					DecodeRegisters.current += DecodeRegisters.previous;
					sb.append((char) DecodeRegisters.current);
					DecodeRegisters.previous = DecodeRegisters.current;
				}
			}
			return sb.toString();
		}
	}

	@Override
	public boolean isBlockLocked(int blockNr) {
		// The superclass answer is returned when flowCounter + 55 is odd; in the other branch the
		// superclass is called and then a NullPointerException is thrown.
		int next = flowCounter + 55;
		flowPhase = next % 128;
		if (next % 2 != 0) {
			return super.isBlockLocked(blockNr);
		}
		super.isBlockLocked(blockNr);
		try {
			throw null;
		} catch (Throwable e1) {
			throw e1;
		}
	}

	@Override
	public boolean isBitSet(int address) {
		// This follows the same pattern keyed on flowPhase + 87, returning the superclass answer
		// when the sum is even.
		int next = flowPhase + 87;
		flowCounter = next % 128;
		if (next % 2 == 0) {
			return super.isBitSet(address);
		}
		super.isBitSet(address);
		try {
			Objects.requireNonNull(null);
			throw null;
		} catch (Throwable e1) {
			throw e1;
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets the original throwable, checked or not, propagate without a
		// throws clause.
		throw (T) thrown;
	}

}
