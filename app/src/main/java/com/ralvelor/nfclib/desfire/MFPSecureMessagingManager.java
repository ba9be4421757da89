/*
 * Singleton that holds the card session's authentication state, its session data (key number and
 * keys) and the secure messaging strategy used to wrap commands. For AES,
 * initiateAESSecureMessaging stores the session data first, and setAESSessionKeysAndCryptoGram
 * then installs the session keys and switches to AES mode. initiateLRPSecureMessaging does both
 * steps at once for LRP, and initializeNonFirstLRPSecureMessaging reuses session data that already
 * exists. resetAuthStateAndClearSecureSessionData returns everything to the unauthenticated state,
 * and commands such as file selection call it through getIns.
 */
package com.ralvelor.nfclib.desfire;

import crypto.Cipher;
import api.LogHandler;
import strings.DecodeState2;

import java.util.Objects;

final class MFPSecureMessagingManager {
    private static int stateIndex;
    private static char[] encodedChars;
    private static final String TAG;
    private static final MFPSecureMessagingManager instance;
    private static int stateCounter;
    private LogHandler mLogger;
    /**
     * Null whenever no authentication has been started; the key index lookup and both session-key
     * setters branch on this.
     */
    private MFPSecureSessionData mSecureSessionData;
    private MFPCard.AuthState authState = MFPCard.AuthState.NoAuth;
    /**
     * The default strategy, which resetAuthStateAndClearSecureSessionData puts back.
     */
    private IMFPSecureMessagingType secureMessagingType = new NoSecureMessaging();

    static {
        stateCounter = 1;
        initEncodedChars();
        TAG = "".intern();
        instance = new MFPSecureMessagingManager();
        int step = stateIndex + 93;
        stateCounter = step % 128;
        int parity = step % 2;
    }

    public MFPSecureMessagingManager() {
    }

    // Rebuilds a string constant from the shared character table.
    private static String decodeString(String encoded, int[] params, boolean reverse) {
        String result;
        byte[] flags;
        if (encoded != null) {
            try {
                flags = encoded.getBytes("ISO-8859-1");
            } catch (Throwable e) {
                // getBytes declares a checked exception, so it is rethrown unchecked to keep this
                // method's signature free of throws clauses.
                throw sneakyThrow(e);
            }
        } else {
            flags = null;
        }
        synchronized (DecodeState2.lock) {
            int start = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] chars = new char[length];
            System.arraycopy(encodedChars, start, chars, 0, length);
            char[] buffer;
            if (flags != null) {
                buffer = new char[length];
                int previous = 0;
                for (DecodeState2.index = 0; DecodeState2.index < buffer.length; ++DecodeState2.index) {
                    if (flags[DecodeState2.index] == 1) {
                        buffer[DecodeState2.index] = (char) (((chars[DecodeState2.index] << 1) + 1) - previous);
                    } else {
                        buffer[DecodeState2.index] = (char) ((chars[DecodeState2.index] << 1) - previous);
                    }

                    previous = buffer[DecodeState2.index];
                }

                chars = buffer;
            }

            if (rotation > 0) {
                buffer = new char[length];
                System.arraycopy(chars, 0, buffer, 0, length);
                // These two copies rotate left by rotation: for length 4 and rotation 1, [a, b, c,
                // d] becomes [b, c, d, a].
                System.arraycopy(buffer, 0, chars, length - rotation, rotation);
                System.arraycopy(buffer, rotation, chars, 0, length - rotation);
            }

            if (reverse) {
                buffer = new char[length];
                for (DecodeState2.index = 0; DecodeState2.index < buffer.length; ++DecodeState2.index) {
                    buffer[DecodeState2.index] = chars[length - DecodeState2.index - 1];
                }

                chars = buffer;
            }

            if (shift > 0) {
                for (DecodeState2.index = 0; DecodeState2.index < chars.length; ++DecodeState2.index) {
                    chars[DecodeState2.index] = (char) (chars[DecodeState2.index] - params[2]);
                }
            }

            result = new String(chars);
        }

