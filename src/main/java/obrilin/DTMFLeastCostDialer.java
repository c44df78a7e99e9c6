/*
 * Controls the MIDlet's screen flow. On start it records a log marker, asks the contact store
 * whether this is the first run, and shows either the usage alert or the dialer canvas. Dismissing
 * the usage alert calls back into showSelectionCanvas. The canvas is built lazily once and then
 * reused, and a static reference to the running MIDlet is kept for other classes.
 */
package obrilin;

import javax.microedition.lcdui.Display;

import unnamed.ContactStore;
import unnamed.DialerCanvas;
import unnamed.LoggingMIDlet;
import unnamed.UsageAlert;

/**
 * Applikationsklasse: Dies ist der Controller fuer die Anwendung
 */
public class DTMFLeastCostDialer extends LoggingMIDlet {
	private DialerCanvas selectionCanvas;
	private Display display;
	private UsageAlert usageScreen;
	private static DTMFLeastCostDialer instance=null;

    public void startApp() {
    			usageScreen=new UsageAlert(this);
    			// getInstance returns null until startApp has run.
    			instance=this;
        try {
        	System.out.println(System.currentTimeMillis());
            display=Display.getDisplay(this);

            setLogMarker(1);
            new ContactStore();
			boolean firstRun=ContactStore.isFirstRun(this);
            if(firstRun) {
            	showUsage();
            }
            else
            	showSelectionCanvas();
        } catch (Exception exc) {
            logError(exc);
        }
    }
    /**
     * The canvas needs display, so this is only valid after startApp has fetched it.
     */
    private DialerCanvas getSelectionCanvas() {
    	if(selectionCanvas==null){
    		selectionCanvas = new DialerCanvas(this, display);
    	}
    	return selectionCanvas;
    }
	public void showSelectionCanvas(){
		try{
			// Marker 2 joins the trail after startApp's marker 1, so a logged failure shows
			// whether the canvas switch was reached.
			setLogMarker(2);
			display.setCurrent(getSelectionCanvas());
		}catch(Exception exc){
			logError(exc);
		}
	}
    /**
     * Nutzungsbedingungen und Hinweise zeigen. Nach dem Bestaetigen wird die Auswahl gezeigt.
     */
    public void showUsage(){
    	usageScreen.show();
    }
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
    	display.setCurrent(null);
    }
	public static DTMFLeastCostDialer getInstance() {
		return instance;
	}

}
