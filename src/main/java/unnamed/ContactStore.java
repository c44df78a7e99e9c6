/*
 * Copies phone-book contacts from the device's PIM contact lists into an RMS record store, keeps a
 * most-recent-first history of up to ten entries in a second store, and keeps simple string
 * settings, each in its own store. Both entry stores hold one record of packed entries, each a
 * length byte followed by the PhoneEntry bytes, and readContacts parses that format for both.
 * copyContactsToStore shows an alert and blocks on lock until commandAction sets alertDismissed,
 * so it must not run on the thread that delivers commands. The copy leaves dialerStore open for
 * getStoredContacts, whose read closes it again.
 */
package unnamed;

import obrilin.DTMFLeastCostDialer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ContactStore implements CommandListener {
	private static final String NUMSEL = "numsel";

	private static final String FIRST_RUN = "firstrun";

	/**
	 * Cached history; it stays null until a loadHistory call opens the store without throwing, and
	 * later calls return this same Vector without rereading the store.
	 */
	private Vector history = null;

	public final Vector loadHistory(LoggingMIDlet midlet) {
		try {
			if (this.history == null) {
				this.history = readContacts(RecordStore.openRecordStore("historystore", true), midlet);
			}
		} catch (Exception e) {
			midlet.logError(e);
		}

		return this.history;
	}

	/**
	 * Loads the history first if this store has not read it yet, as after a re-read phone book.
	 */
	public final void addToHistory(PhoneEntry entryToAdd, LoggingMIDlet midlet) {
		loadHistory(midlet);
		// removeElement matches by equals, so an entry already in the history moves to the front
		// instead of appearing twice; with ten entries plus a new one the size reaches 11 and
		// setSize(10) drops the oldest.
		this.history.removeElement(entryToAdd);
		this.history.insertElementAt(entryToAdd, 0);
		if (this.history.size() > 10) {
			this.history.setSize(10);
		}

		try {
			// The store is deleted and recreated so it holds exactly one record containing the
			// whole list, the shape readContacts expects.
			if (hasRecordStore("historystore")) {
				RecordStore.deleteRecordStore("historystore");
			}

			RecordStore record = RecordStore.openRecordStore("historystore", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			for (int i = 0; i < this.history.size(); ++i) {
				PhoneEntry entry = (PhoneEntry) this.history.elementAt(i);
				writeRecord(baos, entry.toBytes());
			}

			byte[] bytes = baos.toByteArray();
			record.addRecord(bytes, 0, bytes.length);
			record.closeRecordStore();
		} catch (Exception e) {
			midlet.logError(e);
		}

	}

	public final boolean initStore(LoggingMIDlet midlet, Displayable returnDisplay) {
		try {
			// Deleting the store makes the hasRecordStore check in copyContactsToStore fail,
			// forcing a fresh copy from the phone book.
			RecordStore.deleteRecordStore("dtmfdialerstore");
		} catch (RecordStoreNotFoundException e) {
			System.out.println("Recordstore war nicht vorhanden - no problem");
		} catch (RecordStoreException e) {
			midlet.logError(e);
			return false;
		}

		boolean copied = this.copyContactsToStore(midlet, returnDisplay);

		try {
			if (this.dialerStore != null) {
				this.dialerStore.closeRecordStore();
			}
		} catch (RecordStoreNotOpenException e) {
			midlet.logError(e);
			return false;
		} catch (RecordStoreException e) {
			midlet.logError(e);
			return false;
		}

		return copied;
	}

	/**
	 * An entry must be at most 255 bytes, because write(int) keeps only the low eight bits, which
	 * readContacts reads back as a length from 0 to 255.
	 */
	private static void writeRecord(ByteArrayOutputStream baos, byte[] bytes) throws IOException {
		baos.write(bytes.length);
		baos.write(bytes);
	}

	private static void setNumselFlag(boolean b, LoggingMIDlet midlet) {
		writeSetting(NUMSEL, (new Boolean(b)).toString(), midlet);
	}

	/**
	 * Only the exact stored text "true" counts; a missing store yields "" and a read failure
	 * yields an "Error" string, and both give false.
	 */
	public static boolean isNumsel(LoggingMIDlet midlet) {
		String trueString = (new Boolean(true)).toString();
		String settingsShowingNumsel = readSetting(NUMSEL, midlet);
		if (trueString.equals(settingsShowingNumsel)) {
			return true;
		}
		return false;
	}

	/**
	 * "false" is written before returning, so only the first call ever sees the empty string of a
	 * missing store; an "Error" result also counts as not the first run.
	 */
	public static boolean isFirstRun(LoggingMIDlet midlet) {
		String readString = readSetting(FIRST_RUN, midlet);
		writeSetting(FIRST_RUN, "false", midlet);

		if ("".equals(readString)) {
			return true;
		}
		return false;
	}

	/**
	 * A setting is one record "name:value", e.g. writeSetting("numsel", "true") stores
	 * "numsel:true" and this returns "true"; a missing store gives "", an empty store or a wrong
	 * prefix gives "Error 43", and exceptions give "Error 41" or "Error 42".
	 */
	private static String readSetting(String settingName, LoggingMIDlet midlet) {
		try {
			if (!hasRecordStore(settingName)) {
				return "";
			}
			RecordStore record = RecordStore.openRecordStore(settingName, true);
			RecordEnumeration re = record.enumerateRecords(null, null, false);

			if (re.hasNextElement()) {
				byte[] recordBytes = re.nextRecord();
				String recordString = new String(recordBytes);
				if (!recordString.startsWith(settingName + ":")) {
					record.closeRecordStore();
					return "Error 43";
				} else {
					record.closeRecordStore();
					return recordString.substring((settingName + ":").length());
				}
			} else {
				record.closeRecordStore();
				return "Error 43";
			}
		} catch (RecordStoreNotOpenException e) {
			midlet.logError(e);
			return "Error 41";
		} catch (RecordStoreException e) {
			midlet.logError(e);
			return "Error 42";
		}
	}

	private static void writeSetting(String settingName, String settingValue, LoggingMIDlet midlet) {
		try {
			// Delete-then-create keeps exactly one record, since readSetting only looks at the
			// first record it enumerates.
			if (hasRecordStore(settingName)) {
				RecordStore.deleteRecordStore(settingName);
			}

			RecordStore record = RecordStore.openRecordStore(settingName, true);
			byte[] resultBytes = (settingName + ":" + settingValue).getBytes();
			record.addRecord(resultBytes, 0, resultBytes.length);
			record.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			midlet.logError(e);
		} catch (RecordStoreException e) {
			midlet.logError(e);
		}
	}

	public final boolean copyContactsToStore(LoggingMIDlet midlet, Displayable returnDisplay) {
		try {
			DTMFLeastCostDialer.setLogMarker(30);
			// An existing store is reused without copying; it stays open in dialerStore for
			// getStoredContacts.
			if (hasRecordStore("dtmfdialerstore")) {
				DTMFLeastCostDialer.setLogMarker(31);
				this.dialerStore = RecordStore.openRecordStore("dtmfdialerstore", true);
				return true;
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			try {
				Display dialerDisplay = Display.getDisplay(midlet);
				Alert fillingContactsAlert = new Alert("Info", "Your phone numbers need to be copied from the phone book. You might be asked multiple times for permission.", null, AlertType.INFO);
				fillingContactsAlert.setTimeout(Alert.FOREVER);
				// The flag is reset before the listener is attached so a dismissal from an earlier
				// run cannot skip the wait.
				this.alertDismissed = false;
				fillingContactsAlert.setCommandListener(this);
				dialerDisplay.setCurrent(fillingContactsAlert, returnDisplay);
				DTMFLeastCostDialer.setLogMarker(33);

				// wait until the user dismisses the alert (see commandAction)
				try {
					// The flag is checked under the lock in a loop, so a dismissal that arrives
					// before wait() is not missed and a spurious wakeup does not end the wait.
					synchronized (this.lock) {
						while (!this.alertDismissed) {
							this.lock.wait();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}

				this.dialerStore = RecordStore.openRecordStore("dtmfdialerstore", true);
				Vector entries = new Vector(200);
				Form progress = new Form("Copying");
				dialerDisplay.setCurrent(progress);
				String[] lists = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);
				DTMFLeastCostDialer.setLogMarker(34);
				// Slots for lists that fail to open stay null.
				PIMList[] pimListArray = new PIMList[lists.length];
				DTMFLeastCostDialer.log(lists.length + "lists!");
				int count = 0;

				while (count < lists.length) {
					try {
						pimListArray[count] = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, lists[count]);
					} catch (Exception e) {
						midlet.logError(e);
					}

					++count;
				}

				StringItem progressItem = new StringItem("Contact", "");
				progress.append(progressItem);

				int i;
				for (i = 0; i < pimListArray.length; ++i) {
					PIMList pimList = pimListArray[i];
					// A list that could not be opened was logged above and is skipped.
					if (pimList == null) continue;
					int progressCurrent = 0;
					int listEntries = 0;

					Enumeration itemEnum = pimList.items();
					while (itemEnum.hasMoreElements()) {
						++listEntries;
						Contact contact = (Contact) itemEnum.nextElement();
						PhoneEntry entry = new PhoneEntry(contact, pimList);
						if (entry.hasName()) {
							// update the progress label only every tenth entry
							if (progressCurrent++ % 10 == 1) {
								progressItem.setText(entry.getListLabel());
							}

							entries.addElement(entry);
						}
					}

					pimList.close();
					DTMFLeastCostDialer.log("list " + i + ":" + listEntries + "elements!");
				}

				Vector sortedEntries = EntrySorter.sort(entries);

				i = 0;

				while (i < sortedEntries.size()) {
					PhoneEntry entry = (PhoneEntry) sortedEntries.elementAt(i);
					writeRecord(baos, entry.toBytes());
					++i;
				}

				DTMFLeastCostDialer.setLogMarker(35);
				// An empty copy turns numsel on, as does each failure path below.
				setNumselFlag(sortedEntries.size() == 0, midlet);
			} catch (SecurityException e) {
				// Denied PIM access ends the copy with false, but the finally block still stores
				// whatever was buffered.
				DTMFLeastCostDialer.setLogMarker(36);
				setNumselFlag(true, midlet);
				return false;
			} finally {
				// The buffer is written as one record, which is empty when the copy stopped before
				// encoding any entry; reopening afterwards leaves dialerStore open for
				// getStoredContacts.
				byte[] bytes = baos.toByteArray();
				this.dialerStore.addRecord(bytes, 0, bytes.length);
				this.dialerStore.closeRecordStore();
				this.dialerStore = RecordStore.openRecordStore("dtmfdialerstore", true);
				DTMFLeastCostDialer.setLogMarker(37);
			}

			return true;
		} catch (Exception e) {
			midlet.logError(e);
			setNumselFlag(true, midlet);
			return false;
		}
	}

	private static boolean hasRecordStore(String recordStoreName) {
		// listRecordStores returns null when this MIDlet owns no stores, which is handled as not
		// found.
		String[] names = RecordStore.listRecordStores();
		if (names != null) {
			for (int i = 0; i < names.length; ++i) {
				if (recordStoreName.equals(names[i])) {
					return true;
				}
			}
		}

		return false;
	}

	public final Vector getStoredContacts(LoggingMIDlet midlet) {
		return readContacts(this.dialerStore, midlet);
	}

	/**
	 * Every record is split into entries by reading a length byte, then that many bytes, until
	 * read() returns -1; e.g. bytes 3,a,b,c,2,d,e give two entries of three and two bytes. The
	 * finally block closes the passed store, so each open store can be read only once.
	 */
	private static Vector readContacts(RecordStore store, LoggingMIDlet midlet) {
		System.out.println("populateList()");
		Vector entries = new Vector();
		byte[] recordBytes = null;
		DTMFLeastCostDialer.setLogMarker(38);

		try {
			RecordEnumeration re = store.enumerateRecords(null, null, false);

			while (re.hasNextElement()) {
				recordBytes = re.nextRecord();
				// Empty records are skipped.
				if (recordBytes != null && recordBytes.length > 0) {
					// each entry is stored as a length byte followed by its data
					ByteArrayInputStream bais = new ByteArrayInputStream(recordBytes);
					int size = bais.read();

					while (size != -1) {
						byte[] singleEntryBytes = new byte[size];
						bais.read(singleEntryBytes, 0, size);
						PhoneEntry entry = new PhoneEntry(singleEntryBytes);
						entries.addElement(entry);
						size = bais.read();
					}
				}
			}

			System.out.println("read record store: dtmfdialerstore");
			DTMFLeastCostDialer.setLogMarker(39);
		} catch (Exception e) {
			midlet.logError(e);
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException e) {
				midlet.logError(e);
			} catch (RecordStoreException e) {
				midlet.logError(e);
			}

		}

		return entries;
	}

	/**
	 * Any command on the alert, whichever it is, releases the thread waiting in
	 * copyContactsToStore.
	 */
	public final void commandAction(Command com, Displayable dis) {
		synchronized (this.lock) {
			this.alertDismissed = true;
			this.lock.notifyAll();
		}
	}

	/**
	 * Monitor shared by copyContactsToStore and commandAction; alertDismissed is only read and
	 * written while holding it.
	 */
	public Object lock = new Object();

	private boolean alertDismissed = false;

	private RecordStore dialerStore;
}
