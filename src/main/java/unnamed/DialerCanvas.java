/*
 * Shows a scrollable list of phone entries that narrows as the user types, and dials the chosen
 * entry. Keypad presses build a search prefix by multi-tap, and each change calls filterEntries.
 * filterEntries rebuilds visibleEntries from the call history (only when the prefix is empty),
 * then the stored contacts whose label starts with the prefix, then a final "Read phone book"
 * entry. paint draws the rows from topIndex. Key handling, filtering and painting share
 * selectedIndex, topIndex and visibleRows, and only paint sets visibleRows. Commands open a
 * details screen, dial directly, load contacts on a background thread, or read a typed number from
 * a form.
 */
package unnamed;

import obrilin.DTMFLeastCostDialer;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class DialerCanvas extends Canvas  implements CommandListener
{
    private Display display;
    
	private Command selectCommand = new Command("Select", Command.OK, 1);
	private Command dialCommand = new Command("Dial", Command.OK, 1);
	private Command detailsCommand = new Command("Details", Command.BACK, 5);
	private Command exitCommand = new Command("Exit", Command.BACK, 9);
	private Command usageCommand = new Command("Usage", Command.BACK, 10);

    private DTMFLeastCostDialer midlet;
    /**
     * Index into visibleEntries, not allEntries, so it must be re-mapped whenever filterEntries
     * rebuilds the list.
     */
    private int selectedIndex = 0;
    /**
     * First list index drawn at the top row; setTopIndex keeps it within 0..size-visibleRows.
     */
    private int topIndex = 0;
    /**
     * Rows available for entries, recomputed on every paint, so it is 0 until the first paint.
     */
    private int visibleRows = 0;
    private Vector allEntries;

    /**
     * Sentinel entry always appended last to the filtered list; it is compared by reference to
     * trigger loading the phone book instead of dialing.
     */
    private PhoneEntry readEntry = new PhoneEntry("Read phone book");
    /**
     * Letters cycled by repeated presses of keys 0–9, indexed by digit; keys 0 and 1 only ever
     * yield a space.
     */
    private String[] keyChars= {" "," ","abcä", "def", "ghi", "jkl", "mnoö", "pqrs", "tuvü", "wxyz"};
    /**
     * Multi-tap state: the last digit pressed (-1 for none), how many times it has been pressed in
     * a row, and when; a repeat within multiTapTimeout milliseconds cycles the letter instead of
     * adding a new one.
     */
    private int lastKey = -1;
    private int keyCycle = 0;
    private long lastKeyTime = 0;
    private static int multiTapTimeout = 450;

    /**
     * The search text is typedText plus pendingChar minus the first character, which is the
     * initial space; pendingChar is still changeable by further taps.
     */
    private char pendingChar = ' ';
    private String typedText = "";
    /**
     * Size of visibleEntries after the last filter; -1 means filterEntries has never run, which
     * isStale reports.
     */
    private int entryCount = -1;
    private Vector visibleEntries = new Vector();
    private ContactStore phoneBook;
    private   TextField contactField;
    private Form contactForm;

    public DialerCanvas(DTMFLeastCostDialer midlet, Display display)
	{
        DTMFLeastCostDialer.setLogMarker(20);
		this.display = display;
		this.midlet = midlet;
		initialize();
	}
    
	/**
	 * Loads contacts synchronously. If the platform refuses PIM access, an alert is shown,
	 * entryCount stays -1, and the Select and Details commands then do nothing.
	 */
	private void initialize()
	{
		addCommand(selectCommand);
		addCommand(detailsCommand);
		addCommand(exitCommand);
		addCommand(usageCommand);
		setCommandListener(this);
        DTMFLeastCostDialer.setLogMarker(21);
		try {
            DTMFLeastCostDialer.setLogMarker(22);
            phoneBook = new ContactStore();
            DTMFLeastCostDialer.setLogMarker(23);
            phoneBook.copyContactsToStore(midlet, this);

            DTMFLeastCostDialer.setLogMarker(24);
            allEntries = phoneBook.getStoredContacts(midlet);
            DTMFLeastCostDialer.setLogMarker(25);
            filterEntries("");
            DTMFLeastCostDialer.setLogMarker(26);
            repaint();
        }
        catch (SecurityException se) {
            Alert a = new Alert("Error", "Needed read permission (" + se.getMessage() + ")",
            null, AlertType.ERROR);
            a.setTimeout(Alert.FOREVER);
            Display.getDisplay(midlet).setCurrent(a);
            se.printStackTrace();
        }

	}
	/**
	 * Handles both the canvas commands and the contact form's Dial command; any exception is
	 * logged rather than propagated.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		try
		{
            DTMFLeastCostDialer.setLogMarker(27);
			if (command == detailsCommand)
			{
				System.out.println("detailsCommand");
				if (isStale()) return;
				try
				{
					PhoneEntry entry = (PhoneEntry) visibleEntries.elementAt(selectedIndex);
					// The "Read phone book" row has no details, so Details is ignored on it.
					if (entry == readEntry) return;
					PhoneBookScreen phoneBookScreen = new PhoneBookScreen(midlet, this, entry);
					Display.getDisplay(midlet).setCurrent(phoneBookScreen);
				}
				catch (Exception e)
				{
					midlet.logError(e);
				}
				return;
			}
			if (command == selectCommand)
			{
				if (isStale()) return;
				PhoneEntry entry = (PhoneEntry) visibleEntries.elementAt(selectedIndex);
				if (entry == readEntry)
				{
					// isNumsel selects between entering a number in the form and reloading the
					// whole phone book in the background.
					if (ContactStore.isNumsel(midlet)) showContactForm();
					else
						loadPhoneBookAsync();
					return;
				}
				PhoneBookScreen phoneBookScreen = new PhoneBookScreen(midlet, this, entry);
				// Entries with several numbers go to the chooser screen; a single-number entry is
				// dialed at once.
				if (entry.countNumbers() > 1)
				{
					Display.getDisplay(midlet).setCurrent(phoneBookScreen);
					return;
				}
				phoneBookScreen.dialFirst();
				return;
			}
			if (command == exitCommand)
			{
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
				return;
			}
			if (command == dialCommand)
			{
				// Dial comes from the contact form, so the canvas is shown again before tones
				// play.
				Display.getDisplay(midlet).setCurrent(this);
				String telnr = takeTypedNumber();
				if (!telnr.equals(""))
				{
					// Builds a history-style entry whose name is the number itself, with type N so
					// no type suffix is shown; it is recorded only if the tones played
					// successfully.
					PhoneEntry phoneEntry = new PhoneEntry(telnr, "N" + telnr);
					boolean ok = new ToneSequencePlayer().play(phoneEntry, midlet);
					if (ok) dialEntry(phoneEntry);
					return;
				}
			}
			if (command == usageCommand) midlet.showUsage();
		}
		catch (Exception e)
		{
            midlet.logError(e);
		}
	}

    /**
     * Reading contacts can block on permission prompts, so it runs off the UI thread. The new
     * ContactStore replaces phoneBook before the copy finishes, and allEntries is swapped only in
     * the serial callback.
     */
    private void loadPhoneBookAsync()
    {
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
                phoneBook = new ContactStore();
                phoneBook.initStore(midlet, DialerCanvas.this);
				display.setCurrent(DialerCanvas.this);
                phoneBook.copyContactsToStore(midlet, DialerCanvas.this);
				// The lists are rebuilt on the UI thread, between paint and key events.
				display.callSerially(new Runnable()
				{
					public void run()
					{
						allEntries = phoneBook.getStoredContacts(midlet);
						filterEntries(getCurrentText());
						repaint();
					}
				});
			}
		});
		t.start();
	}

	private void showContactForm()
	{
		Display.getDisplay(midlet).setCurrent(getContactForm());
	}

	/**
	 * Returns the form's text and clears the field, so each Dial uses a number once.
	 */
	private String takeTypedNumber()
	{
		String s = getContactField().getString();
		getContactField().setString("");
		return s;
	}

    /**
     * Form and field are built lazily on first use and reused afterwards.
     */
    private   Form getContactForm()
	{
		if (contactForm == null)
		{
			contactForm = new Form(null, new Item[]
			{getContactField()});
			contactForm.addCommand(dialCommand);
			contactForm.setCommandListener(this);
		}
		return contactForm;
	}

    private   TextField getContactField()
	{
		if (contactField == null) contactField = new TextField("Contact ", null, 120,
		TextField.PHONENUMBER);
		return contactField;
	}

    /**
     * Adds the entry to the stored history, then re-filters with the current text so history rows
     * appear when the prefix is empty.
     */
    public final void dialEntry(PhoneEntry phoneEntry)
    {
		System.out.println("dialed:" + phoneEntry.getListLabel() + "(" + phoneEntry.getNumberAt(0) +
		")");
        phoneBook.addToHistory(phoneEntry, midlet);
		filterEntries(getCurrentText());
		repaint();
	}

	public final void paint(Graphics g)
    {
		int normalBG = 0x6DB3FF;
		int normalFont = 0xFFFFFF;
		int selectedBG = 0xEDF5FF;
		int selectedFont = 0x000000;
		int currentBG = 0xffffff;
		int separatorBG = 0x5DA3EF;
		int separatorFont = 0xDDDDDD;
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		g.setFont(font);
		g.setColor(normalBG);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Rows are spaced screenHeight/maxRows apart; for example, height 320 with font height 20
		// gives 16 rows, and row 3 starts at y=60.
		int maxRows = screenHeight / font.getHeight();
		visibleRows = maxRows;
		// With a non-empty search text, the bottom row is reserved for the "->" prompt.
		if (!getCurrentText().equals("")) visibleRows--;
		int nextList = topIndex;
		int row = 0;
		int separatorHeight = 0;
		// Measures the run of consecutive history (separator) entries starting at topIndex, so
		// they get a darker background band.
		while (row < visibleRows && nextList != visibleEntries.size())
		{
			PhoneEntry entry = (PhoneEntry) visibleEntries.elementAt(nextList);
			if (!entry.hasSeparator()) break;
			separatorHeight = row * screenHeight / maxRows + font.getHeight();
			nextList++;
			row++;
		}
		g.setColor(separatorBG);
		g.fillRect(0, 0, screenWidth, separatorHeight);
		int index = topIndex;
		row = 0;
		while (row < visibleRows && index != visibleEntries.size())
		{
			int top = row * screenHeight / maxRows;
			PhoneEntry entry = (PhoneEntry) visibleEntries.elementAt(index);
			String label = entry.getListLabel();
			if (index == selectedIndex)
			{
				g.setColor(selectedBG);
				g.fillRect(0, top, screenWidth, font.getHeight());
				g.setColor(selectedFont);
			}
			else if (entry == readEntry) g.setColor(separatorFont);
			else
				g.setColor(normalFont);
			g.drawString(label, 2, top, 0);
			row++;
			index++;
		}
		if (!getCurrentText().equals(""))
		{
			int top = (maxRows - 1) * screenHeight / maxRows;
			g.setColor(currentBG);
			g.fillRect(0, top, screenWidth, font.getHeight());
			g.setColor(0x000000);
			g.drawString("->" + getCurrentText(), 2, top, 0);
		}
	}

	/**
	 * Moves the last committed character back into pendingChar, so the visible text loses exactly
	 * one character. Example: typedText " b" with pending 'd' becomes typedText " " with pending
	 * 'b', giving "b".
	 */
	private void deleteChar()
    {
		if (getCurrentText().equals("")) return;
		int i = typedText.length() - 1;
		if (i >= 0)
		{
			pendingChar = typedText.charAt(i);
			typedText = typedText.substring(0, i);
			keyCycle = 0;
		}
		filterEntries(getCurrentText());
		setSelectedIndex(0);
		repaint();
	}

	private void keepSelectionVisible()
    {
		// Keeps about one row of margin above the selection and two below it while scrolling.
		if (topIndex >= selectedIndex - 1) setTopIndex(selectedIndex - 1);
		if (topIndex <= selectedIndex - (visibleRows - 2))
        setTopIndex(selectedIndex - (visibleRows - 2));
	}

    /**
     * A held key repeats navigation and also keeps advancing the multi-tap cycle.
     */
    public final void keyRepeated(int keyCode)
    {
		keyPressed(keyCode);
	}

    public final void keyPressed(int keyCode)
    {
		int gameAction = getGameAction(keyCode);
		// On many phones the 2, 8 and 5 digits also map to UP, DOWN and FIRE, so those key codes
		// are excluded here and treated as text.
		if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2)
		{
			setSelectedIndex(selectedIndex - 1);
			keepSelectionVisible();
		}
		if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8)
		{
			setSelectedIndex(selectedIndex + 1);
			keepSelectionVisible();
		}
		if (gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5)
		{
            commandAction(selectCommand, this);
            return;
		}

		// Example: pressing 2 once gives typedText " " and pendingChar 'a', so the text is "a";
		// pressing 2 again within 450 ms raises keyCycle to 1, giving 'b'; then pressing 3 commits
		// 'b' and sets 'd', giving "bd".
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
		{
			int key = keyCode - Canvas.KEY_NUM0;
			// if this key pressed n times in time
			if (lastKey == key && System.currentTimeMillis() - lastKeyTime <=
				multiTapTimeout) keyCycle++;
			else
			{
				// A new key, or a timeout, commits the previous pending character.
				typedText = typedText + pendingChar;
				keyCycle = 0;
			}
			pendingChar = keyChars[key].charAt(keyCycle % (keyChars[key].length()));
			lastKey = key;
			lastKeyTime = System.currentTimeMillis();
			updateSearch();
		}
		else if (keyCode > 0 && keyCode != 8)
		{ // other printable key: take its character directly
			// Key code 8 is excluded because it is treated as backspace below.
			char nextChar = (char) keyCode;
			typedText = typedText + pendingChar;
			keyCycle = 0;
			pendingChar = nextChar;
			updateSearch();
		}
		// Delete is triggered by LEFT on a negative, non-keypad code, or by key code ±8.
		if (gameAction == Canvas.LEFT && keyCode < 0 || keyCode == -8 || keyCode == 8) deleteChar();
		repaint();
	}

	/**
	 * Drops the leading space that typedText always starts with, so the text is "" before any key
	 * is pressed.
	 */
	private String getCurrentText()
    {
		return (typedText + pendingChar).substring(1);
	}

	private void updateSearch()
	{
		filterEntries(getCurrentText());
		setSelectedIndex(0);
		repaint();
	}

	/**
	 * Returns null while the list is unbuilt or the index is out of range.
	 */
	private PhoneEntry getSelectedEntry()
	{
		if (selectedIndex >= entryCount) return null;
		return (PhoneEntry) visibleEntries.elementAt(selectedIndex);
	}

	/**
	 * Wraps around: moving past the last entry selects 0, and moving above 0 selects entryCount-1.
	 */
	private void setSelectedIndex(int i)
	{
		selectedIndex = i;
		if (selectedIndex >= entryCount) selectedIndex = 0;
		if (selectedIndex < 0) selectedIndex = entryCount - 1;
		if (topIndex >= selectedIndex) setTopIndex(selectedIndex - 1);
		if (topIndex < selectedIndex - visibleRows) setTopIndex(selectedIndex - visibleRows);
	}

	/**
	 * True before any successful filter, when visibleEntries is still empty and cannot be indexed.
	 */
	private boolean isStale()
	{
		if (entryCount < 0) return true;
		return false;
	}

	private void setTopIndex(int i)
	{
		topIndex = Math.max(0, Math.min(i, visibleEntries.size() - visibleRows));
	}

    /**
     * Vector.indexOf uses PhoneEntry.equals, so the previous selection is found again by identical
     * record data even if the list now holds a different object. When it is not found,
     * selectedIndex is left unchanged.
     */
    public final void filterEntries(String text)
    {
		PhoneEntry selectedEntry = getSelectedEntry();
		visibleEntries.removeAllElements();
		// History rows are listed only without a search prefix; the prefix match is
		// case-insensitive on the list label.
		if (text.equals(""))
        {
            Vector history = phoneBook.loadHistory(midlet);
			for (int i = 0; i < history.size(); i++)
                visibleEntries.addElement(history.elementAt(i));
		}
        for (int i = 0, len = allEntries.size(); i < len; i++)
		{
			PhoneEntry phoneEntry = (PhoneEntry) allEntries.elementAt(i);
			String label = phoneEntry.getListLabel().toUpperCase();
			if (label.startsWith(text.toUpperCase())) visibleEntries.addElement(phoneEntry);
		}
		visibleEntries.addElement(readEntry); // "Read phone book" entry at the end
		entryCount = visibleEntries.size();
		int foundIndex = visibleEntries.indexOf(selectedEntry);
		if (foundIndex != -1)
		{
			setSelectedIndex(foundIndex);
			keepSelectionVisible();
		}
	}

}
