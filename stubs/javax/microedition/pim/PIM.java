/*
 * Stand-in for the phone's address book (JSR 75 PIM), see README.md. Each contact list is read
 * from one of the vCard files that the system property pim.vcard names, separated by the path
 * separator: FN, N (family;given) and TEL with the types HOME, WORK, CELL and PREF. No file set,
 * or none there: a list with no contacts. A file that cannot be read as UTF-8 cannot be opened.
 */
package javax.microedition.pim;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM INSTANCE = new PIM();

    public static PIM getInstance() {
        return INSTANCE;
    }

    public String[] listPIMLists(int pimListType) {
        return pimListType == CONTACT_LIST ? System.getProperty("pim.vcard", "").split(File.pathSeparator) : new String[0];
    }

    public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
        if (mode != READ_ONLY || !Arrays.asList(listPIMLists(pimListType)).contains(name)) {
            throw new PIMException("no such list: " + name);
        }
        Vector<Contact> contacts = new Vector<>();
        if (Files.isRegularFile(Paths.get(name))) {
            try {
                readVCards(Files.readAllLines(Paths.get(name), StandardCharsets.UTF_8), contacts);
            } catch (IOException e) {
                throw new PIMException(e.toString());
            }
        }
        return new PIMList(contacts);
    }

    private static void readVCards(List<String> lines, Vector<Contact> contacts) {
        Contact contact = null;
        String property = null;
        for (int i = 0; i <= lines.size(); i++) {
            String line = i < lines.size() ? lines.get(i) : "";
            // A line that starts with a blank continues the one before it.
            if (property != null && (line.startsWith(" ") || line.startsWith("\t"))) {
                property += line.substring(1);
                continue;
            }
            if (property != null && contact != null) {
                addProperty(contact, property);
            }
            property = null;
            String upper = line.trim().toUpperCase(Locale.ROOT);
            if (upper.equals("BEGIN:VCARD")) {
                contact = new Contact();
            } else if (upper.equals("END:VCARD") && contact != null) {
                contacts.addElement(contact);
                contact = null;
            } else if (line.indexOf(':') > 0) {
                property = line;
            }
        }
    }

    private static void addProperty(Contact contact, String property) {
        int colon = property.indexOf(':');
        String[] params = property.substring(0, colon).split(";");
        String value = property.substring(colon + 1).trim();
        String name = params[0].toUpperCase(Locale.ROOT);
        if (name.equals("FN")) {
            contact.addValue(Contact.FORMATTED_NAME, value, 0);
        } else if (name.equals("N")) {
            String[] parts = value.split(";", -1);
            String[] nameArray = new String[5];
            for (int i = 0; i < parts.length && i < nameArray.length; i++) {
                nameArray[i] = parts[i].isEmpty() ? null : parts[i];
            }
            contact.addValue(Contact.NAME, nameArray, 0);
        } else if (name.equals("TEL")) {
            int attributes = 0;
            for (int i = 1; i < params.length; i++) {
                // Both TYPE=HOME,CELL and the bare HOME;CELL of vCard 2.1
                String param = params[i].toUpperCase(Locale.ROOT);
                for (String type : param.substring(param.indexOf('=') + 1).split(",")) {
                    if (type.equals("HOME")) attributes |= Contact.ATTR_HOME;
                    if (type.equals("WORK")) attributes |= Contact.ATTR_WORK;
                    if (type.equals("CELL")) attributes |= Contact.ATTR_MOBILE;
                    if (type.equals("PREF")) attributes |= Contact.ATTR_PREFERRED;
                }
            }
            contact.addValue(Contact.TEL, value, attributes);
        }
    }
}
