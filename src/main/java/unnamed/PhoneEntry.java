/*
 * Holds one phone book or history record as a single string that is turned into bytes for storage.
 * The first 40 characters are the blank-padded name and character 40 is a marker: 'h' for a
 * history entry, a space otherwise. The rest is a run of type letter plus number pairs, such as
 * "M0151H030". getNumberAt walks this run and, as a side effect, sets the public type field, which
 * getListLabel and selectNumber then read. Equality compares the whole string, and ordering
 * compares labels with a German-aware alphabet.
 */
package unnamed;

import obrilin.DTMFLeastCostDialer;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.UnsupportedFieldException;

public final class PhoneEntry
{
	private String data = "";
    /**
     * Type letter (H, M, W or N) of the number most recently returned by getNumberAt; it is
     * overwritten on each call.
     */
    public String type = "";

	/**
	 * Replaces a leading '+' in expandPlus.
	 */
	private static String intlPrefix = "00";

    /**
     * Rebuilds an entry from toBytes output using the platform default encoding.
     */
    public PhoneEntry(byte[] bytes)
	{
		data = new String(bytes);
	}

	private boolean hasKey(String aKey)
	{
		return data.equals(aKey);
	}

	public final boolean equals(Object o)
    {
		if (!(o instanceof PhoneEntry)) return false;
		return ((PhoneEntry) o).hasKey(data);
	}

	private static char upperCaseGerman(char c)
	{
		if (c == 'ä') return 'Ä';
		if (c == 'ö') return 'Ö';
		if (c == 'ü') return 'Ü';
		if (c == 'ß') return 'S';
		return Character.toUpperCase(c);
	}

	/**
	 * Ranks letters by their position in an alphabet with umlauts placed after their base letter,
	 * and ß counted as S. Any other character ranks -1, equal to other non-letters and before A.
	 * If one string is a prefix of the other, the shorter string sorts first. Example: "Ärger" vs
	 * "Bach" gives 1-2=-1.
	 */
	private int compareGerman(String s1, String s2)
    {
		int i = 0;
		while (i < s1.length() && i < s2.length())
		{
			char c1 = upperCaseGerman(s1.charAt(i));
			char c2 = upperCaseGerman(s2.charAt(i));
			int pos1 = "AÄBCDEFGHIJKLMNOÖPQRSTUÜVWXYZ".indexOf(c1);
			int pos2 = "AÄBCDEFGHIJKLMNOÖPQRSTUÜVWXYZ".indexOf(c2);
			int diff = pos1 - pos2;
			if (diff != 0) return diff;
			i++;
		}
		return s1.length() - s2.length();
	}

	private int compareWithKey(String aNext)
	{
		return compareGerman(getListLabel(), aNext);
	}

	public final int compareTo(Object o)
	{
		return compareWithKey(((PhoneEntry) o).getListLabel());
	}

	/**
	 * False only when the Contact constructor found no name, leaving data empty.
	 */
	public final boolean hasName()
    {
		if ("".equals(data)) return false;
		return true;
	}

	/**
	 * Entry with a name and no numbers, such as the list's "Read phone book" row.
	 */
	public PhoneEntry(String aName)
	{
		data = padName(aName) + " ";
	}

	/**
	 * History-style entry: marker 'h' at position 40; aNumber must already begin with a type
	 * letter.
	 */
	public PhoneEntry(String aName, String aNumber)
	{
		data = padName(aName) + "h" + aNumber;
	}


    /**
     * A preferred number is prepended, so it becomes number 0 and is the one dialed first.
     * Attribute checks run in order, so W overrides M, which overrides H. Numbers stop being added
     * once the total, counting 40 for the name, would exceed 255 characters.
     */
    public PhoneEntry(Contact aContact, PIMList aList)
    {
		String name;
		if ((name = readFormattedName(aContact, aList)) != null)
		{
			for (int i = 0; i < aContact.countValues(Contact.TEL); i++)
			{
				String number = aContact.getString(Contact.TEL, i);
				String type = "N";
				int attributes = aContact.getAttributes(Contact.TEL, i);
				if ((attributes & Contact.ATTR_HOME) != 0) type = "H";
				if ((attributes & Contact.ATTR_MOBILE) != 0) type = "M";
				if ((attributes & Contact.ATTR_WORK) != 0) type = "W";
				String newPhoneBookData = type + number;
				int nameLength = 40;
				if ((newPhoneBookData.length() + data.length() + nameLength) > 255) break;
				if ((attributes & Contact.ATTR_PREFERRED) != 0) data =
					newPhoneBookData + data;
				else
					data = data + newPhoneBookData;
			}
			data = padName(name) + " " + data;
		}
		System.out.println(data);
	}

