/*
 * Stand-in for the phone's address book (JSR 75 PIM), see README.md: refused access to a list.
 */
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
