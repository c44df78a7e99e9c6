/*
 * Stand-in for the phone's media player (Mobile Media API), see README.md: the members that the
 * MIDlet calls.
 */
package javax.microedition.media;

public interface Player {
    void realize() throws MediaException;

    void start() throws MediaException;

    void stop() throws MediaException;

    void deallocate();

    void close();
}
