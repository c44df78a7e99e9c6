/*
 * Builds an in-memory mono, 16-bit, 8 kHz PCM WAV file for a digit string. It joins one sample
 * resource per digit and then appends silence. toStream works out the sizes up front, writes the
 * RIFF header, and copies a fixed byte count from each '/audio/<digit>.smp' resource. It returns
 * the whole buffer as a stream and sets durationMillis, which the player uses to time its wait.
 * The static helpers are shared with the AMR subclass.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WavToneBuilder {
    /**
     * Both the header sizes and the duration assume that each digit resource supplies exactly this
     * many bytes.
     */
    private static final int BYTES_PER_DIGIT = 2000;   // bytes of samples per digit

    public int durationMillis = 0;
    public String digits;

    public WavToneBuilder(String digits) {
        this.digits = digits;
    }

    /**
     * WAV fields are little-endian; for example 10036 is written as 0x34, 0x27, 0, 0.
     */
    private static void writeLeInt(OutputStream out, int i) throws IOException {
        out.write(i & 255);
        out.write((i >> 8) & 255);
        out.write((i >> 16) & 255);
        out.write((i >> 24) & 255);
    }

    public static void copyBytes(InputStream from, OutputStream to, int numBytes) throws IOException {
        byte[] buf = new byte[1024];
        int read;
        // Copying stops after numBytes or at end of stream, whichever comes first; for 2000 it
        // reads at most 1024 bytes, then 976.
        while (-1 != (read = from.read(buf, 0, Math.min(numBytes, buf.length)))) {
            numBytes -= read;
            to.write(buf, 0, read);
            if (numBytes == 0) {
                break;
            }
        }
    }

    public static void copyResource(String name, OutputStream to) throws IOException {
        // A leading slash makes the path absolute from the resource root. A missing resource
        // returns null here, which fails in copyBytes as a runtime exception outside the
        // IOException handling.
        InputStream from = name.getClass().getResourceAsStream(name);
        copyBytes(from, to, BYTES_PER_DIGIT);
        from.close();
    }

    public InputStream toStream() {
        int dataLength = digits.length() * BYTES_PER_DIGIT;
        // Example: '123' gives 6000 bytes and 375 ms, computed before the silence is added, so the
        // trailing 4000 bytes are not counted in the duration.
        this.durationMillis = dataLength / 16;   // 16 bytes per millisecond at 8 kHz, 16 bit

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // RIFF header
            final int trailingSilenceBytes = 4000;   // trailing silence in bytes
            dataLength += trailingSilenceBytes;
            writeLeInt(baos, 1179011410); // RIFF
            // The 36 covers the WAVE tag, the fmt chunk and the data chunk header; for '123' this
            // gives 36 + 10000 = 10036.
            writeLeInt(baos, 36 + dataLength);   // fileSize
            baos.write(headerBytes);
            writeLeInt(baos, 1635017060); // data
            // The data size includes the trailing silence, so it matches the bytes actually
            // appended below.
            writeLeInt(baos, dataLength);   // dataLength
            // audio data
            for (int i = 0; i < digits.length(); i++) {
                String name = "/audio/" + digits.substring(i, i + 1) + ".smp";
                copyResource(name, baos);
            }
            final byte[] zeros = new byte[trailingSilenceBytes];
            baos.write(zeros);
        } catch (IOException exc) {
            // The partially written buffer is still returned after a failure.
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

    private static byte[] headerBytes = new byte[] {
        'W', 'A', 'V', 'E',

        // sub-chunk 1
        'f', 'm', 't', ' ',
        16, 0, 0, 0,   // subChunk1Size

        1, 0,        // audioFormat: PCM
        1, 0,        // channels: mono
        0x40, 0x1F, 0, 0,                 // sample rate: 8000 Hz
        (byte) 0x80, 0x3E, 0, 0,          // byteRate: 16000
        2, 0,   // blockAlign
        16, 0,  // bitsPerSample
    };

}
