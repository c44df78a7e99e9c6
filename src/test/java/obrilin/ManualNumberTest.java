/*
 * Starts with an address-book path that names no file, so the stub PIM gives an empty list and
 * only "Read phone book" shows. Firing that row opens a Form whose first item is the number field.
 */
package obrilin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** With no contact to read, "Read phone book" opens a number form that dials what is typed. */
public class ManualNumberTest {
    @Test
    public void emptyAddressBookDialsATypedNumber() throws Exception {
        Phone.startToList("");
        assertEquals(asList("Read phone book"), Phone.screen().rows);
        Phone.fire();
        Phone.await(() -> Phone.current() instanceof Form);
        ((TextField) ((Form) Phone.current()).get(0)).setString("+49 (30) 123");
        Phone.command("Dial");
        // The plus becomes 00, and spaces and parentheses are dropped for dialing; the history row
        // keeps the text as typed.
        assertEquals("004930123", Phone.heard(1));
        assertEquals(asList("+49 (30) 123", "Read phone book"), Phone.screen().rows);

        Phone.select("Read phone book");
        Phone.fire();
        Phone.await(() -> Phone.current() instanceof Form);
        assertEquals("", ((TextField) ((Form) Phone.current()).get(0)).getString());
        // An empty field dials nothing: after a pause there is still one tone file, and the
        // history is unchanged.
        Phone.command("Dial");
        Phone.dialer();
        Thread.sleep(300);
        assertEquals(1, Phone.tones().size());
        assertEquals(asList("+49 (30) 123", "Read phone book"), Phone.screen().rows);
    }
}
