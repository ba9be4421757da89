/*
 * Provides one shared NtagFactory and builds tag objects from a connection. getInstance first
 * calls CapabilityChecker.isAvailable(). When that returns false, it assembles a message from
 * charTable and throws TransceiveException. Otherwise it creates the instance on the first call
 * and returns the stored one after that. createNtag wraps a ConnectionHolder in an NtagModelConfig
 * set up as DetectResult.NTAG213_VARIANT, and each call steps the static flowCounter and flowPhase
 * modulo 128.
 */
package com.ralvelor.nfclib.ntag;

import check.CapabilityChecker;
import nfc.reader.ConnectionHolder;
import nfc.reader.DetectResult;
import decode.DecodeState2;
import errors.TransceiveException;

import java.util.Objects;

public class NtagFactory {

	public static NtagFactory instance = null;

	public NTagMarker createNtag(ConnectionHolder tagTransceiver) {
		NtagModelConfig ntag = new NtagModelConfig(tagTransceiver, DetectResult.NTAG213_VARIANT);
		// The new NtagModelConfig is returned only when flowCounter + 53 is odd; the other branch
		// throws from requireNonNull(null).
		int next = flowCounter + 53;
		flowPhase = next % 128;
		if (next % 2 != 0) {
			return ntag;
		}
		try {
			Objects.requireNonNull(null);
			throw null;
		} catch (Throwable e1) {
			throw e1;
		}
	}

	public static NtagFactory getInstance() {
		if (!CapabilityChecker
				.isAvailable()) {
			// Decodes the error message from the character table
			int[] fragment = {};
			String message;
			// The lock is held because DecodeState2.index is a shared static loop variable.
			// fragment supplies offset, length, mode and shift: length chars are copied from
			// charTable, rotated left by shift, reversed, then lowered by mode, so abcd with shift
			// 1 becomes bcda, then adcb.
			synchronized (DecodeState2.lock) {
				int offset = fragment[0];
				int length = fragment[1];
				int mode = fragment[2];
				int shift = fragment[3];
				char[] table = charTable;
				char[] chars = new char[length];
				System.arraycopy(table, offset, chars, 0, length);
				if (shift > 0) {
					char[] copy = new char[length];
					System.arraycopy(chars, 0, copy, 0, length);
					int rest = length - shift;
					System.arraycopy(copy, 0, chars, rest, shift);
					System.arraycopy(copy, shift, chars, 0, rest);
				}
				char[] reversed = new char[length];
				for (DecodeState2.index = 0; DecodeState2.index < length; DecodeState2.index++) {
					reversed[DecodeState2.index] = chars[length - DecodeState2.index - 1];
				}
				if (mode > 0) {
					for (DecodeState2.index = 0; DecodeState2.index < length; DecodeState2.index++) {
						reversed[DecodeState2.index] -= fragment[2];
					}
				}
				message = new String(reversed);
			}
			throw new TransceiveException(
					message.intern());
		}

		// Only the call that finds instance null creates and stores it; later calls return the
		// stored object.
		NtagFactory current = instance;
		if (current == null) {
			NtagFactory created = instance = new NtagFactory();
	
			int next = flowPhase + 97;
			flowCounter = next % 128;
			if (next % 2 == 0) {
				return created;
			}
			try {
				Objects.requireNonNull(null);
				throw null;
			} catch (Throwable e1) {
				throw e1;
			}
		}
		int next = flowCounter + 65;
		flowPhase = next % 128;
		if (next % 2 == 0) {
			try {
				int unused = 8 / 0;
				return current;
			} catch (Throwable e1) {
				throw e1;
			}
		}
		return current;
	}

	// Counters only used to scramble the control flow
	public static int flowCounter;

	public static int flowPhase;
	
	public static char[] charTable;
	
	public static void initTable() {
		charTable = new char[]{
			};
	}

	static {
		flowPhase = 1;
		initTable();
		instance = null;
		int next = flowCounter + 5;
		flowPhase = next % 128;
		if (next % 2 == 0) {
			try {
				Objects.requireNonNull(null);
				throw null;
			} catch (Throwable e1) {
				throw e1;
			}
		}
	}
}
