/*
 * Builds an in-memory AMR file for a digit string as an alternative to the parent's WAV output.
 * The file is the AMR magic header, ten silence frames, the first 2000 bytes of each
 * '/audio/<digit>.a' resource, then ten more silence frames. It reuses the parent's digits field
 * and resource copier but replaces toStream. It sets durationMillis to 120 ms per digit, and the
 * player's wait loop uses that value.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AmrToneBuilder extends WavToneBuilder {
    private static byte[] amrHeader = new byte[] {
        '#', '!', 'A', 'M', 'R', 0x0A
    };
    public AmrToneBuilder(String digits) {
        super(digits);
    }

    // AMR frame used as padding before and after the tones
    private static byte silenceFrame[] = new byte[] {
        0x3C, 
        (byte)0x91, 0x17, 0x16, (byte)0xBE, 0x66, 0x78, 
        0x00, 0x00, 0x01, (byte)0xE7, (byte)0xAF, 0x00,
        0x00, 0x00, 0x00, (byte)0x80, 
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00
    };

    public final InputStream toStream() {
        // Only the digits are counted, not the 20 padding frames; for example '5551' gives 480 ms.
        this.durationMillis = digits.length() * 120;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(amrHeader);

            // leading silence
            for (int i = 0; i < 10; i++) {
                // Each frame is written whole, so ten frames of 32 bytes give 320 bytes of leading
                // padding.
                baos.write(silenceFrame);
            }

            // digit tones
            for (int i = 0; i < digits.length(); i++) {
                String name = "/audio/" + digits.substring(i, i + 1) + ".a";
                // This goes through the parent's copier, so each digit contributes at most 2000
                // bytes.
                copyResource(name, baos);
            }

            // trailing silence
            for (int i = 0; i < 10; i++) {
                baos.write(silenceFrame);
            }
        } catch (IOException exc) {
            // The bytes written before the failure are still returned below.
            exc.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException exc) {
                exc.printStackTrace();
            }
        }
        
        return new ByteArrayInputStream(baos.toByteArray());
    }
}
