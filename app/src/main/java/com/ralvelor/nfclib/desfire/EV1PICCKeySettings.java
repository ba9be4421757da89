/*
 * Turns the single PICC master key settings byte into four flags and back: the constructor parses,
 * toByteArray packs, and the Builder fills a blank instance through the setters. The two
 * authentication flags run against their bits, so a set bit means no authentication is needed.
 */
package com.ralvelor.nfclib.desfire;

/**
 * The PICC master key settings byte: bit 0 master key changeable, bit 1 free directory list
 * (no authentication for the configuration data), bit 2 free create/delete (no authentication
 * for application management), bit 3 settings changeable.
 */
public class EV1PICCKeySettings {

    /**
     * Bits 4 to 7 of the parsed byte are not kept, so toByteArray always returns them as zero.
     */
    private boolean piccKeySettingsChangeable;
    private boolean piccMasterKeyChangeable;
    private boolean authenticationRequiredForApplicationManagement;
    private boolean authenticationRequiredForDirectoryConfigurationData;

    /**
     * Leaves every flag false; the Builder starts from it.
     */
    protected EV1PICCKeySettings() {
    }

    /**
     * Example: 0x09 gives settings changeable and master key changeable, with authentication
     * required for both application management and the directory configuration data, since bits 1
     * and 2 are clear.
     */
    public EV1PICCKeySettings(byte settings) {
        piccKeySettingsChangeable = (settings & 0x08) == 0x08;
        piccMasterKeyChangeable = (settings & 0x01) == 0x01;
        // Here bit 2 is application management and bit 1 directory data, the reverse of the bit
        // order EV1ApplicationKeySettings uses for its management and configuration bits, so do
        // not copy masks between them.
        authenticationRequiredForApplicationManagement = (settings & 0x04) == 0;
        authenticationRequiredForDirectoryConfigurationData = (settings & 0x02) == 0;
    }

    public boolean isPiccKeySettingsChangeable() {
        return piccKeySettingsChangeable;
    }

    public boolean isPiccMasterKeyChangeable() {
        return piccMasterKeyChangeable;
    }

    public boolean isAuthenticationRequiredForApplicationManagement() {
        return authenticationRequiredForApplicationManagement;
    }

    public boolean isAuthenticationRequiredForDirectoryConfigurationData() {
        return authenticationRequiredForDirectoryConfigurationData;
    }

    /**
     * The setters change the flags only; the byte is computed afresh in toByteArray, so no cached
     * value goes stale.
     */
    public void setPiccKeySettingsChangeable(boolean piccKeySettingsChangeable) {
        this.piccKeySettingsChangeable = piccKeySettingsChangeable;
    }

    public void setPiccMasterKeyChangeable(boolean piccMasterKeyChangeable) {
        this.piccMasterKeyChangeable = piccMasterKeyChangeable;
    }

    public void setAuthenticationRequiredForApplicationManagement(boolean authenticationRequiredForApplicationManagement) {
        this.authenticationRequiredForApplicationManagement = authenticationRequiredForApplicationManagement;
    }

    public void setAuthenticationRequiredForDirectoryConfigurationData(boolean authenticationRequiredForDirectoryConfigurationData) {
        this.authenticationRequiredForDirectoryConfigurationData = authenticationRequiredForDirectoryConfigurationData;
    }

    /**
     * Inverse of the constructor: an instance with all flags false yields 0x06, and one parsed
     * from 0x09 yields 0x09 again.
     */
    public byte[] toByteArray() {
        byte settings = 0x00;
        if (piccKeySettingsChangeable)
            settings |= 0x08;
        if (piccMasterKeyChangeable)
            settings |= 0x01;
        if (!authenticationRequiredForApplicationManagement)
            settings |= 0x04;
        if (!authenticationRequiredForDirectoryConfigurationData)
            settings |= 0x02;
        return new byte[]{settings};
    }

    /**
     * Builder fields default to false, so unset authentication flags mean free access in the built
     * settings.
     */
    public static class Builder {
        protected boolean authenticationRequiredForApplicationManagement;
        protected boolean authenticationRequiredForDirectoryConfigurationData;
        protected boolean piccKeySettingsChangeable;
        protected boolean piccMasterKeyChangeable;

        public EV1PICCKeySettings.Builder setAuthenticationRequiredForApplicationManagement(boolean authenticationRequiredForApplicationManagement) {
            this.authenticationRequiredForApplicationManagement = authenticationRequiredForApplicationManagement;
            return this;
        }

        public EV1PICCKeySettings.Builder setAuthenticationRequiredForDirectoryConfigurationData(boolean authenticationRequiredForDirectoryConfigurationData) {
            this.authenticationRequiredForDirectoryConfigurationData = authenticationRequiredForDirectoryConfigurationData;
            return this;
        }

        public EV1PICCKeySettings.Builder setPiccKeySettingsChangeable(boolean piccKeySettingsChangeable) {
            this.piccKeySettingsChangeable = piccKeySettingsChangeable;
            return this;
        }

        public EV1PICCKeySettings.Builder setPiccMasterKeyChangeable(boolean piccMasterKeyChangeable) {
            this.piccMasterKeyChangeable = piccMasterKeyChangeable;
            return this;
        }

        /**
         * Copies all four values into a new instance on each call.
         */
        public EV1PICCKeySettings build() {
            EV1PICCKeySettings keySettings = new EV1PICCKeySettings();
            keySettings.setAuthenticationRequiredForApplicationManagement(authenticationRequiredForApplicationManagement);
            keySettings.setAuthenticationRequiredForDirectoryConfigurationData(authenticationRequiredForDirectoryConfigurationData);
            keySettings.setPiccKeySettingsChangeable(piccKeySettingsChangeable);
            keySettings.setPiccMasterKeyChangeable(piccMasterKeyChangeable);
            return keySettings;
        }
    }
}
