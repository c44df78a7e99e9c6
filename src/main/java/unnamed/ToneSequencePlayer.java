/*
 * Plays a phone number as DTMF audio on a background thread. play reduces the entry's first number
 * to normalized digits, and startPlayback starts a thread unless the shared playing flag is set.
 * run picks a supported audio type once, builds a WAV or AMR stream, replaces the previous player,
 * starts the new one and sleeps until the sequence should have ended. All playback state is
 * static, so every instance shares one player, one sequence and one flag.
 */
package unnamed;

import obrilin.DTMFLeastCostDialer;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class ToneSequencePlayer implements Runnable {
    public ToneSequencePlayer() {}

    public final boolean play(PhoneEntry numberGroup, LoggingMIDlet app) {
	// Only number 0 is played, which is why the callers shown call selectNumber before play.
	String num = numberGroup.getNumberAt(0); 
	String numDigits = PhoneEntry.digitsOnly(num);
	return startPlayback(PhoneEntry.normalizeNumber(numDigits), app);
    }

    private static Player player = null;
    private static String sequence = "";
    private static boolean playing = false;
    private static String contentType;
    private static LoggingMIDlet listener = null;

    private boolean startPlayback(String sequence, LoggingMIDlet listener) {
	// These fields are static even though they are written through this, so the latest listener
	// receives errors from whichever playback is running.
	this.listener = listener;
	if (!this.playing) {
	    this.playing = true;
	    this.sequence = sequence;
	    Thread bgThread = new Thread(this);
	    bgThread.start();

	    return true;
	} else {
	    return false;
	}
    }

    private static String pickContentType() {
	// The choice is cached in contentType, so the supported-type query runs once per class
	// lifetime.
	if (contentType == null) {
	    Hashtable contentTypes = new Hashtable();
	    String[] supportedTypes = Manager.getSupportedContentTypes(null);
	    for (int i = supportedTypes.length - 1; i >= 0; i--) {
		// The Hashtable serves as a set; contains checks values, and here the values equal the
		// keys.
		contentTypes.put(supportedTypes[i], supportedTypes[i]);
	    }
            String[] wavTypes = new String[] {
                "audio/x-wav",
		    "audio/wav",
            };

	    // WAV types are tried before AMR, and array order sets the priority within each family.
	    for (int i = 0; i < wavTypes.length; i++) {
		if (contentTypes.contains(wavTypes[i])) {
		    contentType = wavTypes[i];
		    return contentType;
		}
	    }
	    String[] amrTypes = new String[] {
		"audio/amr",
		"audio/AMR"
	    };
	    for (int i = 0; i < amrTypes.length; i++) {
		if (contentTypes.contains(amrTypes[i])) {
		    contentType = amrTypes[i];
		    return contentType;
		}
	    }
            // If neither family is supported, this value contains no 'wav', so run takes the AMR
            // branch with it.
            contentType = "";
	}

        return contentType;
    }

    public final void run() {
	// The class lock serializes runs. startPlayback sets the playing flag before the thread starts.
	synchronized (getClass()) {
	InputStream sequenceInput = null;
	try {
	    playing = true;

	    // Den Stream im Format des gewaehlten Content-Types erzeugen:
	    // WAV-Samples, sonst AMR-Frames.
	    String ct = pickContentType();

	    WavToneBuilder sequenceBuilder = null;
	    // The branch is chosen by substring, so both 'audio/x-wav' and 'audio/wav' take the WAV
	    // path.
	    if (ct.indexOf("wav") == -1) {
		sequenceBuilder = new AmrToneBuilder(sequence);
		sequenceInput = sequenceBuilder.toStream();

		// Only one player is kept; the previous one is stopped and released before the next is
		// created.
		if (player != null) {
		    player.stop();
		    player.deallocate();
		    player.close();
		}

		player = Manager.createPlayer(sequenceInput, ct);
	    } else {
		sequenceBuilder = new WavToneBuilder(sequence);
		sequenceInput = sequenceBuilder.toStream();

		if (player != null) {
		    player.stop();
		    player.deallocate();
		    player.close();
		}

		// fall back to the common WAV type if the chosen one is rejected
		try {
		    player = Manager.createPlayer(sequenceInput, ct);
		} catch (MediaException exc) {
		    player =  Manager.createPlayer(sequenceInput, "audio/wav");
		}
	    }

	    player.realize();
	    DTMFLeastCostDialer.log("realized");
	    player.start();
	    DTMFLeastCostDialer.log("started");
	    int sequenceLength = sequenceBuilder.durationMillis;
	    // wait until the sequence has been played
	    for (int s = 0; s < sequenceLength + 200; s += 100) {
		Thread.sleep(100);
	    }
	} catch (Exception exc) {
	    listener.logError(exc);
	} finally {
	    // The flag is cleared in finally, so a failed playback does not block later calls to play.
	    playing = false;
	}
	}
    }

}
