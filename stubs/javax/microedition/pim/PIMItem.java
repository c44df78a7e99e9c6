/*
 * Stand-in for the phone's address book (JSR 75 PIM), see README.md: the read side of one
 * entry, with the members that the MIDlet calls.
 */
package javax.microedition.pim;

public interface PIMItem {
    int countValues(int field);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);
}