	/**
	 * Prefers a non-blank FORMATTED_NAME. Otherwise it joins the given and family names with one
	 * space, and returns null when nothing usable exists or the field is unsupported.
	 */
	private static String readFormattedName(PIMItem aContact, PIMList aList){
        try{
            DTMFLeastCostDialer.setLogMarker(1000);
            // check whether FORMATTED_NAME is supported 
            if (aList.isSupportedField(Contact.FORMATTED_NAME)) {
                int formattedNameCount = aContact.countValues(Contact.FORMATTED_NAME);
                // check, if contact has a formatted name
                if (formattedNameCount != 0) {
                    DTMFLeastCostDialer.setLogMarker(1001);
                    // get formatted name
                    String formattedName = aContact.getString(Contact.FORMATTED_NAME, 0);
                    // if contact has a non-empty formatted name return it
                    if ((formattedName != null) && (formattedName.trim().length() > 0)) {
                        return formattedName;
                    }
                }
            }
            if(aContact.countValues(Contact.NAME)==0) {
                return null;
            }
            DTMFLeastCostDialer.setLogMarker(1002);
            // get name array
            String[] nameArray = aContact.getStringArray(Contact.NAME, 0);
            if (nameArray == null) {
                return null;
            }

            StringBuffer stringBuffer = new StringBuffer();
            // if name.GIVEN is set, add it to the formatted name
            if (nameArray[Contact.NAME_GIVEN] != null) {
                DTMFLeastCostDialer.setLogMarker(1003);
                stringBuffer.append(nameArray[Contact.NAME_GIVEN]);
            }
            // if name.FAMILY is set, add it to the formatted name
            if (nameArray[Contact.NAME_FAMILY] != null) {
                DTMFLeastCostDialer.setLogMarker(1004);
                if (stringBuffer.length() > 0) {
                    stringBuffer.append(" ");
                }

                stringBuffer.append(nameArray[Contact.NAME_FAMILY]);
            }
            String fullName = stringBuffer.toString().trim();
            // if formatted name is empty return null
            if (fullName.length() <= 0) {
                return null;
            }
            // return formatted name
            return fullName;
        }catch(UnsupportedFieldException unsupportedFieldException){
            DTMFLeastCostDialer.setLogMarker(1005);
            System.out.println("Contact.FORMATTED_NAME wird nicht supported.");
            return null;
        }
	}


    /**
     * Counts type letters in the number run; an entry with no numbers gives 0.
     */
    public final int countNumbers()
    {
        int count = 0;
        String numbers = getPhoneNumbers();
		for (int i = 0; i < numbers.length(); i++)
			if ("HWMN".indexOf(numbers.substring(i, i + 1)) != -1) count++;
        return count;
    }

    /**
     * Returns a single-number history entry for the chosen number, with type taken from
     * getNumberAt's side effect.
     */
    public final PhoneEntry selectNumber(int aNumber)
	{
		String number = getNumberAt(aNumber);
		return new PhoneEntry(getDisplayName(), type + number);
	}

	/**
	 * Each type letter decrements aIndex; digits are collected only while it is -1, and the next
	 * letter ends the number. Example: for "H123M456", index 1 returns "456" and sets type to "M".
	 * An out-of-range index returns "".
	 */
	public final String getNumberAt(int aIndex)
    {
		String result = "";
		String numbers = getPhoneNumbers();
		for (int i = 0; i < numbers.length(); i++)
		{
			String sign = numbers.substring(i, i + 1);
			if ("HWMN".indexOf(sign) != -1)
			{
				if (aIndex == -1) return result;
				else
				{
					aIndex--;
					type = sign;
				}
			}
			else if (aIndex == -1) result = result + sign;
		}
		return result;
	}

	/**
	 * Type N, or any other letter, yields an empty suffix.
	 */
	private String appendTypeLabel(String s)
	{
		String typeLabel = "";
		if (type.equals("H")) typeLabel = s + "Home";
		if (type.equals("M")) typeLabel = s + "Mobile";
		if (type.equals("W")) typeLabel = s + "Office";
		return typeLabel;
	}

    private String getPhoneNumbers()
    {
        return  data.substring(41);
    }

	public final boolean hasSeparator()
	{
		return data.substring(40, 41).equals("h");
	}

	private String getDisplayName()
	{
        return data.substring(0, 40).trim();
	}

	/**
	 * History entries show the type of their first number, as in "Taxi - Mobile".
	 */
	public final String getListLabel()
    {
		if (hasSeparator())
		{
			getNumberAt(0); // sets type for the label
            return  getDisplayName() + appendTypeLabel(" - ");
		}
		else
			return getDisplayName();
	}

	public final byte[] toBytes()
	{
		return data.getBytes();
	}

	private static String expandPlus(String aNumber)
	{
		if (aNumber.startsWith("+")) return intlPrefix + aNumber.substring(1);
		else
			return aNumber;
	}

	/**
	 * Example: "+1234" becomes "001234"; other numbers are returned unchanged.
	 */
	public static String normalizeNumber(String number)  {
		return expandPlus(number);
	}

	/**
	 * Keeps digits and '+', dropping spaces, dashes and brackets.
	 */
	public static String digitsOnly(String aNumber)
    {
		StringBuffer digits = new StringBuffer(aNumber.length());
		for (int i = 0; i < aNumber.length(); i++)
        {
			char c = aNumber.charAt(i);
			if ((c >= '0' && c <= '9') || (c == '+')) digits.append(c);
		}
		return digits.toString();
	}

	/**
	 * Pads with blanks and cuts to exactly 40 characters, truncating longer names; the fixed width
	 * is what getDisplayName and hasSeparator rely on.
	 */
	private static String padName(String aName)
	{
		String blanks = "                                         ";
		return (aName + blanks).substring(0, 40);
	}

}
