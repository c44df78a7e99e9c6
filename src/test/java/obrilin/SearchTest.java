/*
 * Types on the dialer's keypad and checks the painted rows. Names are filtered by a
 * case-insensitive prefix, "Read phone book" always stays, and a last "->" row shows the search
 * text.
 */
package obrilin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Keypad search by multi-tap, other keys, case-insensitive prefix, deleting. */
public class SearchTest {
    @Test
    public void keysTypeLettersThatFilterTheList() throws Exception {
        Canvas list = Phone.startToList("stubs/contacts.vcf");
        Phone.keys('2');
        assertEquals(asList("Anna Albers", "Anton Zander", "Read phone book", "->a"), Phone.screen().rows);
        // Further quick presses of the same key cycle the letter, from a to ä in three presses.
        Phone.keys('2', '2', '2');
        assertEquals(asList("Ärztehaus Mitte", "Read phone book", "->ä"), Phone.screen().rows);

        Thread.sleep(500);
        Phone.keys(list.getKeyCode(Canvas.LEFT), '2', '2', '3', '3');
        assertEquals(asList("Berta Brandt", "Read phone book", "->be"), Phone.screen().rows);
        // Without this pause the next 3 would cycle e on to another letter instead of adding d.
        Thread.sleep(500);
        Phone.keys('3');
        assertEquals(asList("Read phone book", "->bed"), Phone.screen().rows);

        // LEFT deletes one letter, and the 'R' key code is added as its character.
        Phone.keys(list.getKeyCode(Canvas.LEFT), 'R');
        assertEquals(asList("Berta Brandt", "Read phone book", "->beR"), Phone.screen().rows);
        // Three -8 presses empty the search, so all contacts return and the "->" row goes.
        Phone.keys(-8, -8, -8);
        assertEquals(asList("Anna Albers", "Anton Zander", "Ärztehaus Mitte", "Berta Brandt", "Carl Conrad",
                "Otto Oster", "Read phone book"), Phone.screen().rows);
    }
}
