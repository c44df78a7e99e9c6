/*
 * Dials a contact with one number and compares the whole tone file byte for byte with a WAV built
 * from the per-digit sample files. A contact with several numbers opens a List of them instead;
 * Dial plays the chosen entry, and Back returns to the dialer with that entry first in the
 * history.
 */
package obrilin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Dialing a contact plays its number as a WAV stream of DTMF tones and records it. */
public class DialTest {
    @Test
    public void selectDialsTheNumberAndDetailsDialTheChosenOne() throws Exception {
        Phone.startToList("stubs/contacts.vcf");
        Phone.select("Otto Oster");
        Phone.fire();
        assertEquals("00442079460958", Phone.heard(1));
        assertEquals("Otto Oster - Mobile", Phone.screen().rows.get(0));

        // 8 kHz 16-bit mono PCM: the digits' samples in order, then 4000 bytes of silence
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        for (char digit : "00442079460958".toCharArray()) {
            samples.write(Files.readAllBytes(Paths.get("src/main/resources/audio/" + digit + ".smp")));
        }
        // 4000 bytes are 2000 16-bit samples, a quarter second at 8 kHz.
        samples.write(new byte[4000]);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts every byte after its own 8, that is 36 header bytes plus the data;
        // format 1 is PCM, and 16000 bytes per second is 8000 samples of 2 bytes.
        header.put("RIFF".getBytes()).putInt(36 + samples.size()).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(samples.size());
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(header.array());
        samples.writeTo(expected);
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(Phone.tones().get(0).toPath()));

        Phone.select("Berta Brandt");
        Phone.fire();
        Phone.await(() -> Phone.current() instanceof List);
        List numbers = (List) Phone.current();
        // Index 2 is the mobile number; PhoneBookTest shows the order W, H, M for this contact.
        numbers.setSelectedIndex(2, true);
        Phone.command("Dial");
        assertEquals("01712345678", Phone.heard(2));
        Phone.command("Back");
        assertEquals("Berta Brandt - Mobile", Phone.screen().rows.get(0));
        assertEquals("Otto Oster - Mobile", Phone.screen().rows.get(1));
    }
}
