/*
 * Checks that the usage alert appears on the first start only. The Usage command shows it again
 * over the same dialer Canvas. After Exit, a start with the same record stores goes straight to
 * the list, with its first contact selected.
 */
package obrilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The usage alert on the very first start only, the Usage command, Exit. */
public class StartTest {
    @Test
    public void firstStartShowsUsageLaterStartsOpenTheListAtOnce() {
        Phone.start("stubs/contacts.vcf");
        Phone.dismiss("You need your cell phone PLUS an additional analog LAND LINE TELEPHONE");
        Phone.confirmCopy();
        Canvas list = Phone.dialer();

        Phone.command("Usage");
        Phone.dismiss("You need your cell phone");
        assertSame(list, Phone.dialer());

        Phone.command("Exit");
        // Waits until the current MIDlet is no longer the dialer's class, so the next start is a
        // fresh one.
        Phone.await(() -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals(DTMFLeastCostDialer.class.getName()));

        Phone.start("stubs/contacts.vcf");
        assertTrue(Phone.describe(Phone.current()), Phone.current() instanceof Canvas);
        assertEquals("Anna Albers", Phone.screen().selected);
    }
}
