package com.ralvelor.nfclib.ntag;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import nfc.reader.ConnectionHolder;
import nfc.reader.DetectResult;
import decode.ByteScrambleState;
import exceptions.ProtocolException;

import java.util.Arrays;
import java.util.Objects;

public class NtagFeatureSet extends AbstractNTag {

	public static char[] charTable;
	public static int charShift;
	public static boolean loaded;
	public static boolean initialized;
	// Counters only used to scramble the control flow
	public static int flowPhase = 1;
	public static final byte[] emptyStringTag = new byte[] {};
	public static int flowCounter;
	public int blockSize;
	public int reservedPage;

	static {
		initTables();
		android.os.Process.getElapsedCpuTime();
		int next = flowPhase + 7;
		flowCounter = next % 128;
		int parity = next % 2;
	}

	/**
	 * Constructor
	 * 
	 * @param tagTransceiver
	 *            connection used for communication
	 */
	public NtagFeatureSet(ConnectionHolder tagTransceiver) {
		super(tagTransceiver);
		memorySize = 164;
		userMemorySize = 128;
		firstUserPage = 4;
		lastUserPage = 35;
		lastPage = 40;
		// default
		detectResult = DetectResult.NTAG212;
		blockSize = 2;
		reservedPage = 36;
		configPage = 37;

		tagName = (decodeText(
				Color.alpha(0) + 127,
				null, null,""))
				.intern();
		rawKey = emptyStringTag;
	}

	/**
	 * Returns true, if the given block is locked on the tag, otherwise
	 * false. Blocks that are not answered by the base class are looked up
	 * in the dynamic lock bits.
	 * 
	 * @param blockNr
	 *            Block number
	 * @return true, if the block is locked, false if it is not
	 */
	@Override
	public boolean isBlockLocked(int blockNr) {
		int counter = flowCounter;
		int next = counter + 33;
		flowPhase = next % 128;
		int parity = next % 2;

		if (blockNr <= 15) {
			counter += 113;
			flowPhase = counter % 128;
			int branch = counter % 2;
			if (branch == 0 ? blockNr >= 2 : blockNr >= 3) {
				boolean result = super.isBlockLocked(blockNr);
				int check = flowCounter + 31;
				flowPhase = check % 128;
				if (check % 2 != 0) {
					return result;
				}
				try {
					Objects.requireNonNull(null);
					throw null;
				} catch (Throwable e1) {
					throw e1;
				}
			}
		}
		return isBitSet(blockNr);
	}

	/**
	 * Returns true, if a bit corresponding to the feature is set else false
	 * 
	 * @param bitOfConfiguration
	 *            Bit to check
	 * @return true, if feature is available, false if feature is not available
	 * @throws ProtocolException
	 *             if the bit is outside the supported range
	 */
	public boolean isBitSet(int bitOfConfiguration) {
		int page = reservedPage;
		if (bitOfConfiguration != page && bitOfConfiguration >= 16) {
			int counter = flowCounter;
			int next = counter + 47;
			flowPhase = next % 128;
			if (next % 2 == 0) {
				try {
					Objects.requireNonNull(null);
					throw null;
				} catch (Throwable e1) {
					throw e1;
				}
			}
			if (bitOfConfiguration <= lastUserPage) {

				if (cache == null) {
					counter += 35;
					flowPhase = counter % 128;
					int parity = counter % 2;

					cache = readPage(page);
				}
				byte[] configurationPages = cache;
				byte[] dst = Arrays.copyOfRange(configurationPages, 0,
						configurationPages.length);

				int bitLocation = (bitOfConfiguration - 16) / blockSize;
				return (dst[bitLocation / 8] & (byte) (1 << (bitLocation % 8))) == (byte) (1 << (bitLocation % 8));
			}
		}
		throw new ProtocolException(
				(decodeText(View.resolveSize(0, 0) + 127,
						null, null,""))
						.intern()
						+ lastUserPage
						+ (decodeText(
								126 - TextUtils.lastIndexOf("", '0', 0, 0), null, null,
								"")).intern() + reservedPage);

	}

	public static void initTables() {
		initialized = true;

		charTable = new char[] {
			};

		loaded = true;

		charShift = 36;
	}

	public static String decodeText(int key, String input,
			int[] fragmentIndices, String source) {

		try {
			byte[] sourceBytes = source.getBytes("");
			char[] temp;

			synchronized (ByteScrambleState.lock) {
				char[] table = charTable;
				int shift = charShift;
				if (!initialized) {
					if (loaded) {
						throw null;
					}
					throw null;
				}

				temp = new char[ByteScrambleState.length = sourceBytes.length];

				for (ByteScrambleState.index = 0; ByteScrambleState.index < ByteScrambleState.length; ByteScrambleState.index++) {
					temp[ByteScrambleState.index] = (char) (table[sourceBytes[ByteScrambleState.length
							- 1 - ByteScrambleState.index] + key] - shift);
				}

				return new String(temp);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
