package app;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

/**
 * Loads the top and bottom banners and their links from the ad server named by the MIDlet's
 * Ad-Server attribute, then repaints the menu. A banner that does not load is set to null.
 */
final class AdLoadTask implements Runnable {
    private final MainCanvas canvas;

    AdLoadTask(MainCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public final void run() {
        // The menu reads these four fields; the single repaint comes only after all of them are
        // set, and a null banner is drawn as absent.
        String server = canvas.midlet.getAppProperty("Ad-Server");
        // With false, fetchResource gives the address the link redirects to; with true, as in
        // loadBanner, it gives the response body. AdBannerTest checks both.
        MainCanvas.topUrl = MainCanvas.fetchResource(server + "/top/link?r=" + MainCanvas.randomValue(1, 1000), false);
        MainCanvas.topBanner = loadBanner(server + "/top/image?r=" + MainCanvas.randomValue(1, 1000));
        MainCanvas.bottomUrl = MainCanvas.fetchResource(server + "/bottom/link?r=" + MainCanvas.randomValue(1, 1000), false);
        MainCanvas.bottomBanner = loadBanner(server + "/bottom/image?r=" + MainCanvas.randomValue(1, 1000));
        canvas.repaint();
    }

    // Asks the ad server for the banner image's address, then reads the image from there.
    private static Image loadBanner(String request) {
        InputStream in = null;
        try {
            in = Connector.openInputStream(MainCanvas.fetchResource(request, true));
            return Image.createImage(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
