package com.ralvelor.nfclib.desfire;

public class EV3PICCKeySettings extends EV1PICCKeySettings {

    private static final byte NXP_DAM_KEYS_ENABLED = (byte) (1 << 4);
    private boolean isNXPDamKeysEnabled = false;
    
    private EV3PICCKeySettings() {
        
    }
    
    public EV3PICCKeySettings(byte settings) {
        super(settings);
        
        setNXPDamKeys((settings & NXP_DAM_KEYS_ENABLED) == NXP_DAM_KEYS_ENABLED);
    }
    
    
    /**
     * return true if NXP DAM keys are enabled.
     * @return true if NXP DAM keys are enabled
     */
    public boolean isNXPDamKeysEnabled(){
        return isNXPDamKeysEnabled;
    }
    
    /**
     * sets NXP DAM keys enable or disable.
     */
    public void setNXPDamKeys(boolean isNXPDamKeyeEnabled) {
        this.isNXPDamKeysEnabled = isNXPDamKeyeEnabled;
    }
    
    @Override
    public byte[] toByteArray() {
        byte[] ret = null; 
        byte settings = 0x00;
        if(this.isPiccKeySettingsChangeable())
            settings |= 0x08;
        
        if(this.isPiccMasterKeyChangeable())
            settings |= 0x01;
        
        if(!this.isAuthenticationRequiredForApplicationManagement())
            settings |= 0x04;
        
        if(!this.isAuthenticationRequiredForDirectoryConfigurationData())
            settings |= 0x02;
        
        if(this.isNXPDamKeysEnabled())
            settings |= NXP_DAM_KEYS_ENABLED;
        
        ret = new byte[]{settings};
        return ret;
    }
    /**
     * Builder class for EV3PICCKeySettings
     */
    public static class Builder extends EV1PICCKeySettings.Builder {

        private boolean isNXPDamKeysEnabled = false;
        
        /**
         * Builds the EV3PICCKeySettings object.
         * @return the built EV3PICCKeySettings object
         */
        @Override
        public EV3PICCKeySettings build() {
            EV3PICCKeySettings keySettings = new EV3PICCKeySettings();
            
            keySettings.setAuthenticationRequiredForApplicationManagement(authenticationRequiredForApplicationManagement);
            keySettings.setAuthenticationRequiredForDirectoryConfigurationData(authenticationRequiredForDirectoryConfigurationData);
            keySettings.setPiccKeySettingsChangeable(piccKeySettingsChangeable);
            keySettings.setPiccMasterKeyChangeable(piccMasterKeyChangeable);
            keySettings.setNXPDamKeys(isNXPDamKeysEnabled);
            
            return keySettings;
        }
        
        /**
         * Sets if NXP DAM keys is enable/disable for EV3.
         * @param isNXPDamKeysEnabled the new value of the flag
         * @return this builder
         */
        public EV3PICCKeySettings.Builder setNXPDamKeys(boolean isNXPDamKeysEnabled) {
            this.isNXPDamKeysEnabled = isNXPDamKeysEnabled;
            return this;
        }
    }
}
