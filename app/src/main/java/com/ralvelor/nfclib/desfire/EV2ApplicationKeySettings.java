/*
 * Models an application's key settings in the EV2 format: the parent class handles the two base
 * bytes, and this class adds an optional third byte of flags plus, when key sets are enabled, four
 * key-set fields. The two constructors and createEV2ApplicationKeySettings parse raw bytes into
 * the public fields, and toByteArray writes them back. The nested Builder collects values and
 * copies them onto a new instance in build_2. Parsing and encoding both gate the four key-set
 * fields on the key-sets flag, so those fields only carry data when isApplicationKeySetsSet is
 * true. The Builder keeps two static counters shared by every builder, and the parity of these
 * counters picks the branches inside its setters.
 */
package com.ralvelor.nfclib.desfire;

import android.view.KeyEvent;

import java.util.Objects;

import cipher.CipherState;
import app.codec.ByteCodec;
import exceptions.ProtocolException;
import nfc.reader.ConnectionHolder;
import com.ralvelor.nfclib.desfire.MFPCard.KeyType;

public class EV2ApplicationKeySettings extends EV1ApplicationKeySettings {

    /**
     * Bit 4 of the second key-settings byte. When it is set, a third byte of extension flags
     * follows, with bit 0 for key sets, bit 1 for VC keys and bit 2 for capability data.
     */
    public static final byte KEYSETTING3_PRESENT = 0x10; // BIT4

    public boolean applicationCapabilityData = false;

    public boolean applicationVCKeys = false;

    /**
     * Gates the four fields below: both parsing constructors fill them, and toByteArray emits
     * them, only when this is true.
     */
    public boolean applicationKeySets;

    /**
     * Filled from a signed byte, so raw values 0x80 to 0xFF arrive as negative ints; toByteArray
     * casts back to byte, which restores the original bits.
     */
    public int activeKeySetVersion;

    public int numberOfKeySets;

    public int maxKeySize;

    /**
     * Parsing keeps only the low three bits, but the setter stores whatever byte it is given.
     */
    public byte rollKeysetAccessRight;


    /**
     * Decodes the third byte only when keySetting2 carries bit 4. Example: keySetting2 = 0x10 with
     * keySetting3 = 0x05 gives key sets true, VC keys false and capability data true.
     */
    public EV2ApplicationKeySettings(byte keySetting1, byte keySetting2, byte keySetting3, byte activeKeySetVersion, byte numberOfKeySets, byte maxKeySize, byte rollKeysetRights) {
        super(keySetting1, keySetting2);

        if((keySetting2 & KEYSETTING3_PRESENT) == KEYSETTING3_PRESENT) {
            /* get application keysets */
            setApplicationKeySets((keySetting3 & (0x1)) == 0x01);

            /* get application VC keys */
            setApplicationVCKeys((keySetting3 & (0x2)) == 0x02);

            /* get application capability data */
            setApplicationCapabilityData((keySetting3 & 0x4) == 0x04);
        }

        // The key-set fields are read only after the flags byte has been decoded, because they
        // depend on the key-sets flag it sets. When bit 4 is clear that flag stays false, and all
        // four fields stay at zero.
        if(isApplicationKeySetsSet()) {
            setActiveKeySetVersion(activeKeySetVersion);
        }
        if(isApplicationKeySetsSet()) {
            setNumberOfKeySets(numberOfKeySets);
        }

        if(isApplicationKeySetsSet()) {
            setMaxKeySize(maxKeySize);
        }

        if(isApplicationKeySetsSet()) {
            setRollKeysetAccessRight(rollKeysetRights);
        }

    }

