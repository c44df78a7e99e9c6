/*
 * Stand-in for the phone's address book (JSR 75 PIM), see README.md: one contact read from a
 * vCard. Field and attribute numbers are those that JSR 75 publishes.
 */
package javax.microedition.pim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Contact implements PIMItem {
    public static final int FORMATTED_NAME = 105;
    public static final int NAME = 106;
    public static final int TEL = 115;

    public static final int NAME_FAMILY = 0;
    public static final int NAME_GIVEN = 1;

    public static final int ATTR_HOME = 8;
    public static final int ATTR_MOBILE = 16;
    public static final int ATTR_PREFERRED = 128;
    public static final int ATTR_WORK = 512;

    private final Map<Integer, List<Object>> values = new HashMap<>();
    private final Map<Integer, List<Integer>> attributes = new HashMap<>();

    void addValue(int field, Object value, int attrs) {
        values.computeIfAbsent(field, f -> new ArrayList<>()).add(value);
        attributes.computeIfAbsent(field, f -> new ArrayList<>()).add(attrs);
    }

    private Object value(int field, int index) {
        if (!PIMList.isSupported(field)) {
            throw new UnsupportedFieldException("field " + field);
        }
        List<Object> list = values.get(field);
        if (list == null || index < 0 || index >= list.size()) {
            throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
        }
        return list.get(index);
    }

    /**
     * Unlike JSR 75, which throws UnsupportedFieldException for an unsupported field, this stub
     * returns 0 for any field that holds no value.
     */
    public int countValues(int field) {
        List<Object> list = values.get(field);
        return list == null ? 0 : list.size();
    }

    public String getString(int field, int index) {
        return (String) value(field, index);
    }

    public String[] getStringArray(int field, int index) {
        return (String[]) value(field, index);
    }

    public int getAttributes(int field, int index) {
        value(field, index);
        return attributes.get(field).get(index);
    }
}
