/*
 * Shows the usage and disclaimer text in an alert that stays up until dismissed, then moves to the
 * dialer. The alert is built fresh on each show with this object as its command listener. That
 * routes the dismiss command to commandAction, which asks the dialer to show its selection canvas.
 */
package unnamed;

import obrilin.DTMFLeastCostDialer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Zeigt den Disclaimer
 */
public final class UsageAlert implements CommandListener {
	private String usageText="You need your cell phone PLUS an additional analog LAND LINE TELEPHONE to use this program. This program allows you to produce dual tone multi-frequency (DTMF) sequences on your cell phone's speaker. If you pick up you land line phone from the hook (you should hear the 'proceed-to-dial tone') and play the tone sequence while holding your cell phone close to the microphone of your land line telephone, your land line telephone should get connected to the number you have chosen on your cell phone. (The information is transmitted acoustically). This program is great for those that don't want the radiation of their cell phone near their head while talking and for those that can save money this way. \n\n"+
		"Copyright Max Muster 2009\n" +
		"www.tonedialer.example\n"+ 
		"All rights reserved.\n"+
		"\n"+
		"THERE IS NO WARRANTY FOR THE"+ 
		" PROGRAM, TO THE EXTENT PERMITTED BY APPLICABLE LAW."+
		" EXCEPT WHEN OTHERWISE STATED IN WRITING THE COPYRIGHT"+
		" HOLDERS AND/OR OTHER PARTIES PROVIDE THE PROGRAM "+
		"'AS IS' WITHOUT WARRANTY OF ANY KIND, EITHER EXPRESSED"+
		" OR IMPLIED, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED"+
		" WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR"+
		" PURPOSE. THE ENTIRE RISK AS TO THE QUALITY AND PERFORMANCE OF"+
		" THE PROGRAM IS WITH YOU. PLEASE NOTE THAT THE NUMBER THAT"+
		" IS ACTUALLY CALLED ON THE LAND LINE MIGHT DIFFER FROM THE"+
		" ONE THAT IS INTENDED (THAT IS, AN UNINTENDED AND/OR MORE EXPENSIVE"+
		" NUMBER MIGHT BE CALLED) DUE TO TECHNICAL FAILURES OR TRANSMISSION PROBLEMS," +
		" DISTORTION ETC.";
	private DTMFLeastCostDialer dialer;
	/**
	 * The controller is needed both to look up the Display and for the callback after dismissal.
	 */
	public UsageAlert(DTMFLeastCostDialer controller){
		dialer=controller;
	}
	public final void show(){
		Alert a=createAlert();
		Display display=getDisplay();
		display.setCurrent(a);
	}
	private Display getDisplay() {
		return Display.getDisplay(dialer);
	}
	private Alert createAlert(){
		Alert a=new Alert("Info",usageText, null,AlertType.INFO);
		// With a FOREVER timeout the alert leaves the screen only through a command.
		a.setTimeout(Alert.FOREVER);
		// Once a listener is set, MIDP no longer advances the screen on dismissal by itself, so
		// commandAction must switch screens or the alert stays up.
		a.setCommandListener(this);
		return a;
	}
	public final void commandAction(Command c, Displayable d) {
		// Any other command is ignored and leaves the alert on screen.
		if(c==Alert.DISMISS_COMMAND){
			// The switch runs on a new thread, so the listener callback returns at once while
			// showSelectionCanvas may build the canvas on first use.
			new Thread( new Runnable(){
				public final void run() {
					dialer.showSelectionCanvas();
				}
			}).start(); 
		}
	}
}
