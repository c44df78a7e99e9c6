/*
 * Lists the phone numbers of one contact entry in an implicit list, each shown as the entry's type
 * and the normalized digits. Dial selects the highlighted number in the entry, and dialFirst
 * selects the first one. Either way the entry goes to a new ToneSequencePlayer, and the dialer
 * canvas is told about the dialed entry only if playback actually started. Back returns to that
 * canvas without dialing.
 */
package unnamed;

import obrilin.DTMFLeastCostDialer;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class PhoneBookScreen extends List implements CommandListener {
    private final Command backCommand = new Command("Back", Command.BACK, 1);
    private final Command dialCommand = new Command("Dial", Command.OK, 1);
    private PhoneEntry numberGroup;
    private DTMFLeastCostDialer midlet;
    private DialerCanvas selectionCanvas;

    private Vector sequences = new Vector();
    public PhoneBookScreen(DTMFLeastCostDialer app, DialerCanvas selectionCanvas, PhoneEntry numberGroup) {
        super(numberGroup.getListLabel(), List.IMPLICIT);
        this.numberGroup = numberGroup;
        this.midlet = app;
        this.selectionCanvas = selectionCanvas;
        addCommand(backCommand);
        addCommand(dialCommand);
        for (int i = 0; i < numberGroup.countNumbers(); i++) {
	    String num = numberGroup.getNumberAt(i); 
	    // The label comes from the entry's single type field, so all rows of one entry show the
	    // same type.
	    String numType = numberGroup.type;
	    String numDigits = PhoneEntry.normalizeNumber(PhoneEntry.digitsOnly(num));
	    append(numType + ": " + numDigits, null);
	    // Digit strings are stored in list order, so index i matches list row i.
	    sequences.addElement(numDigits);
        }
        setCommandListener(this);
    }
    public final void commandAction(Command c, Displayable d) {
        
            if (c == backCommand) {
                // The canvas passed to the constructor is reused rather than rebuilt.
                Display.getDisplay(midlet).setCurrent(selectionCanvas);
                return;
            }
            if (c == dialCommand) {
            	int index=getSelectedIndex();
        		PhoneEntry dialedEntry=numberGroup.selectNumber(index);
        			// play returns false while another sequence is flagged as playing; in that
        			// case the canvas is not notified.
        			boolean success=(new ToneSequencePlayer()).play(dialedEntry, midlet);
        			if(success)
        				notifySelection(dialedEntry);
            }
    }
    public final void dialFirst(){
    // Same flow as the Dial command, but fixed to index 0 with no user selection.
    PhoneEntry dialedEntry=numberGroup.selectNumber(0);
    boolean success=(new ToneSequencePlayer()).play(dialedEntry, midlet);
    if(success)
    	notifySelection(dialedEntry);
    }
    private void notifySelection(PhoneEntry entry){
    	selectionCanvas.dialEntry(entry);
    }
    
}
