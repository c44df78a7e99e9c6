package obrilin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The phone book is copied into the record store, sorted in German order, numbers typed. */
public class PhoneBookTest {
    @Test
    public void copiesSortedContactsWithTypedNumbersPreferredFirst() throws Exception {
        Phone.startToList("stubs/contacts.vcf");
        assertEquals(asList("Anna Albers", "Anton Zander", "Ärztehaus Mitte", "Berta Brandt", "Carl Conrad",
                "Otto Oster", "Read phone book"), Phone.screen().rows);
        assertTrue(Files.exists(Phone.HOME.resolve(".microemulator/suite-null/dtmfdialerstore.rs")));

        Phone.select("Berta Brandt");
        Phone.command("Details");
        Phone.await(() -> Phone.current() instanceof javax.microedition.lcdui.List);
        javax.microedition.lcdui.List details = (javax.microedition.lcdui.List) Phone.current();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < details.size(); i++) {
            numbers.add(details.getString(i));
        }
        assertEquals("Berta Brandt", details.getTitle());
        assertEquals(asList("W: 0307654321", "H: 0301234567", "M: 01712345678"), numbers);
        Phone.command("Back");

        // "Read phone book" copies the address book anew: umlauts after their letter, a prefix
        // first, a blank formatted name replaced by given and family name, no contact without a name;
        // a list that cannot be opened (here a Latin-1 file) is skipped.
        String book = Phone.vcard("Ozean", "1", "Öl Otto", "2", "Anna", "3", "Ann", "4", "", "5");
        Files.write(Paths.get(book), ("BEGIN:VCARD\nFN: \nN:Weiß;Tom;;;\nTEL:6\nEND:VCARD\n"
                + "BEGIN:VCARD\nN:Zoll;;;;\nTEL:7\nEND:VCARD\n").getBytes("UTF-8"), StandardOpenOption.APPEND);
        String latin1 = Phone.vcard();
        Files.write(Paths.get(latin1), "BEGIN:VCARD\nFN:Jörg\nTEL:8\nEND:VCARD\n".getBytes("ISO-8859-1"));
        System.setProperty("pim.vcard", latin1 + File.pathSeparator + book);
        Phone.select("Read phone book");
        Phone.fire();
        Phone.confirmCopy();
        Phone.await(() -> Phone.current() instanceof Canvas && Phone.screen().rows.size() == 7);
        assertEquals(asList("Ann", "Anna", "Ozean", "Öl Otto", "Tom Weiß", "Zoll", "Read phone book"), Phone.screen().rows);
    }
}
