/*
 * Models the key settings of an application on an EV3-generation card and adds an
 * app-deletion-with-master-key flag to the inherited EV2 settings. toByteArray starts from the EV2
 * encoding. When any of four flags is set, it ORs a present-marker into the second byte and
 * appends an extra flag byte, plus four key-set bytes when key sets are used.
 * createEV3ApplicationKeySettings goes the other way and decodes a raw settings array into a new
 * instance. The nested Builder holds values with defaults and range checks, and build copies all
 * of them onto a fresh instance; its overridden setters only narrow the return type so chained
 * calls stay on this builder.
 */
package com.ralvelor.nfclib.desfire;

import android.text.TextUtils;
import android.view.ViewConfiguration;

import app.codec.ByteCodec;
import nfc.reader.ConnectionHolder;
import com.ralvelor.nfclib.desfire.MFPCard.KeyType;

import exceptions.ProtocolException;

import strings.StringDecryptor;

public class EV3ApplicationKeySettings extends EV2ApplicationKeySettings {
    /**
     * Set through the setter, by Builder.build, or directly because the field is public;
     * toByteArray writes it as bit 0x10 of the extra flag byte, while
     * createEV3ApplicationKeySettings never sets it, so a parsed instance keeps false.
     */
    public boolean appDeletionWithAppMasterKey;

    /**
     * Sets whether the application is deleted with the application master key.
     * @param appDeletionWithAppMasterKey the new value of the flag
     */
    public void setAppDeletionWithAppMasterKey(boolean appDeletionWithAppMasterKey) {
        this.appDeletionWithAppMasterKey = appDeletionWithAppMasterKey;
    }

    /**
     * Checks whether the application is deleted with the application master key.
     * @return TRUE if the flag is set.
     */
    public boolean isAppDeletionWithAppMasterKey() {
        return appDeletionWithAppMasterKey;
    }

    /**
     * Constructor
     * 
     */
    public EV3ApplicationKeySettings() {
    }

    /**
     * Constructor
     * 
     */
    public EV3ApplicationKeySettings(byte masterKeySettings, byte numOfKeys, byte maxAppKeySetVersion,
            byte setVersion, byte numAppKeySets, byte maxAppKeySize, byte rollKeySetChangeRight) {
        // Passes all seven raw values to the EV2 constructor unchanged; the EV3-only deletion flag
        // is left false.
        super(masterKeySettings, numOfKeys, maxAppKeySetVersion, setVersion, numAppKeySets, maxAppKeySize, rollKeySetChangeRight);
    }

    /**
     * Constructor
     * 
     */
    public EV3ApplicationKeySettings(byte[] keySettings) {
        // The EV2 constructor does all decoding of the array here, so the deletion flag stays
        // false; createEV3ApplicationKeySettings is a separate parser with its own layout.
        super(keySettings);
    }

