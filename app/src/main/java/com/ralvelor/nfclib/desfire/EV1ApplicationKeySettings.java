/*
 * Converts between the two key settings bytes of an application and named flags: the constructors
 * parse the bytes, toByteArray packs them again, and the Builder fills a blank instance through
 * the setters. Two flags run against their bits: a set bit means free access, so the matching
 * authentication-required field is true when its bit is clear.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.desfire.MFPCard.KeyType;

/**
 * The two application key settings bytes. Key settings 1: bit 0 master key changeable, bit 1 free
 * file management, bit 2 free file configuration data, bit 3 settings changeable, high nibble the
 * change-key access right. Key settings 2: low nibble the number of keys, bit 5 ISO file
 * identifiers present, bits 7-6 the key type.
 */
public class EV1ApplicationKeySettings {

    /**
     * With the no-argument constructor every flag starts false and the key type null, which
     * toByteArray turns into 06 00, with both free-access bits set.
     */
    private boolean appKeySettingsChangeable;
    private boolean appMasterKeyChangeable;
    private boolean authenticationRequiredForFileManagement;
    private boolean authenticationRequiredForFileConfigurationData;
    /**
     * Only the low four bits count: the constructor masks to 0 to 15, and toByteArray shifts the
     * value into the high nibble, dropping the rest.
     */
    public byte appKeyChangeAccessRight;
    private int maxNumberOfApplicationKeys;
    private boolean isoFileIdentifierPresent;
    private KeyType keyTypeOfApplicationKeys;

    public EV1ApplicationKeySettings() {
    }

    /**
     * Example: 0x0F, 0x85 gives settings changeable, master key changeable, no authentication for
     * file management or configuration data, change access right 0, five keys, no ISO file
     * identifiers and key type code 2, AES.
     */
    public EV1ApplicationKeySettings(byte keySetting1, byte keySetting2) {
        appKeySettingsChangeable = (keySetting1 & 0x08) == 0x08;
        appMasterKeyChangeable = (keySetting1 & 0x01) == 0x01;
        // Bit 1 set means free file management, so the flag is its negation: 0x02 yields false.
        authenticationRequiredForFileManagement = (keySetting1 & 0x02) == 0;
        authenticationRequiredForFileConfigurationData = (keySetting1 & 0x04) == 0;
        // The mask drops the sign bits that the shift of a negative byte carries in, so 0xE0 gives
        // 14, not -2.
        appKeyChangeAccessRight = (byte) ((keySetting1 >> 4) & 0x0F);
        maxNumberOfApplicationKeys = keySetting2 & 0x0F;
        isoFileIdentifierPresent = (keySetting2 & 0x20) == 0x20;
        keyTypeOfApplicationKeys = getKeyTypeBaseOnKeySettingBytes(keySetting2);
    }

    /**
     * Needs at least two bytes; only the first two are read.
     */
    public EV1ApplicationKeySettings(byte[] data) {
        this(data[0], data[1]);
    }

    /**
     * Maps bits 7-6 to KeyType by ordinal: 0 TwoK3DES, 1 ThreeK3DES, 2 AES; code 3 has no constant
     * and gives null.
     */
    public static KeyType getKeyTypeBaseOnKeySettingBytes(byte keySetting2) {
        int code = (keySetting2 >> 6) & 0x03;
        return code < KeyType.values().length ? KeyType.values()[code] : null;
    }

    /**
     * Inverts the parse: the change access right goes in the high nibble and each flag sets its
     * bit, with the two authentication flags setting theirs only when false.
     */
    public byte[] toByteArray() {
        byte keySetting1 = (byte) (appKeyChangeAccessRight << 4);
        if (appKeySettingsChangeable) {
            keySetting1 |= 0x08;
        }
        if (!authenticationRequiredForFileConfigurationData) {
            keySetting1 |= 0x04;
        }
        if (!authenticationRequiredForFileManagement) {
            keySetting1 |= 0x02;
        }
        if (appMasterKeyChangeable) {
            keySetting1 |= 0x01;
        }
        // Key counts above 15 wrap, so 16 is written as 0.
        byte keySetting2 = (byte) (maxNumberOfApplicationKeys & 0x0F);
        if (isoFileIdentifierPresent) {
            keySetting2 |= 0x20;
        }
        // A null key type leaves bits 7-6 clear, which reads back as TwoK3DES; AES, ordinal 2,
        // sets 0x80.
        if (keyTypeOfApplicationKeys != null) {
            keySetting2 |= (byte) (keyTypeOfApplicationKeys.ordinal() << 6);
        }
        return new byte[]{keySetting1, keySetting2};
    }

