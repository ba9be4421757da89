/*
 * Describes the PWM RF configuration register as a ConfigReader with four fields over one byte: a
 * two-bit drive trim for each PWM output, a three-bit RF coexistence setting and one reserved bit.
 * The masks 0x03, 0x0c, 0x70 and 0x80 do not overlap, and together they cover bits 7:0.
 */
package nfc.config;

import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

import java.util.ArrayList;

public class PwmRFConfigRegister extends ConfigReader {
    public PwmRFConfigRegister(Iso15693ConfigCommands connection, int addr, String name, String desc, int bytes, int blocks) {
        super(connection, addr, name, desc, bytes, blocks);
        this.setFields(new ArrayList<Field>(){{
            add(new Field(
                "PWM1_DRIVE",
                "PWM1 output driver trimming:\n"+
                    "00 : Output at full power\n"+
                    "01 : Output at 75% power\n"+
                    "10 : Output at 50% power\n"+
                    "11 : Output at 25% power\n",
                0x03
            ));
            add(new Field(
                "PWM2_DRIVE",
                "PWM2 output driver trimming:\n"+
                    "00 : Output at full power\n"+
                    "01 : Output at 75% power\n"+
                    "10 : Output at 50% power\n"+
                    "11 : Output at 25% power\n",
                0x0c
            ));
            // Mask 0x70 spans bits 6:4, so a register byte of 0x26 leaves 0x20 under it, the
            // pattern 010.
            add(new Field(
                "DUALITY_MGT",
                "PWM vs RF coexistence management:\n"+
                    "000 : PWM output unchanged\n"+
                    "0x1 : PWM outputs frequency is reduced\n"+
                    "01x : PWM outputs at 25% full power\n"+
                    "1xx : PWM outpus in high impedance\n",
                0x70
            ));
            add(new Field("RFU", "RFU", 0x80));
        }});
    }
}
