/*
 * Runs the dialer with a player that accepts only audio/amr. It checks that a dial yields an AMR
 * file of equal-sized frames. A second fire while that sequence still plays writes no file and
 * leaves the history alone. Once Phone.heard has waited for the first playback to end, firing
 * again dials the still selected contact.
 */
package obrilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/** A phone that plays only AMR gets an AMR stream; a dial while a sequence plays is refused. */
public class AmrTest {
    @Test
    public void amrStreamAndRefusedDialWhilePlaying() throws Exception {
        Phone.start("stubs/contacts.vcf", "audio/amr");
        Phone.dismiss("You need your cell phone");
        Phone.confirmCopy();
        Phone.select("Otto Oster");
        Phone.fire();
        Phone.await(() -> Phone.tones().size() == 1);
        Phone.select("Anna Albers");
        Phone.fire();

        assertEquals("00442079460958", Phone.heard(1));
        byte[] amr = Files.readAllBytes(Phone.tones().get(0).toPath());
        assertEquals("#!AMR\n", new String(amr, 0, 6));
        // 6 header bytes plus (20 + 14 × 6) = 104 frames of 32 bytes, 3334 bytes in all; 14 is the
        // digit count of 00442079460958.
        assertEquals(6 + 20 * 32 + 14 * 6 * 32, amr.length);
        for (int frame = 6; frame < amr.length; frame += 32) {
            assertEquals(0x3C, amr[frame]);
        }
        assertEquals(1, Phone.tones().size());
        assertEquals("Otto Oster - Mobile", Phone.screen().rows.get(0));
        assertFalse(Phone.screen().rows.contains("Anna Albers - Home"));

        Phone.fire();
        assertEquals("089445566", Phone.heard(2));
        assertTrue(Phone.tones().get(1).getName().endsWith(".amr"));
        assertEquals("Anna Albers - Home", Phone.screen().rows.get(0));
    }
}
