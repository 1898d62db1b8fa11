package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A plain stand-in for the app's main screen, which this source does not hold: it draws the home
 * background and a line saying so, and its right soft key shows the home menu again.
 */
final class AppCanvas extends Canvas {
    private final ListMidlet midlet;
    private Image background;

    AppCanvas(ListMidlet midlet) {
        this.midlet = midlet;
        // Full screen, so no title or soft-key labels are drawn over the background.
        setFullScreenMode(true);
        try {
            background = Image.createImage("/res/mainscrn.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void paint(Graphics g) {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.drawString("App screen stand-in", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
    }

    // Raw device key code -7 is the right soft key.
    @Override
    protected void keyPressed(int code) {
        if (code == -7) {
            // startApp shows the MIDlet's existing MainCanvas again, so the menu keeps its state,
            // as MenuTest checks with assertSame.
            midlet.startApp();
        }
    }
}