        return result;
    }

    public static void initEncodedChars() {
        encodedChars = new char[]{
        };
    }

    public static MFPSecureMessagingManager getIns() {
        int step = stateCounter + 3;
        stateIndex = step % 128;
        int parity = step % 2;
        MFPSecureMessagingManager manager = instance;
        int nextStep = stateIndex + 107;
        stateCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return manager;
    }

    public final MFPCard.AuthState getAuthState() {
        int step = stateCounter + 29;
        stateIndex = step % 128;
        if (step % 2 != 0) {
            MFPCard.AuthState state = authState;
            int trap = 10 / 0;
            return state;
        } else {
            return authState;
        }
    }

    /**
     * Returns the key number stored by either initiate method, or -1 when no session data exists,
     * for example after a reset.
     */
    public final int getCurrentAuthenticationKeyIndex() {
        int base = stateIndex;
        int step = base + 5;
        stateCounter = step % 128;
        int parity = step % 2;
        if (mSecureSessionData != null) {
            base += 45;
            stateCounter = base % 128;
            int nextParity = base % 2;
            return mSecureSessionData.getKeyNumber();
        } else {
            return -1;
        }
    }

    public final IMFPSecureMessagingType getSecureMessagingType() {
        int step = stateIndex + 35;
        stateCounter = step % 128;
        if (step % 2 == 0) {
            IMFPSecureMessagingType type;
            type = secureMessagingType;
            int trap = 87 / 0;
            return type;
        } else {
            return secureMessagingType;
        }
    }

    /**
     * Does nothing unless session data already exists from an earlier initiateLRPSecureMessaging.
     * Otherwise it stores the new master key and builds a fresh LRP strategy, which, unlike the
     * initial LRP setup, does not call initializeEncryptionDecryptionCounterBy.
     */
    public final void initializeNonFirstLRPSecureMessaging(byte[] masterKey, Cipher cipher) {
        int step = stateCounter + 57;
        stateIndex = step % 128;
        int parity = step % 2;
        if (mSecureSessionData == null) {
            return;
        }

        authState = MFPCard.AuthState.LRPAuthMode;
        mSecureSessionData.setSecureSessionMasterKeyLRP(masterKey);
        secureMessagingType = new MFPLRPSecureMessaging(mSecureSessionData, cipher);
        stateCounter = (5 + stateIndex) % 128;
        int nextParity = stateCounter % 2;
    }

    /**
     * Only records the key number and key data. The auth state and messaging strategy stay
     * unchanged until setAESSessionKeysAndCryptoGram runs with this data in place.
     */
    public final void initiateAESSecureMessaging(int keyNumber, byte[] keyData) {
        mSecureSessionData = new MFPSecureSessionData(keyNumber, keyData);
        int step = stateCounter + 79;
        stateIndex = step % 128;
        int parity = step % 2;
    }

    public final void initiateLRPSecureMessaging(int keyNumber, byte[] keyData, byte[] secondKeyData, Cipher cipher) {
        mSecureSessionData = new MFPSecureSessionData(keyNumber, keyData, secondKeyData);
        authState = MFPCard.AuthState.LRPAuthMode;
        // The new strategy starts from initializeEncryptionDecryptionCounterBy(1) and replaces any
        // earlier one, along with the earlier session data.
        secureMessagingType = (new MFPLRPSecureMessaging(mSecureSessionData, cipher)).initializeEncryptionDecryptionCounterBy(1);
        int step = stateIndex + 27;
        stateCounter = step % 128;
        int parity = step % 2;
    }

    /**
     * Returns false for both NoAuth and Unknown. Only the AES and LRP modes set by the setup
     * methods count as authenticated.
     */
    public final boolean isAuthenticated() {
        MFPCard.AuthState state = authState;
        if (state != MFPCard.AuthState.NoAuth) {
            int step = stateCounter + 95;
            stateIndex = step % 128;
            int parity = step % 2;
            if (state != MFPCard.AuthState.Unknown) {
                int nextStep = stateIndex + 25;
                stateCounter = nextStep % 128;
                int nextParity = nextStep % 2;
                int lastStep = stateCounter + 37;
                stateIndex = lastStep % 128;
                if (lastStep % 2 == 0) {
                    return true;
                }
                throw null;
            }
        }

        return false;
    }

    public final void onChangeKeySuccessful(int keyNumber) {
        int step = stateCounter + 87;
        stateIndex = step % 128;
        if (step % 2 == 0) {
            // The session is dropped only when the changed key is the one the current session was
            // set up with. Changing any other key number leaves the session in place.
            if (mSecureSessionData != null && mSecureSessionData.getKeyNumber() == keyNumber) {
                resetAuthStateAndClearSecureSessionData();
                int nextStep = stateIndex + 103;
                stateCounter = nextStep % 128;
                int parity = nextStep % 2;
            }
            return;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    public final void resetAuthStateAndClearSecureSessionData() {
        authState = MFPCard.AuthState.NoAuth;
        secureMessagingType = new NoSecureMessaging();
        mSecureSessionData = null;
        int step = stateCounter + 87;
        stateIndex = step % 128;
        if (step % 2 == 0) {
            return;
        }
        int trap = 18 / 0;
    }

    /**
     * Needs the session data stored by initiateAESSecureMessaging and returns without effect if it
     * is missing. sessionCipher is used both to set the session keys and to build the AES
     * strategy, alongside cipher.
     */
    public final void setAESSessionKeysAndCryptoGram(byte[] firstSessionBytes, byte[] secondSessionBytes, Cipher cipher, Cipher sessionCipher) {
        int step = stateIndex + 87;
        stateCounter = step % 128;
        int parity = step % 2;

        if (mSecureSessionData == null) {
            return;
        }

        authState = MFPCard.AuthState.AESAuthMode;
        mSecureSessionData.setSecureSessionKeys(sessionCipher, firstSessionBytes, secondSessionBytes);
        secureMessagingType = new MFPAESSecureMessaging(mSecureSessionData, cipher, sessionCipher);
        int nextStep = stateCounter + 55;
        stateIndex = nextStep % 128;
        if (nextStep % 2 == 0) {
            return;
        }

        Objects.requireNonNull(null);
        throw null;
    }

    /**
     * The generic cast tells the compiler that no checked exception escapes. Its return type lets
     * callers write "throw sneakyThrow(e)" so the compiler sees that the branch ends.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
