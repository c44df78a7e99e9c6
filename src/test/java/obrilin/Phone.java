package obrilin;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the MIDlet as the phone does: MicroEmulator runs it in this JVM with record stores in a
 * fresh home folder, the address book from a vCard and the tones written to a fresh folder.
 */
final class Phone {
    static final Path HOME = newFolder("home");
    static final Path TONES = newFolder("tones");

    private Phone() {
    }

    private static Path newFolder(String name) {
        try {
            return Files.createTempDirectory(name);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the MIDlet; a second call is a later start with the same record stores. */
    static void start(String vcard, String mediaTypes) {
        System.setProperty("user.home", HOME.toString());
        System.setProperty("pim.vcard", vcard);
        System.setProperty("media.types", mediaTypes);
        System.setProperty("media.out", TONES.toString());
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "file", "--appclasspath", "target/classes", DTMFLeastCostDialer.class.getName()});
        await(() -> MIDletBridge.getCurrentMIDlet() != before && current() != null);
    }

    static void start(String vcard) {
        start(vcard, "audio/x-wav,audio/amr");
    }

    /** Starts with the given address book and goes through the very first start to the dialer list. */
    static Canvas startToList(String vcard) {
        start(vcard);
        dismiss("You need your cell phone");
        confirmCopy();
        return dialer();
    }

    /** Answers the alert before the phone book is copied, and waits until the copy and the list built from it are done. */
    static void confirmCopy() {
        dismiss("Your phone numbers need to be copied");
        await(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).noneMatch(
                f -> f.getClassName().matches("unnamed\\.(ContactStore|DialerCanvas\\$1|UsageAlert\\$1)")));
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void await(Callable<Boolean> condition) {
        try {
            for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out; the screen shows " + describe(current()));
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String describe(Displayable d) {
        if (d instanceof Alert) {
            return "alert " + d.getTitle() + ": " + ((Alert) d).getString();
        }
        return d == null ? "nothing" : d.getClass().getSimpleName() + " " + d.getTitle();
    }

    /** Waits for an alert whose text starts with the given words, and dismisses it. */
    static Alert dismiss(String textStart) {
        await(() -> current() instanceof Alert && ((Alert) current()).getString().startsWith(textStart));
        Alert alert = (Alert) current();
        display().commandAction(Alert.DISMISS_COMMAND, alert);
        return alert;
    }

    static Canvas dialer() {
        await(() -> current() instanceof Canvas);
        return (Canvas) current();
    }

    static void command(String label) {
        Displayable d = current();
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object c : (Vector<?>) commands.invoke(d)) {
                if (((Command) c).getLabel().equals(label)) {
                    display().commandAction((Command) c, d);
                    sync();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        fail("no command " + label + " on " + describe(d));
    }

    static void keys(int... keyCodes) {
        for (int k : keyCodes) {
            display().keyPressed(k);
        }
        sync();
    }

    /** Waits until the events queued so far have been handled. */
    static void sync() {
        CountDownLatch handled = new CountDownLatch(1);
        display().getDisplay().callSerially(handled::countDown);
        await(() -> handled.getCount() == 0);
    }

    static void fire() {
        keys(dialer().getKeyCode(Canvas.FIRE));
    }

    /** Moves the selection down to the row with the given label. */
    static void select(String label) {
        int down = dialer().getKeyCode(Canvas.DOWN);
        for (int i = 0; i < 30 && !label.equals(screen().selected); i++) {
            keys(down);
        }
        assertTrue(label + " not in " + screen().rows, label.equals(screen().selected));
    }

    static Screen screen() {
        Screen s = new Screen();
        display().paint(s);
        return s;
    }

    /** What the dialer list paints: its rows, the selected one, the history band and the "->" line. */
    static final class Screen extends Graphics {
        final List<String> rows = new ArrayList<>();
        String selected;
        int band;
        int rowHeight;
        private int color;

        public void setColor(int c) {
            color = c;
        }

        public void setFont(Font f) {
            rowHeight = f.getHeight();
        }

        public void fillRect(int x, int y, int w, int h) {
            if (color == 0x5DA3EF) {
                band = h;
            }
        }

        public void drawString(String s, int x, int y, int anchor) {
            rows.add(s);
            if (color == 0 && !s.startsWith("->")) {
                selected = s;
            }
        }
    }

    /** The tone files that the stand-in speaker wrote, oldest first. */
    static List<File> tones() {
        List<File> files = Arrays.asList(TONES.toFile().listFiles());
        files.sort(Comparator.comparingLong(File::lastModified));
        return files;
    }

    /** Writes a vCard file with one contact for each pair of name and mobile number. */
    static String vcard(String... namesAndNumbers) {
        StringBuilder cards = new StringBuilder();
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            cards.append("BEGIN:VCARD\nFN:").append(namesAndNumbers[i])
                    .append("\nTEL;TYPE=CELL:").append(namesAndNumbers[i + 1]).append("\nEND:VCARD\n");
        }
        try {
            Path file = Files.createTempFile("contacts", ".vcf");
            Files.write(file, cards.toString().getBytes("UTF-8"));
            return file.toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the n-th tone file is written and its sequence has finished playing. */
    static File played(int n) throws Exception {
        await(() -> tones().size() >= n);
        Field playing = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader()
                .loadClass("unnamed.ToneSequencePlayer").getDeclaredField("playing");
        playing.setAccessible(true);
        await(() -> !playing.getBoolean(null));
        return tones().get(n - 1);
    }

    /** Waits for the n-th tone file and returns the digits that a DTMF decoder hears in it. */
    static String heard(int n) throws Exception {
        File file = played(n);
        String type = file.getName().endsWith(".amr") ? "-t amr-nb " : "";
        Process p = new ProcessBuilder("sh", "-c", "sox " + type + "\"$0\" -t raw -r 22050 -e signed -b 16 -c 1 - "
                + "| multimon-ng -q -a DTMF -t raw -", file.getPath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out.replaceAll("DTMF: |\\s", "");
    }
}