    /**
     * Reads data[1] before checking the length, so data must hold at least two bytes. Each later
     * field is taken only if the array reaches its position, so a short array leaves the remaining
     * fields at zero.
     */
    public EV2ApplicationKeySettings(byte[] data) {
        super(data);

        // Example: data[1] = 0x10 and data[2] = 0x05 give key sets true, VC keys false and
        // capability data true.
        if (((data[1] & KEYSETTING3_PRESENT) == KEYSETTING3_PRESENT) && (data.length >= 3)) {
            /* get application keysets */
            setApplicationKeySets((data[2] & (0x1)) == 0x01);

            /* get application VC keys */
            setApplicationVCKeys((data[2] & (0x2)) == 0x02);

            /* get application capability data */
            setApplicationCapabilityData((data[2] & 0x4) == 0x04);
        }

        // Layout after the flags byte: index 3 is the active version, 4 the number of key sets, 5
        // the max key size and 6 the roll access right. Each one needs the key-sets flag as well
        // as enough length.
        if (isApplicationKeySetsSet() && (data.length >= 4)) {
            setActiveKeySetVersion(data[3]);
        }

        if (isApplicationKeySetsSet() && (data.length >= 5)) {
            setNumberOfKeySets(data[4]);
        }

        if (isApplicationKeySetsSet() && (data.length >= 6)) {
            setMaxKeySize(data[5]);
        }

        if (isApplicationKeySetsSet() && (data.length >= 7)) {
            // Only the low three bits survive, so 0x0D becomes 0x05.
            setRollKeysetAccessRight((byte) (data[6] & 0x7));
        }
    }

    /**
     * Leaves every field at its Java default; createEV2ApplicationKeySettings and Builder.build_2
     * fill it through setters.
     */
    public EV2ApplicationKeySettings() {
    }

    /**
     * @return Active Key Set Version Number.
     */
    public int getActiveKeySetVersion() {
        return activeKeySetVersion;
    }

    /**
     * @return Active Key Set Version Number.
     */
    public int getApplicationKeySetVersion() {
        // Reads the same field as getActiveKeySetVersion.
        return activeKeySetVersion;
    }


    /**
     * @return Max Key Size.
     */
    public int getMaxKeySize() {
        return maxKeySize;
    }

    /**
     * @return Number Of Key Set.
     */
    public int getNumberOfKeySets() {
        return numberOfKeySets;
    }

    /**
     * @return Roll Keyset Access Right.
     */
    public byte getRollKeysetAccessRight() {
        return rollKeysetAccessRight;
    }

    /**
     * @return Application CapabilityData.
     */
    public boolean isApplicationCapabilityDataSet() {
        return applicationCapabilityData;
    }

    /**
     * @return Application KeySets.
     */
    public boolean isApplicationKeySetsSet() {
        return applicationKeySets;
    }

    /**
     * @return Application VCKEys.
     */
    public boolean isApplicationVCKeysSet() {
        return applicationVCKeys;
    }


    /**
     * @param activeKeySetVersion set Active Key Set Version Number.
     */
    public void setActiveKeySetVersion(int activeKeySetVersion) {
        this.activeKeySetVersion = activeKeySetVersion;
    }

    /**
     * set Application CapabilityData.
     */
    public void setApplicationCapabilityData(boolean applicationCapabilityData) {
        this.applicationCapabilityData = applicationCapabilityData;
    }

    /**
     * set Application KeySets.
     */
    public void setApplicationKeySets(boolean applicationKeySets) {
        this.applicationKeySets = applicationKeySets;
    }

    /**
     * set is Application VCKEys.
     */
    public void setApplicationVCKeys(boolean applicationVCKeys) {
        this.applicationVCKeys = applicationVCKeys;
    }


    /**
     * set is Max KeySize.
     */
    public void setMaxKeySize(int maxKeySize) {
        this.maxKeySize = maxKeySize;
    }

    /**
     * set is Numberof Keysets.
     */
    public void setNumberOfKeySets(int numberOfKeySets) {
        this.numberOfKeySets = numberOfKeySets;
    }

    /**
     * set is Roll Keyset Access Right.
     */
    public void setRollKeysetAccessRight(byte rollKeysetAccessRight) {
        this.rollKeysetAccessRight = rollKeysetAccessRight;
    }


