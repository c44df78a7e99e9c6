/*
 * Stand-in for the phone's media player and speaker (Mobile Media API), see README.md. It reports
 * the content types that the system property media.types lists (comma-separated; default: a WAV and
 * an AMR type) and refuses any other. Instead of sounding, start() writes the whole stream that
 * the player was given to a new file tones-N.wav or tones-N.amr in the folder that the system
 * property media.out names (default: the temporary folder).
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class Manager {
    public static String[] getSupportedContentTypes(String protocol) {
        return System.getProperty("media.types", "audio/x-wav,audio/amr").split(",");
    }

    public static Player createPlayer(final InputStream stream, final String type) throws MediaException {
        if (!Arrays.asList(getSupportedContentTypes(null)).contains(type)) {
            throw new MediaException("content type not supported: " + type);
        }
        return new Player() {
            public void realize() {
            }

            public void start() throws MediaException {
                File dir = new File(System.getProperty("media.out", System.getProperty("java.io.tmpdir")));
                String ending = type.indexOf("wav") != -1 ? ".wav" : ".amr";
                dir.mkdirs();
                try {
                    synchronized (Manager.class) {
                        File file;
                        for (int i = 1; (file = new File(dir, "tones-" + i + ending)).exists(); i++) {
                        }
                        Files.copy(stream, file.toPath());
                    }
                } catch (IOException e) {
                    throw new MediaException(e.toString());
                }
            }

            public void stop() {
            }

            public void deallocate() {
            }

            public void close() {
            }
        };
    }
}
