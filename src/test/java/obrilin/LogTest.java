package obrilin;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** A failure shows the "Log" alert with the log text and the last progress markers. */
public class LogTest {
    @Test
    public void failedDialShowsTheLog() {
        Phone.start("stubs/contacts.vcf", "audio/midi");
        Phone.dismiss("You need your cell phone");
        Phone.confirmCopy();
        Phone.fire();

        Alert log = Phone.dismiss("log:");
        assertTrue(log.getTitle(), "Log".equals(log.getTitle()));
        assertTrue(log.getString(), log.getString().contains("MediaException: content type not supported"));
        assertTrue(log.getString(), log.getString().matches("(?s)log:\n.*MediaException.*\nlast markers: [ ,0-9-]*,26,27"));
    }
}
