/*
 * Stand-in for the phone's address book (JSR 75 PIM), see README.md: a contact list.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

public class PIMList {
    private final Vector<Contact> contacts;

    PIMList(Vector<Contact> contacts) {
        this.contacts = contacts;
    }

    public Enumeration items() throws PIMException {
        return contacts.elements();
    }

    /** The contacts are held in memory, so there is nothing to release. */
    public void close() throws PIMException {
    }

    public boolean isSupportedField(int field) {
        return isSupported(field);
    }

    static boolean isSupported(int field) {
        return field == Contact.FORMATTED_NAME || field == Contact.NAME || field == Contact.TEL;
    }
}