    public void setAppKeySettingsChangeable(boolean appKeySettingsChangeable) {
        this.appKeySettingsChangeable = appKeySettingsChangeable;
    }

    public void setAppMasterKeyChangeable(boolean appMasterKeyChangeable) {
        this.appMasterKeyChangeable = appMasterKeyChangeable;
    }

    public void setAuthenticationRequiredForFileManagement(boolean authenticationRequiredForFileManagement) {
        this.authenticationRequiredForFileManagement = authenticationRequiredForFileManagement;
    }

    public void setAuthenticationRequiredForFileConfigurationData(boolean authenticationRequiredForFileConfigurationData) {
        this.authenticationRequiredForFileConfigurationData = authenticationRequiredForFileConfigurationData;
    }

    public void setAppKeyChangeAccessRight(byte appKeyChangeAccessRight) {
        this.appKeyChangeAccessRight = appKeyChangeAccessRight;
    }

    public void setMaxNumberOfApplicationKeys(int maxNumberOfApplicationKeys) {
        this.maxNumberOfApplicationKeys = maxNumberOfApplicationKeys;
    }

    public void setIsoFileIdentifierPresent(boolean isoFileIdentifierPresent) {
        this.isoFileIdentifierPresent = isoFileIdentifierPresent;
    }

    public void setKeyTypeOfApplicationKeys(KeyType keyTypeOfApplicationKeys) {
        this.keyTypeOfApplicationKeys = keyTypeOfApplicationKeys;
    }

    /**
     * Collects the values and copies them into a blank instance on build; every field not set
     * keeps its Java default of false, 0 or null.
     */
    public static class Builder {
        protected boolean authenticationRequiredForFileManagement;
        protected boolean authenticationRequiredForDirectoryConfigurationData;
        protected boolean appKeySettingsChangeable;
        protected boolean appMasterKeyChangeable;
        protected byte appKeyChangeAccessRight;
        protected int maxNumberOfApplicationKeys;
        protected boolean isoFileIdentifierPresent;
        protected KeyType keyTypeOfApplicationKeys;

        public EV1ApplicationKeySettings.Builder setAppKeyChangeAccessRight(byte appKeyChangeAccessRight) {
            this.appKeyChangeAccessRight = appKeyChangeAccessRight;
            return this;
        }

        public EV1ApplicationKeySettings.Builder setAppKeySettingsChangeable(boolean appKeySettingsChangeable) {
            this.appKeySettingsChangeable = appKeySettingsChangeable;
            return this;
        }

        public EV1ApplicationKeySettings.Builder setAppMasterKeyChangeable(boolean appMasterKeyChangeable) {
            this.appMasterKeyChangeable = appMasterKeyChangeable;
            return this;
        }

        /**
         * This flag becomes authentication required for file configuration data in the built
         * settings, whatever its name says.
         */
        public EV1ApplicationKeySettings.Builder setAuthenticationRequiredForDirectoryConfigurationData(boolean authenticationRequiredForDirectoryConfigurationData) {
            this.authenticationRequiredForDirectoryConfigurationData = authenticationRequiredForDirectoryConfigurationData;
            return this;
        }

        public EV1ApplicationKeySettings.Builder setAuthenticationRequiredForFileManagement(boolean authenticationRequiredForFileManagement) {
            this.authenticationRequiredForFileManagement = authenticationRequiredForFileManagement;
            return this;
        }

        public EV1ApplicationKeySettings.Builder setIsoFileIdentifierPresent(boolean isoFileIdentifierPresent) {
            this.isoFileIdentifierPresent = isoFileIdentifierPresent;
            return this;
        }

        public EV1ApplicationKeySettings.Builder setKeyTypeOfApplicationKeys(KeyType keyTypeOfApplicationKeys) {
            this.keyTypeOfApplicationKeys = keyTypeOfApplicationKeys;
            return this;
        }

        public EV1ApplicationKeySettings.Builder setMaxNumberOfApplicationKeys(int maxNumberOfApplicationKeys) {
            this.maxNumberOfApplicationKeys = maxNumberOfApplicationKeys;
            return this;
        }

        /**
         * Each call creates a new instance, so one Builder can produce several independent
         * settings objects.
         */
        public EV1ApplicationKeySettings build() {
            EV1ApplicationKeySettings keySettings = new EV1ApplicationKeySettings();
            keySettings.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);
            keySettings.setAuthenticationRequiredForFileConfigurationData(authenticationRequiredForDirectoryConfigurationData);
            keySettings.setAppKeySettingsChangeable(appKeySettingsChangeable);
            keySettings.setAppMasterKeyChangeable(appMasterKeyChangeable);
            keySettings.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
            keySettings.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
            keySettings.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
            keySettings.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);
            return keySettings;
        }
    }
}
