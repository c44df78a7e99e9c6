/*
 * Stand-in for the phone's address book (JSR 75 PIM), see README.md: a field that the list
 * does not hold.
 */
package javax.microedition.pim;

public class UnsupportedFieldException extends RuntimeException {
    public UnsupportedFieldException(String message) {
        super(message);
    }
}