    /**
     * Appends the EV2 data to the parent's encoding. Example: VC keys and key sets on, capability
     * off, version 1, 3 sets, size 16, roll 2. Bit 4 is set in byte 1, the flag byte is 0x03, and
     * the output is the parent bytes, then 0x03, then 0x01 0x03 0x10 0x02. With only VC keys on,
     * the output is the parent bytes plus 0x02. With no flags on, it is the parent's array
     * unchanged.
     */
    @Override
    public byte[] toByteArray() {
        byte[] ret = super.toByteArray();

        boolean thirdByte = false;
        /* If any extension settings(3rd byte) exist, set bit 4 of the second
         * key settings byte */
        if (applicationCapabilityData || applicationVCKeys || applicationKeySets) {
            thirdByte = true;
            // Bit 4 tells a reader that the flag byte follows, which matches the check in both
            // parsing constructors.
            ret[1] |= KEYSETTING3_PRESENT;
        }

        // Each int is narrowed to its low eight bits, so a maxKeySize of 300 is written as 0x2C.
        // The array is built even when it is not appended.
        byte[] data = {(byte) activeKeySetVersion, (byte) numberOfKeySets, (byte) maxKeySize, rollKeysetAccessRight};

        byte thirdByteVal = 0;
        if (applicationCapabilityData) {
            thirdByteVal |= 4;
        }
        if (applicationVCKeys) {
            thirdByteVal |= 2;
        }

        boolean optional = false;
        if (applicationKeySets) {
            optional = true;
            thirdByteVal |= 1;
        }

        if (thirdByte) {
            // The four key-set bytes go out only with the key-sets flag, mirroring the parsing
            // side, which reads them only when that flag is set. The pieces are handed to
            // concatAll on the shared factory in the order parent bytes, flag byte, then key-set
            // data.
            if (optional) {
                ret = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{ret, new byte[]{thirdByteVal}, data});
            } else {
                ret = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{ret, new byte[]{thirdByteVal}});
            }
        }

        return ret;
    }


    /**
     * Returns the parent's encoding alone, without the flag byte, the bit-4 marker or the key-set
     * fields that toByteArray adds.
     */
    public byte[] toByteArrayEV2() {

        byte[] ret = super.toByteArray();
        return ret;
    }

    /**
     * Parses a layout with no flags byte: after the two key-settings bytes, index 2 is the active
     * version, 3 the number of key sets, 4 the max key size and 5 the roll access right, each read
     * only if present. Byte 1 is not checked for bit 4. Example: {0x2F, 0x85, 0x01, 0x03} sets
     * both changeable flags and clears both authentication-required flags. It also gives access
     * right 2, five keys, version 1, and three key sets with the key-sets flag on.
     */
    public static EV2ApplicationKeySettings createEV2ApplicationKeySettings(byte[] fileSettings) {

        EV2ApplicationKeySettings appKeySettings = new EV2ApplicationKeySettings();
        // The low nibble holds four flags. Bits 2 and 4 are inverted, so a set bit means no
        // authentication is required.
        byte keySetting1 = (byte) (fileSettings[0] & 0x0F);
        if ((keySetting1 & 8) == 8) {
            appKeySettings.setAppKeySettingsChangeable(true);
        } else {
            appKeySettings.setAppKeySettingsChangeable(false);
        }
        if ((keySetting1 & 1) == 1) {
            appKeySettings.setAppMasterKeyChangeable(true);
        } else {
            appKeySettings.setAppMasterKeyChangeable(false);
        }
        if ((keySetting1 & 2) == 2) {
            appKeySettings.setAuthenticationRequiredForFileManagement(false);
        } else {
            appKeySettings.setAuthenticationRequiredForFileManagement(true);
        }
        if ((keySetting1 & 4) == 4) {
            appKeySettings.setAuthenticationRequiredForFileConfigurationData(false);
        } else {
            appKeySettings.setAuthenticationRequiredForFileConfigurationData(true);
        }

        // The high nibble is the change-key access right, so 0x2F gives 2. Masking with 0xF0 first
        // keeps the int positive, so the shift cannot carry the sign of the byte.
        appKeySettings.appKeyChangeAccessRight = (byte) (((fileSettings[0] & 0xF0) >> 4) & 0x0F);
        appKeySettings.setMaxNumberOfApplicationKeys((byte) (fileSettings[1] & 0x0F));

        // The key type comes from byte 1 through the parent's helper; that is the same byte whose
        // low nibble gave the key count.
        KeyType applicationType = EV1ApplicationKeySettings.getKeyTypeBaseOnKeySettingBytes(fileSettings[1]);
        appKeySettings.setKeyTypeOfApplicationKeys(applicationType);
        // The flag is cleared regardless of the input bytes.
        appKeySettings.setIsoFileIdentifierPresent(false);

        if (fileSettings.length >= 3) {
            appKeySettings.setActiveKeySetVersion(fileSettings[2]);
        }

        // Only the presence of byte 3 turns key sets on. With three bytes or fewer the flag stays
        // false, even though byte 2 was stored as the active version.
        if (fileSettings.length >= 4) {
            appKeySettings.setApplicationKeySets(true);
            appKeySettings.setNumberOfKeySets(fileSettings[3]);
        }

        if (fileSettings.length >= 5) {
            appKeySettings.setMaxKeySize(fileSettings[4]);
        }

        if (fileSettings.length >= 6) {
            appKeySettings.setRollKeysetAccessRight((byte) (fileSettings[5] & 0x7));
        }

        return appKeySettings;
    }

    /**
     * Builder for EV2 application key settings.
     */
    public static class Builder extends EV1ApplicationKeySettings.Builder {
        // Counters whose parity selects the guard branches below.
        private static int readerState = 1;

        /**
         * Static, like readerState, so every Builder instance and every call reads and writes the
         * same pair. The branch a setter takes therefore depends on every earlier builder call in
         * the process.
         */
        private static int sequenceCounter;

        private static int[] keyTable = {-50240814, 1381115859, -1683175222, 37883807, -492362575, 1964537082,
            1562395893, 251049264, -1703417046, 790978896, -1644899770, -595287964, -1784378193, 736521279,
            -72195098, 835345449, -879352954, 2090211285};

        private boolean applicationCapabilityData = false;

        private boolean applicationVCKeys = false;

        private boolean applicationKeySets = false;

        private int activeKeySetVersion = 0;

        /**
         * The default of 2 matches the lowest count setNumberOfKeySets accepts on its even-parity
         * path.
         */
        private int numberOfKeySets = 2;

        /**
         * The default of 24 is within the limit of 25 that setMaxKeySize enforces.
         */
        private int maxKeySize = 24;

        private byte rollKeysetAccessRight = 0x00;

        /**
         * Decrypts an encoded string of the given length.
         */
        private static String decodeString(int[] arr, int length) {
            synchronized (CipherState.lock) {
                char[] key = new char[4];
                char[] character = new char[arr.length << 1];
                int[] roundKeys = keyTable.clone();
                CipherState.index = 0;
                while (true) {
                    int k = CipherState.index;
                    if (k >= arr.length) {
                        return new String(character, 0, length);
                    }
                    key[0] = (char) (arr[k] >> 16);
                    key[1] = (char) arr[k];
                    key[2] = (char) (arr[k + 1] >> 16);
                    key[3] = (char) arr[k + 1];
                    CipherState.left = (key[0] << 16) + key[1];
                    CipherState.right = (key[2] << 16) + key[3];
                    CipherState.schedule(roundKeys);
                    for (int round = 0; round < 16; round++) {
                        CipherState.right = CipherState.roundFunction(CipherState.left ^= roundKeys[round]) ^ CipherState.right;
                        int temp = CipherState.left;
                        CipherState.left = CipherState.right;
                        CipherState.right = temp;
                    }
                    int temp = CipherState.left;
                    CipherState.left = CipherState.right;
                    CipherState.right = temp ^ roundKeys[16];
                    CipherState.left ^= roundKeys[17];
                    int left = CipherState.left;
                    key[0] = (char) (left >>> 16);
                    key[1] = (char) left;
                    int right = CipherState.right;
                    key[2] = (char) (right >>> 16);
                    key[3] = (char) right;
                    CipherState.schedule(roundKeys);
                    int pos = CipherState.index;
                    character[pos << 1] = key[0];
                    character[(pos << 1) + 1] = key[1];
                    character[(pos << 1) + 2] = key[2];
                    character[(pos << 1) + 3] = key[3];
                    CipherState.index = pos + 2;
                }
            }
        }

        /**
         * Creates the EV2 application key settings.
         *
         * @return EV2ApplicationKeySettings object.
         */
        @Override
        public EV1ApplicationKeySettings build() {
            // With the counters at their start values, readerState 1 gives step 42, which is even,
            // so build_2's result is returned and sequenceCounter becomes 42. The declared type is
            // the parent class, but the object comes from build_2 and is an
            // EV2ApplicationKeySettings.
            int step = readerState + 41;
            sequenceCounter = step % 128;
            if (step % 2 == 0) {
                return build_2();
            } else {
                EV2ApplicationKeySettings ret = build_2();
                int builderToBuild = 24 / 0;
                return ret;
            }
        }

        /**
         * Copies every builder field onto a fresh instance through its setters, with no
         * cross-checks. Key-set values are copied even when applicationKeySets is false, and
         * toByteArray then leaves them out. Continuing the trace from build, sequenceCounter 42
         * gives step 117, which is odd, so the instance is returned and readerState becomes 117.
         */
        public EV2ApplicationKeySettings build_2() {
            EV2ApplicationKeySettings appKeySettings = new EV2ApplicationKeySettings();
            appKeySettings.setApplicationVCKeys(applicationVCKeys);
            appKeySettings.setApplicationKeySets(applicationKeySets);
            appKeySettings.setApplicationCapabilityData(applicationCapabilityData);
            appKeySettings.setActiveKeySetVersion(activeKeySetVersion);
            appKeySettings.setNumberOfKeySets(numberOfKeySets);
            appKeySettings.setMaxKeySize(maxKeySize);
            appKeySettings.setRollKeysetAccessRight(rollKeysetAccessRight);
            appKeySettings.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);
            // The builder's directory-configuration flag, inherited from the parent builder,
            // becomes the object's file-configuration-data flag.
            appKeySettings.setAuthenticationRequiredForFileConfigurationData(
                    authenticationRequiredForDirectoryConfigurationData);
            appKeySettings.setAppKeySettingsChangeable(appKeySettingsChangeable);
            appKeySettings.setAppMasterKeyChangeable(appMasterKeyChangeable);
            appKeySettings.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
            appKeySettings.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
            appKeySettings.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
            appKeySettings.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);
            int step = sequenceCounter + 75;
            readerState = step % 128;
            if (step % 2 != 0) {
                return appKeySettings;
            } else {
                throw null;
            }
        }

        /**
         * @param activeKeySetVersion set Active Key Set Version Number.
         * @return this builder.
         */
        public EV2ApplicationKeySettings.Builder setActiveKeySetVersion(int activeKeySetVersion) {
            // Stores the version with no range check. The counters are updated around the store,
            // but no branch depends on them here.
            int state = sequenceCounter;
            readerState = (state + 65) % 128;
            this.activeKeySetVersion = activeKeySetVersion;
            readerState = (state + 49) % 128;
            return this;
        }

        /**
         * The field is written before any counter test. Example from the start values: readerState
         * 1 gives step 2, which is even, and then 1 + 103 = 104, also even, so the builder is
         * returned.
         */
        public EV2ApplicationKeySettings.Builder setApplicationCapabilityData(boolean applicationCapabilityData) {
            int state = readerState;
            int step = state + 1;
            sequenceCounter = step % 128;
            this.applicationCapabilityData = applicationCapabilityData;
            if (step % 2 != 0) {
                int guard = 28 / 0;
            }
            state += 103;
            sequenceCounter = state % 128;
            if (state % 2 == 0) {
                return this;
            }
            Objects.requireNonNull(null);
            throw null;
        }

        /**
         * @param activeKeySetVersion set Active Key Set Version Number.
         * @return this builder.
         */
        public EV2ApplicationKeySettings.Builder setApplicationKeySetVersion(int activeKeySetVersion) {
            // Writes the same field as setActiveKeySetVersion; the two differ only in which
            // counter they update.
            int state = readerState;
            sequenceCounter = (state + 75) % 128;
            this.activeKeySetVersion = activeKeySetVersion;
            sequenceCounter = (state + 41) % 128;
            return this;
        }

        /**
         * With sequenceCounter at its initial 0, step is 115, which is odd, so the builder is
         * returned and readerState becomes 115.
         */
        public EV2ApplicationKeySettings.Builder setApplicationKeySets(boolean applicationKeySets) {
            int step = sequenceCounter + 115;
            readerState = step % 128;
            this.applicationKeySets = applicationKeySets;
            if (step % 2 != 0) {
                return this;
            }
            Objects.requireNonNull(null);
            throw null;
        }

        /**
         * No branch here: the flag is stored and only readerState changes.
         */
        public EV2ApplicationKeySettings.Builder setApplicationVCKeys(boolean applicationVCKeys) {
            int state = sequenceCounter;
            readerState = (state + 71) % 128;
            this.applicationVCKeys = applicationVCKeys;
            readerState = (state + 33) % 128;
            return this;
        }


        @Override
        public EV1ApplicationKeySettings.Builder setAppKeyChangeAccessRight(byte appKeyChangeAccessRight) {
            readerState = (sequenceCounter + 37) % 128;
            EV2ApplicationKeySettings.Builder ret = setAppKeyChangeAccessRight_2(appKeyChangeAccessRight);
            int step = sequenceCounter + 41;
            readerState = step % 128;
            if (step % 2 != 0) {
                return ret;
            }
            Objects.requireNonNull(null);
            throw null;
        }

        public EV2ApplicationKeySettings.Builder setAppKeyChangeAccessRight_2(byte appKeyChangeAccessRight) {
            readerState = (sequenceCounter + 1) % 128;
            super.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
            sequenceCounter = (readerState + 71) % 128;
            return this;
        }

        /**
         * Delegates to the _2 variant first, so the value is already stored when the parity of
         * sequenceCounter + 79 is examined.
         */
        @Override
        public EV1ApplicationKeySettings.Builder setAppKeySettingsChangeable(boolean appKeySettingsChangeable) {
            int step = sequenceCounter + 79;
            readerState = step % 128;
            EV2ApplicationKeySettings.Builder ret = setAppKeySettingsChangeable_2(appKeySettingsChangeable);
            if (step % 2 == 0) {
                int guard = 88 / 0;
            }
            return ret;
        }

        /**
         * Two parity checks follow the store: sequenceCounter + 75 must be odd, and then
         * sequenceCounter + 63 must be odd for the builder to be returned. Both sums add an odd
         * number to the same unchanged counter, so the second check passes whenever the first
         * does.
         */
        public EV2ApplicationKeySettings.Builder setAppKeySettingsChangeable_2(boolean appKeySettingsChangeable) {
            int step = sequenceCounter + 75;
            readerState = step % 128;
            super.setAppKeySettingsChangeable(appKeySettingsChangeable);
            if (step % 2 != 0) {
                step = sequenceCounter + 63;
                readerState = step % 128;
                if (step % 2 != 0) {
                    return this;
                }
                Objects.requireNonNull(null);
                throw null;
            } else {
                throw null;
            }
        }

        /**
         * When sequenceCounter + 1 is odd, the _2 result is returned directly; on both paths the
         * value has been stored by then.
         */
        @Override
        public EV1ApplicationKeySettings.Builder setAppMasterKeyChangeable(boolean appMasterKeyChangeable) {
            int step = sequenceCounter + 1;
            readerState = step % 128;
            if (step % 2 != 0) {

                return setAppMasterKeyChangeable_2(appMasterKeyChangeable);

            } else {
                setAppMasterKeyChangeable_2(appMasterKeyChangeable);
                Objects.requireNonNull(null);
                throw null;
            }
        }

        /**
         * Stores through the parent builder before the parity test on sequenceCounter + 61.
         */
        public EV2ApplicationKeySettings.Builder setAppMasterKeyChangeable_2(boolean appMasterKeyChangeable) {
            int step = sequenceCounter + 61;
            readerState = step % 128;
            super.setAppMasterKeyChangeable(appMasterKeyChangeable);
            if (step % 2 == 0) {
                int guard = 37 / 0;
            }
            return this;
        }

        /**
         * Follows the same pattern: the odd branch returns the _2 result, and the value is stored
         * on both paths.
         */
        @Override
        public EV1ApplicationKeySettings.Builder setAuthenticationRequiredForDirectoryConfigurationData(boolean authenticationRequiredForDirectoryConfigurationData) {
            int step = sequenceCounter + 51;
            readerState = step % 128;
            if (step % 2 != 0) {
                return setAuthenticationRequiredForDirectoryConfigurationData_2(authenticationRequiredForDirectoryConfigurationData);
            } else {
                setAuthenticationRequiredForDirectoryConfigurationData_2(authenticationRequiredForDirectoryConfigurationData);
                throw null;
            }
        }

        /**
         * Stores through the parent builder; build_2 later passes this value to the object's
         * file-configuration-data setter.
         */
        public EV2ApplicationKeySettings.Builder setAuthenticationRequiredForDirectoryConfigurationData_2(boolean authenticationRequiredForDirectoryConfigurationData) {
            readerState = (sequenceCounter + 87) % 128;
            super.setAuthenticationRequiredForDirectoryConfigurationData(authenticationRequiredForDirectoryConfigurationData);
            sequenceCounter = (readerState + 107) % 128;
            return this;
        }

        @Override
        public EV1ApplicationKeySettings.Builder setAuthenticationRequiredForFileManagement(boolean authenticationRequiredForFileManagement) {
            int step = sequenceCounter + 11;
            readerState = step % 128;
            if (step % 2 != 0) {
                return setAuthenticationRequiredForFileManagement_2(authenticationRequiredForFileManagement);
            } else {
                setAuthenticationRequiredForFileManagement_2(authenticationRequiredForFileManagement);
                throw null;
            }
        }

        /**
         * Returns the builder only when sequenceCounter + 65 is odd, and on the way out sets
         * sequenceCounter from readerState.
         */
        public EV2ApplicationKeySettings.Builder setAuthenticationRequiredForFileManagement_2(boolean authenticationRequiredForFileManagement) {
            int step = sequenceCounter + 65;
            readerState = step % 128;
            super.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);
            if (step % 2 != 0) {
                sequenceCounter = (readerState + 111) % 128;
                return this;
            }
            Objects.requireNonNull(null);
            throw null;
        }

        /**
         * Unlike the overrides above it, this one tests readerState rather than sequenceCounter.
         */
        @Override
        public EV1ApplicationKeySettings.Builder setIsoFileIdentifierPresent(boolean isoFileIdentifierPresent) {
            int step = readerState + 101;
            sequenceCounter = step % 128;
            EV2ApplicationKeySettings.Builder ret = setIsoFileIdentifierPresent_2(isoFileIdentifierPresent);
            if (step % 2 != 0) {
                int guard = 8 / 0;
            }
            return ret;
        }

        /**
         * Returns when readerState + 121 is even, which happens when readerState is odd, as it is
         * at the start value 1.
         */
        public EV2ApplicationKeySettings.Builder setIsoFileIdentifierPresent_2(boolean isoFileIdentifierPresent) {
            int step = readerState + 121;
            sequenceCounter = step % 128;
            super.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
            if (step % 2 == 0) {
                return this;
            }
            Objects.requireNonNull(null);
            throw null;
        }


        @Override
        public EV1ApplicationKeySettings.Builder setKeyTypeOfApplicationKeys(KeyType keyTypeOfApplicationKeys) {
            int step = readerState + 105;
            sequenceCounter = step % 128;
            EV2ApplicationKeySettings.Builder ret = setKeyTypeOfApplicationKeys_2(keyTypeOfApplicationKeys);
            if (step % 2 != 0) {
                int guard = 14 / 0;
            }
            return ret;
        }

        /**
         * Returns when sequenceCounter + 105 is odd, that is when sequenceCounter is even;
         * readerState is then set from sequenceCounter + 15.
         */
        public EV2ApplicationKeySettings.Builder setKeyTypeOfApplicationKeys_2(KeyType keyTypeOfApplicationKeys) {
            int step = sequenceCounter + 105;
            readerState = step % 128;
            super.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);
            if (step % 2 != 0) {
                readerState = (sequenceCounter + 15) % 128;
                return this;
            }
            Objects.requireNonNull(null);
            throw null;
        }

        /**
         * Accepts any value up to 25, negatives included, and throws ProtocolException above that:
         * 24 passes and 26 is rejected. The field is left untouched when the check fails.
         */
        public EV2ApplicationKeySettings.Builder setMaxKeySize(int maxKeySize) {

            int state = (sequenceCounter + 63) % 128;
            readerState = state;
            if (maxKeySize > 24 + 1) {
                throw new ProtocolException("".intern());
            }

            this.maxKeySize = maxKeySize;

            state += 87;
            sequenceCounter = state % 128;
            return this;
        }

        /**
         * Stores through the _2 variant first. The parity test afterwards uses readerState, which
         * the _2 variant does not change.
         */
        @Override
        public EV1ApplicationKeySettings.Builder setMaxNumberOfApplicationKeys(int maxNumberOfApplicationKeys) {
            sequenceCounter = (readerState + 109) % 128;
            EV2ApplicationKeySettings.Builder ret = setMaxNumberOfApplicationKeys_2(maxNumberOfApplicationKeys);
            int step = readerState + 101;
            sequenceCounter = step % 128;
            if (step % 2 != 0) {
                int guard = 14 / 0;
            }
            return ret;
        }

        public EV2ApplicationKeySettings.Builder setMaxNumberOfApplicationKeys_2(int maxNumberOfApplicationKeys) {
            sequenceCounter = (readerState + 39) % 128;
            super.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
            sequenceCounter = (readerState + 93) % 128;
            return this;
        }

        /**
         * The lower bound depends on the parity of readerState + 35: odd requires at least 4, even
         * at least 2. The upper bound is 16 in both cases. From the start value readerState 1,
         * step 36 is even, so 2 to 16 are accepted. A rejected value throws ProtocolException and
         * leaves the field unchanged.
         */
        public EV2ApplicationKeySettings.Builder setNumberOfKeySets(int numberOfKeySets) {
            int step = readerState + 35;
            int state = step % 128;
            sequenceCounter = state;
            if (step % 2 != 0) {
                if (numberOfKeySets < 4) {
                    throw new ProtocolException("".intern());
                }
            } else {
                if (numberOfKeySets < 2) {
                    throw new ProtocolException("".intern());
                }
            }

            if (numberOfKeySets > 16) {
                throw new ProtocolException("".intern());
            }

            this.numberOfKeySets = numberOfKeySets;

            state += 73;
            readerState = state % 128;
            return this;
        }

        /**
         * Stores the byte as given, without the three-bit mask that parsing applies. From
         * readerState 1, step 38 is even, so the builder is returned and readerState becomes 93.
         */
        public EV2ApplicationKeySettings.Builder setRollKeysetAccessRight(byte rollKeysetAccessRight) {
            int step = readerState + 37;
            int state = step % 128;
            sequenceCounter = state;
            this.rollKeysetAccessRight = rollKeysetAccessRight;
            if (step % 2 == 0) {
                state += 55;
                readerState = state % 128;
                return this;
            } else {
                throw null;
            }
        }

    }
}