    /**
     * Grows the EV2 encoding only when an EV3-level flag is set; with all four flags false, the
     * EV2 bytes are returned as they are, with no extra byte.
     */
    @Override
    public byte[] toByteArray() {
        byte[] keySettings = null;
        boolean appendByte = false;

        // Must return at least two bytes, since index 1 is modified next.
        keySettings = super.toByteArrayEV2();
        // Any one of the four flags means an extra byte will follow, so the present-marker goes
        // into the second byte before anything is appended.
        if (this.applicationCapabilityData || this.applicationVCKeys || this.applicationKeySets || this.appDeletionWithAppMasterKey) {
            keySettings[1] |= KEYSETTING3_PRESENT;
            appendByte = true;
        }
        // Each int narrows to its low eight bits, e.g. maxKeySize 24 becomes 0x18; this array is
        // appended only when applicationKeySets is set.
        byte[] settings = { (byte) this.activeKeySetVersion, (byte) this.numberOfKeySets, (byte) this.maxKeySize, this.rollKeysetAccessRight };

        // Flag byte layout: 0x10 deletion, 0x04 capability data, 0x02 VC keys, 0x01 key sets; e.g.
        // deletion plus key sets gives 0x11.
        byte tmpByte = 0x00;

        if (this.appDeletionWithAppMasterKey) {
            tmpByte |= 0x10;
        }

        if (this.applicationCapabilityData) {
            tmpByte |= 0x04;
        }

        if (this.applicationVCKeys) {
            tmpByte |= 0x02;
        }

        if (this.applicationKeySets) {
            tmpByte |= 0x01;
            // Always true here, because applicationKeySets alone already set appendByte above; the
            // result is the EV2 bytes, then the flag byte, then the four key-set bytes.
            if (appendByte) {
                keySettings = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][] { keySettings, new byte[] { tmpByte }, settings });
            }
        } else {
            // True only when deletion, capability data or VC keys is set; just the flag byte is
            // appended, without the key-set bytes.
            if (appendByte) {
                keySettings = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][] { keySettings, new byte[] { tmpByte } });
            }
        }

        return keySettings;
    }

    /**
     * The first two array bytes must exist or indexing throws; bytes 2 to 5 are optional and read
     * only when the array is long enough. Deletion, capability-data and VC-key flags are not read
     * from the array.
     */
    public static EV3ApplicationKeySettings createEV3ApplicationKeySettings(byte[] settings) {
        EV3ApplicationKeySettings keySettings = new EV3ApplicationKeySettings();
        // Only the low nibble carries the four permission flags; e.g. 0x2B gives 0xB: settings
        // changeable, master key changeable, no authentication for file management, authentication
        // still required for configuration data.
        byte settingsByte = (byte) (settings[0] & 0x0F);

        if ((settingsByte & 0x08) == 0x08)
            keySettings.setAppKeySettingsChangeable(true);
        else
            keySettings.setAppKeySettingsChangeable(false);

        if ((settingsByte & 0x01) == 0x01)
            keySettings.setAppMasterKeyChangeable(true);
        else
            keySettings.setAppMasterKeyChangeable(false);

        // Inverted sense: a set bit means authentication is not required, so 0x02 clear gives
        // true.
        if ((settingsByte & 0x02) == 0x02)
            keySettings.setAuthenticationRequiredForFileManagement(false);
        else
            keySettings.setAuthenticationRequiredForFileManagement(true);

        // Same inverted sense as above for bit 0x04.
        if ((settingsByte & 0x04) == 0x04)
            keySettings.setAuthenticationRequiredForFileConfigurationData(false);
        else
            keySettings.setAuthenticationRequiredForFileConfigurationData(true);

        // High nibble shifted down, giving 0 to 15; with 0x2B this is 2.
        keySettings.appKeyChangeAccessRight = (byte) (((settings[0] & 0xF0) >> 4) & 0x0f);

        // Low nibble of the second byte, so at most 15 keys can be expressed.
        keySettings.setMaxNumberOfApplicationKeys((byte) (settings[1] & 0x0F));

        // The key type is taken from the whole second byte by the EV1 helper, not from the nibble
        // read above.
        keySettings.setKeyTypeOfApplicationKeys(EV1ApplicationKeySettings.getKeyTypeBaseOnKeySettingBytes(settings[1]));

        // The parser reads no ISO identifier, so this is forced false whatever the input.
        keySettings.setIsoFileIdentifierPresent(false);

        if (settings.length >= 3)
            keySettings.setActiveKeySetVersion(settings[2]);

        // A fourth byte alone turns the key-sets flag on; the flag comes from the array length,
        // not from any bit.
        if (settings.length >= 4) {
            keySettings.setApplicationKeySets(true);
            keySettings.setNumberOfKeySets(settings[3]);
        }

        if (settings.length >= 5)
            keySettings.setMaxKeySize(settings[4]);

        // Only the low three bits are kept, e.g. 0x0D becomes 5.
        if (settings.length >= 6)
            keySettings.setRollKeysetAccessRight((byte) (settings[5]& 0x7));

        return keySettings;
    }
    /**
     * Builder class for EV3ApplicationKeySettings
     * 
     */
    public static class Builder extends EV1ApplicationKeySettings.Builder {

        // Key for the encrypted message strings.
        private static long decryptionKey = -7500927232326398841L;

        private boolean applicationCapabilityData;
        private boolean applicationVCKeys;
        private boolean applicationKeySets;
        private int activeKeySetVersion;
        private int numberOfKeySets;
        private int maxKeySize;
        private byte rollKeysetAccessRight;
        private boolean appDeletionWithAppMasterKey;

        /**
         * Creates a builder with default values.
         * 
         */
        public Builder() {
            // Defaults are no EV3 flags, version 0, two key sets and a maximum key size of 24,
            // which lie inside the ranges the setters enforce.
            applicationCapabilityData = false;
            applicationVCKeys = false;
            applicationKeySets = false;
            activeKeySetVersion = 0;
            numberOfKeySets = 2;
            maxKeySize = 24;
            rollKeysetAccessRight = 0;
            appDeletionWithAppMasterKey = false;
        }

        /**
         * Decodes an encrypted message string.
         */
        private static String decryptString(String s, int i) {
            char[] chars = s != null ? s.toCharArray() : null;
            synchronized (StringDecryptor.LOCK) {
                char[] decoded = StringDecryptor.unpack(decryptionKey, chars, i);
                StringDecryptor.position = 4;
                while (true) {
                    int position = StringDecryptor.position;
                    if (position >= decoded.length) {
                        return new String(decoded, 4, decoded.length - 4);
                    }
                    position -= 4;
                    StringDecryptor.step = position;
                    int current = StringDecryptor.position;
                    decoded[current] = (char) (decoded[current] ^ decoded[current % 4] ^ StringDecryptor.step * decryptionKey);
                    StringDecryptor.position++;
                }
            }
        }

        /**
         * Builds the EV3ApplicationKeySettings object.
         * 
         * @return the built EV3ApplicationKeySettings object
         */
        @Override
        public EV3ApplicationKeySettings build() {
            // Each call makes a new instance and copies every builder field, so one builder can
            // produce several independent objects; values given to the parent-builder setters are
            // read from its inherited fields.
            EV3ApplicationKeySettings keySettings = new EV3ApplicationKeySettings();

            keySettings.setApplicationVCKeys(this.applicationVCKeys);
            keySettings.setApplicationKeySets(this.applicationKeySets);
            keySettings.setApplicationCapabilityData(this.applicationCapabilityData);
            keySettings.setActiveKeySetVersion(this.activeKeySetVersion);
            keySettings.setNumberOfKeySets(this.numberOfKeySets);
            keySettings.setMaxKeySize(this.maxKeySize);
            keySettings.setRollKeysetAccessRight(this.rollKeysetAccessRight);
            keySettings.setAuthenticationRequiredForFileManagement(this.authenticationRequiredForFileManagement);
            keySettings.setAuthenticationRequiredForFileConfigurationData(this.authenticationRequiredForDirectoryConfigurationData);
            keySettings.setAppKeySettingsChangeable(this.appKeySettingsChangeable);
            keySettings.setAppMasterKeyChangeable(this.appMasterKeyChangeable);
            keySettings.setAppKeyChangeAccessRight(this.appKeyChangeAccessRight);
            keySettings.setMaxNumberOfApplicationKeys(this.maxNumberOfApplicationKeys);
            keySettings.setIsoFileIdentifierPresent(this.isoFileIdentifierPresent);
            keySettings.setKeyTypeOfApplicationKeys(this.keyTypeOfApplicationKeys);
            keySettings.setAppDeletionWithAppMasterKey(this.appDeletionWithAppMasterKey);
            return keySettings;
        }

        public Builder setApplicationCapabilityData(boolean applicationCapabilityData) {
            this.applicationCapabilityData = applicationCapabilityData;
            return this;
        }

        public Builder setApplicationVCKeys(boolean applicationVCKeys) {
            this.applicationVCKeys = applicationVCKeys;
            return this;
        }

        public Builder setApplicationKeySets(boolean applicationKeySets) {
            this.applicationKeySets = applicationKeySets;
            return this;
        }

        public Builder setActiveKeySetVersion(int activeKeySetVersion) {
            this.activeKeySetVersion = activeKeySetVersion;
            return this;
        }

        /**
         * Another name for setActiveKeySetVersion; both write the same field, so the later call
         * wins.
         */
        public Builder setApplicationKeySetVersion(int activeKeySetVersion) {
            this.activeKeySetVersion = activeKeySetVersion;
            return this;
        }

        public Builder setNumberOfKeySets(int numberOfKeySets) {
            // Accepts 2 to 16 inclusive; e.g. 1 or 17 throws ProtocolException and leaves the
            // previous value, by default 2, in place.
            if (numberOfKeySets < 2 || numberOfKeySets > 16) {
                throw new ProtocolException("".intern());
            }
            this.numberOfKeySets = numberOfKeySets;
            return this;
        }

        public Builder setMaxKeySize(int maxKeySize) {
            // Only the upper limit is checked, so 24 passes and 25 throws; the stored value is
            // unchanged on failure.
            if (maxKeySize > 24) {
                throw new ProtocolException("".intern());
            }
            this.maxKeySize = maxKeySize;
            return this;
        }

        /**
         * No range check here, and toByteArray writes the byte as stored; only the parser keeps
         * just three bits.
         */
        public Builder setRollKeysetAccessRight(byte rollKeysetAccessRight) {
            this.rollKeysetAccessRight = rollKeysetAccessRight;
            return this;
        }

        public Builder setAppDeletionWithAppMasterKey(boolean appDeletionWithAppMasterKey) {
            this.appDeletionWithAppMasterKey = appDeletionWithAppMasterKey;
            return this;
        }

        /**
         * Sets whether the application key settings are changeable.
         * @param appKeySettingsChangeable the new value of the flag
         * @return this builder
         */
        @Override
        public Builder setAppKeySettingsChangeable(boolean appKeySettingsChangeable) {
            // Each override stores the value through the parent builder and returns this typed as
            // the EV3 builder, so a chain can continue with EV3-only setters such as
            // setNumberOfKeySets.
            super.setAppKeySettingsChangeable(appKeySettingsChangeable);
            return this;
        }

        /**
         * Sets whether the application master key is changeable.
         * @param appMasterKeyChangeable the new value of the flag
         * @return this builder
         */
        @Override
        public Builder setAppMasterKeyChangeable(boolean appMasterKeyChangeable) {
            super.setAppMasterKeyChangeable(appMasterKeyChangeable);
            return this;
        }

        /**
         * Sets whether authentication is required for file management.
         * @param authenticationRequiredForFileManagement the new value of the flag
         * @return this builder
         */
        @Override
        public Builder setAuthenticationRequiredForFileManagement(boolean authenticationRequiredForFileManagement) {
            super.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);
            return this;
        }

        /**
         * Sets whether authentication is required for the directory configuration data.
         * @param authenticationRequiredForDirectoryConfigurationData the new value of the flag
         * @return this builder
         */
        @Override
        public Builder setAuthenticationRequiredForDirectoryConfigurationData(boolean authenticationRequiredForDirectoryConfigurationData) {
            // The parent field set here is the one build passes to
            // setAuthenticationRequiredForFileConfigurationData.
            super.setAuthenticationRequiredForDirectoryConfigurationData(authenticationRequiredForDirectoryConfigurationData);
            return this;
        }

        /**
         * Sets the access right for changing application keys.
         * @param appKeyChangeAccessRight the access right
         * @return this builder
         */
        @Override
        public Builder setAppKeyChangeAccessRight(byte appKeyChangeAccessRight) {
            super.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
            return this;
        }

        /**
         * Sets maximum number of keys supported by application.
         * @param maxNumberOfApplicationKeys the maximum number of keys
         * @return this builder
         */
        @Override
        public Builder setMaxNumberOfApplicationKeys(int maxNumberOfApplicationKeys) {
            super.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
            return this;
        }

        /**
         * Sets if ISO file identifier is present or not.
         * @param isoFileIdentifierPresent the new value of the flag
         * @return this builder
         */
        @Override
        public Builder setIsoFileIdentifierPresent(boolean isoFileIdentifierPresent) {
            super.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
            return this;
        }

        /**
         * Sets the type of keys supported by application.
         * @param keyTypeOfApplicationKeys the key type
         * @return this builder
         */
        @Override
        public Builder setKeyTypeOfApplicationKeys(KeyType keyTypeOfApplicationKeys) {
            // build passes the value on unchanged to setKeyTypeOfApplicationKeys; no check on it
            // is made here.
            super.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);
            return this;
        }


    }    

}
