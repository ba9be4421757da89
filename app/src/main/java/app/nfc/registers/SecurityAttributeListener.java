/*
 * Listener added to both area security attribute registers; both constructors ignore their
 * arguments, so instances hold no state.
 */
package app.nfc.registers;

import nfc.config.SecurityConfigFile;

public final class SecurityAttributeListener
{
    public SecurityAttributeListener(final SecurityConfigFile configOwner)
    {
    }

    @SuppressWarnings("unused")
	public SecurityAttributeListener(final ProtectionConfiguration prot,
                                     int securityRegId)
    {
    }
}
