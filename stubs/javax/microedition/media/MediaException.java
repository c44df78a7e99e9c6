/*
 * Stand-in for the phone's media player (Mobile Media API), see README.md: a refused type or a
 * failed playback.
 */
package javax.microedition.media;

public class MediaException extends Exception {
    public MediaException(String message) {
        super(message);
    }
}
