/*
 * Fills the address book with fourteen contacts and dials the first, so the history holds one
 * entry. It then checks painting and navigation through Phone.screen: the history band is one row
 * high, the list wraps at both ends, and moving down scrolls the rows.
 */
package obrilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** History on a darker band on top, then contacts, then "Read phone book"; wrap-around and scrolling. */
public class BrowseTest {
    @Test
    public void upAndDownWrapAroundAndScroll() throws Exception {
        String[] contacts = new String[28];
        for (int i = 0; i < 14; i++) {
            contacts[2 * i] = "Kontakt " + (char) ('A' + i);
            contacts[2 * i + 1] = "1";
        }
        Canvas list = Phone.startToList(Phone.vcard(contacts));
        int up = list.getKeyCode(Canvas.UP);
        int down = list.getKeyCode(Canvas.DOWN);
        Phone.fire();
        Phone.played(1);

        Phone.Screen screen = Phone.screen();
        assertEquals("Kontakt A - Mobile", screen.rows.get(0));
        assertEquals("Kontakt A", screen.rows.get(1));
        // band is the height of the fill that Screen records in the history color, so one entry
        // gives one row height.
        assertEquals(screen.rowHeight, screen.band);
        assertEquals(176 / screen.rowHeight, screen.rows.size());

        // After the dial the selection is on Kontakt A: the first UP reaches the history row and
        // the second wraps to the last row.
        Phone.keys(up, up);
        screen = Phone.screen();
        assertEquals("Read phone book", screen.selected);
        assertEquals("Read phone book", screen.rows.get(screen.rows.size() - 1));
        // Scrolled to its end, the list paints no history band, so band keeps its default 0.
        assertEquals(0, screen.band);

        Phone.keys(down);
        assertEquals("Kontakt A - Mobile", Phone.screen().selected);
        for (int i = 0; i < 12; i++) {
            Phone.keys(down);
        }
        List<String> rows = Phone.screen().rows;
        assertEquals("Kontakt L", Phone.screen().selected);
        assertEquals("Kontakt M", rows.get(rows.size() - 1));
        // Twelve DOWNs from the history row reach Kontakt L, the 13th row; the list is expected to
        // show D to M, one row below the selection.
        assertTrue(rows.toString(), rows.get(0).startsWith("Kontakt D"));
    }
}
