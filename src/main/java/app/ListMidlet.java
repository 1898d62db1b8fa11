package app;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the home menu, opens banner links and the app's screen, and stops on Exit.
 */
public final class ListMidlet extends MIDlet {
    private MainCanvas mainCanvas;

    /**
     * Shows the home menu, made at the first start and shown again on resume.
     */
    @Override
    protected void startApp() {
        // Made only once, so coming back from AppCanvas or a resume keeps the same menu and its
        // focus.
        if (mainCanvas == null) {
            mainCanvas = new MainCanvas(this);
        }
        Display.getDisplay(this).setCurrent(mainCanvas);
    }

    @Override
    protected void pauseApp() {
    }

    @Override
    protected void destroyApp(boolean unconditional) {
    }

    public void iOpenUrl(String url) {
        try {
            platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void midpStop() {
        // MIDP does not call destroyApp on notifyDestroyed, so it is called here first.
        destroyApp(true);
        notifyDestroyed();
    }

    public void callAppCanvas() {
        Display.getDisplay(this).setCurrent(new AppCanvas(this));
    }
}
