/*
 * Builds a tag with extra registers on the inherited connection: an event counter, three mailbox
 * slots that each get their own listener, four system areas and a mailbox status register. All of
 * them are filed in extraRegisters by numeric key and passed to Initializer.init, and loadAreas
 * runs last.
 */
package app.nfc.tag;

import app.util.Initializer;
import java.util.Map;
import java.util.TreeMap;
import nfc.core.NfcException;
import nfc.core.NfcReader;
import nfc.Register;

public class ReducedDynamicNfcTag extends DynamicNfcTag {
    public ReducedDynamicNfcTag(NfcReader reader, byte[] uid) throws NfcException {
        super(reader, uid, false);

        eventCounter = EventCounterRegister.create(connection);
        mailboxSlot1 = MailboxSlotRegister.create(connection, 1);
        mailboxSlot1.listeners.add(new MailboxListener1(this));
        mailboxSlot2 = MailboxSlotRegister.create(connection, 2);
        mailboxSlot2.listeners.add(new MailboxListener2(this));
        mailboxSlot3 = MailboxSlotRegister.create(connection, 3);
        mailboxSlot3.listeners.add(new MailboxListener3(this));
        sysArea1 = SysAreaRegister.create(connection, 1);
        sysArea2 = SysAreaRegister.create(connection, 2);
        sysArea3 = SysAreaRegister.create(connection, 3);
        sysArea4 = SysAreaRegister.create(connection, 4);
        mbStatus = MbStatusRegister.create(connection);

        // The keys run from 0x03 to 0x0A with system areas and mailbox slots alternating, and
        // mbStatus sits apart at 0x0F.
        extraRegisters.put(0x03, eventCounter);
        extraRegisters.put(0x04, sysArea1);
        extraRegisters.put(0x05, mailboxSlot1);
        extraRegisters.put(0x06, sysArea2);
        extraRegisters.put(0x07, mailboxSlot2);
        extraRegisters.put(0x08, sysArea3);
        extraRegisters.put(0x09, mailboxSlot3);
        extraRegisters.put(0x0A, sysArea4);
        extraRegisters.put(0x0F, mbStatus);

        // TreeMap iterates in ascending key order, so init runs from 0x03 up to 0x0F whatever the
        // order of insertion.
        for (Map.Entry<Integer, Register> regEntry : extraRegisters.entrySet()) {
            Initializer.init(regEntry.getValue());
        }
        loadAreas();
    }

    /**
     * The instance initializer runs after super returns and before the constructor body, so the
     * map exists by the first put.
     */
    public TreeMap<Integer, Register> extraRegisters;
    {
        extraRegisters = new TreeMap<>();
    }
}
