/*
 * Describes the PWM control security register as a ConfigReader whose byte splits into two fields:
 * a two-bit access-rights code under mask 0x03 and reserved bits under 0xfc. Together the two
 * masks cover all eight bits, each bit once.
 */
package nfc.config;

import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

import java.util.ArrayList;

public class PwmCtrlSecurityRegister extends ConfigReader {
    public PwmCtrlSecurityRegister(Iso15693ConfigCommands connection, int addr, String name, String desc, int bytes, int blocks) {
        super(connection, addr, name, desc, bytes, blocks);
        // The double-brace initializer fills an anonymous ArrayList subclass before setFields
        // receives it.
        this.setFields(new ArrayList<Field>(){{
            add(new Field(
                "PwmCtrlSecurityAttribute",
                "Pwm Control access rights:\n"+
                    "00 : Read and Write always allowed\n"+
                    "01 : Read allowed, Write is password-protected\n"+
                    "10 : Read and Write are password-protected\n"+
                    "11 : Read password-protected, Write forbidden\n",
                0x03
            ));
            add(new Field("RFU", "RFU", 0xfc));
        }});
    }
}
