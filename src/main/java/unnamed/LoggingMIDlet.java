/*
 * Base MIDlet that gathers diagnostics in two static buffers: a free-text log and a trail of
 * numeric markers that subclasses set at checkpoints. logError prints the exception, appends it
 * together with the current marker trail to the log, and shows both in an alert that stays until
 * dismissed. commandAction wakes any thread waiting on lock.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public abstract class LoggingMIDlet
    extends MIDlet
    implements CommandListener
{
    public LoggingMIDlet() {
    }

    public final void logError(Exception exc) {
        exc.printStackTrace();
        log(exc);
        showLog();
    }

    public void commandAction(Command c, Displayable d) {
        // Every command routed here releases all threads waiting on lock; the command itself is
        // not examined.
        synchronized(lock) {
            lock.notifyAll();
        }
    }
    public static void log(String message) {
        // Unlike the marker trail, the log text is never trimmed.
        log += message + "\n";
        System.out.println("log:" + message);
    }

    public Object lock = new Object();

    public static void log(Throwable exc, int logMarker) {
        // The marker is negated, so a failure logged at marker 3 appears as ',-3' in the trail.
        setLogMarker(-logMarker);
        log(logMarkers + "\n" + exc.toString());

        exc.printStackTrace();
    }

    public static void log(Throwable exc){
        log(logMarkers + "\n" + exc.toString());

        exc.printStackTrace();
    }

    public static void setLogMarker(int v) {
        logMarkers.append("," + v);
        // keep only the last 80 characters, padded with spaces
        String txt = "                                                                                " + logMarkers.toString();
        // The buffer keeps a fixed-width tail: the newest markers sit at the right end and older
        // ones drop off the left.
        txt = txt.substring(txt.length() - 80);
        logMarkers = new StringBuffer(txt);
    }

    public void showLog() {
        Alert msg = new Alert("Log", log + "\nlast markers: " + logMarkers, null, AlertType.INFO);
        System.out.println("Info: showing log:" + log);
        msg.setTimeout(Alert.FOREVER);
        // This replaces whatever screen was current until the user dismisses the alert.
        Display.getDisplay(this).setCurrent(msg);
    }

    public static StringBuffer logMarkers = new StringBuffer();
    public static String log = "log:\n";

}
