/*
 * MIDlet entry point. The constructor gets the Display and builds the game canvas, and startApp
 * makes that canvas current. exit clears both references through destroyApp and then calls
 * notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ChristmasSnowdown extends MIDlet {
    public Display display;
    public SnowdownCanvas canvas = null;

    public ChristmasSnowdown() {
        display = Display.getDisplay(this);
        canvas = new SnowdownCanvas(this);
    }

    protected void startApp() {
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        try {
            canvas = null;
            display = null;
        } catch (Exception e) {
            canvas.handleError("Exception in destroyApp" + e.toString(), true);
        }
    }

    /**
     * Returns true unless destroyApp or notifyDestroyed throws; in that case the error is passed
     * to the canvas's handleError.
     */
    public boolean exit() {
        boolean exitStatus = true;
        try {
            destroyApp(true);
            this.notifyDestroyed();
        } catch (Exception e) {
            canvas.handleError("Exception in exiting the MIDlet" + e.toString(), true);
            exitStatus = false;
        }
        return exitStatus;
    }
}
