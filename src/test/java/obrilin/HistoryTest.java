/*
 * Dials eleven of twelve generated contacts, then one of them again. It then checks the first ten
 * painted rows, the history, after an Exit and a restart with the same record stores, and again
 * after the phone book is copied anew.
 */
package obrilin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The ten newest dialed entries, newest first, kept across starts, also after a re-read phone book. */
public class HistoryTest {
    /**
     * Waits for the new tone file and for its playback to end, since a fire during playback is
     * refused (see AmrTest).
     */
    private static void dial(String label) throws Exception {
        int n = Phone.tones().size() + 1;
        Phone.select(label);
        Phone.fire();
        Phone.played(n);
    }

    private static List<String> history(String... letters) {
        List<String> rows = new ArrayList<>();
        for (String letter : letters) {
            rows.add("Kontakt " + letter + " - Mobile");
        }
        return rows;
    }

    @Test
    public void newestTenFirstKeptAcrossStarts() throws Exception {
        String[] contacts = new String[24];
        for (int i = 0; i < 12; i++) {
            contacts[2 * i] = "Kontakt " + (char) ('A' + i);
            contacts[2 * i + 1] = String.valueOf(i % 10);
        }
        String book = Phone.vcard(contacts);
        Canvas list = Phone.startToList(book);
        for (char c = 'A'; c <= 'K'; c++) {
            dial("Kontakt " + c);
        }
        // Redialing C moves it to the top without a duplicate; of eleven distinct entries only ten
        // stay, so A, the oldest, drops out.
        dial("Kontakt C");
        List<String> expected = history("C", "K", "J", "I", "H", "G", "F", "E", "D", "B");
        // Selecting the top history row scrolls the list back, so the painted rows start with the
        // history.
        Phone.select("Kontakt C - Mobile");
        assertEquals(expected, Phone.screen().rows.subList(0, 10));

        Phone.command("Exit");
        Phone.start(book);
        assertEquals(expected, Phone.screen().rows.subList(0, 10));

        // with search text, "Read phone book" copies the address book anew; a dial then is recorded
        Phone.keys('5', '5');
        Phone.select("Read phone book");
        Phone.fire();
        Phone.confirmCopy();
        Phone.dialer();
        dial("Kontakt L");
        Phone.keys(list.getKeyCode(Canvas.LEFT));
        // L's dial after the copy goes to the top, and B, now the oldest of eleven, drops out.
        Phone.select("Kontakt L - Mobile");
        assertEquals(history("L", "C", "K", "J", "I", "H", "G", "F", "E", "D"), Phone.screen().rows.subList(0, 10));
    }
}
