/*
 * Checks the DESFire key settings classes in both directions. Card bytes are parsed into
 * EV2ApplicationKeySettings, EV3ApplicationKeySettings and EV3PICCKeySettings, built with their
 * Builders and serialized back. The expected arrays show that serialization does not simply echo
 * its input: the create methods take a six-byte form that toByteArray expands to seven bytes. The
 * builders reject key-set counts and key sizes outside their ranges.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.DESFireEV3CFileSettingsTest.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import exceptions.ProtocolException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeySettingsTest {

    @Test
    public void ev2ApplicationKeySettingsParseAndSerialize() {
        // change-key right E, settings and master key changeable; AES, third byte present, 5 keys; key sets
        EV2ApplicationKeySettings parsed = new EV2ApplicationKeySettings(hex("E9 95 01 00 02 10 FD"));
        // Parsed from the seven-byte form, the key sets are 02, the max key size is 10 hex (16),
        // and the last byte FD is read as roll right 5.
        assertEquals(2, parsed.getNumberOfKeySets());
        assertEquals(16, parsed.getMaxKeySize());
        assertEquals(5, parsed.getRollKeysetAccessRight());
        // Serializing writes the roll right back as 05 rather than the FD it was parsed from, and
        // toByteArrayEV2 keeps only a two-byte form.
        assertArrayEquals(hex("E9 95 01 00 02 10 05"), parsed.toByteArray());
        assertArrayEquals(hex("E9 85"), parsed.toByteArrayEV2());
        // toByteArray turns the six-byte create form into seven bytes, inserting 01 after the
        // second byte and turning A5 into 95.
        EV2ApplicationKeySettings created = EV2ApplicationKeySettings.createEV2ApplicationKeySettings(hex("E9 A5 00 03 18 01"));
        assertArrayEquals(hex("E9 95 01 00 03 18 01"), created.toByteArray());
    }

    @Test
    public void ev2BuilderBuildsAndChecksRanges() {
        EV2ApplicationKeySettings.Builder builder = new EV2ApplicationKeySettings.Builder();
        builder.setApplicationKeySets(true).setNumberOfKeySets(3).setMaxKeySize(16);
        builder.setAppKeySettingsChangeable(true).setMaxNumberOfApplicationKeys(5)
                .setKeyTypeOfApplicationKeys(MFPCard.KeyType.AES).setAuthenticationRequiredForFileManagement(true);
        // Three key sets with a 16-byte max key size appear as 03 10 near the end.
        assertArrayEquals(hex("0C 95 01 00 03 10 00"), builder.build().toByteArray());
        // Key-set counts of 1 and 17 and a max key size of 26 are rejected, while the 3 and 16 set
        // above pass.
        assertThrows(ProtocolException.class, () -> builder.setNumberOfKeySets(1));
        assertThrows(ProtocolException.class, () -> builder.setNumberOfKeySets(17));
        assertThrows(ProtocolException.class, () -> builder.setMaxKeySize(26));
    }

    @Test
    public void ev3ApplicationKeySettingsBuildCreateAndChecks() {
        EV3ApplicationKeySettings built = new EV3ApplicationKeySettings.Builder().setAppDeletionWithAppMasterKey(true)
                .setAppMasterKeyChangeable(true).setMaxNumberOfApplicationKeys(2).build();
        // A builder with only these three settings serializes to three bytes, shorter than the
        // seven bytes of a created object.
        assertArrayEquals(hex("07 12 10"), built.toByteArray());
        EV3ApplicationKeySettings created = EV3ApplicationKeySettings.createEV3ApplicationKeySettings(hex("0F 81 00 02 10 02"));
        // As with EV2, the six-byte create form comes back as seven bytes, with 01 added and 81
        // turned into 91.
        assertArrayEquals(hex("0F 91 01 00 02 10 02"), created.toByteArray());
        EV3ApplicationKeySettings.Builder builder = new EV3ApplicationKeySettings.Builder();
        // The EV3 builder rejects a single key set and a max key size of 25.
        assertThrows(ProtocolException.class, () -> builder.setNumberOfKeySets(1));
        assertThrows(ProtocolException.class, () -> builder.setMaxKeySize(25));
    }

    @Test
    public void ev3PiccKeySettingsParseBuildSerialize() {
        // The PICC settings fit in a single byte, and 1B round-trips unchanged through parse and
        // toByteArray.
        EV3PICCKeySettings parsed = new EV3PICCKeySettings((byte) 0x1B);
        assertTrue(parsed.isNXPDamKeysEnabled());
        assertTrue(parsed.isAuthenticationRequiredForApplicationManagement());
        assertFalse(parsed.isAuthenticationRequiredForDirectoryConfigurationData());
        assertArrayEquals(hex("1B"), parsed.toByteArray());
        EV3PICCKeySettings.Builder builder = new EV3PICCKeySettings.Builder().setNXPDamKeys(true);
        builder.setPiccMasterKeyChangeable(true).setAuthenticationRequiredForApplicationManagement(true);
        // The builder with DAM keys, master key changeable and authentication for application
        // management set gives 13, which differs from the parsed 1B.
        assertArrayEquals(hex("13"), builder.build().toByteArray());
    }
}
