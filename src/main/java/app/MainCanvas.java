/*
 * Full-screen main menu canvas that draws a background, four button items and optional top and
 * bottom banner images, and moves focus among them with the directional keys. Each key press
 * changes selectedIndex, screenIndex and the two banner-focus flags, then refresh() repaints
 * synchronously so paint reads the new state. Choosing an item either hands control to the midlet
 * or switches to one of three text screens, and the right soft key returns to the menu or stops
 * the midlet. The constructor starts one AdLoadTask thread at once and a PeriodicTask that starts
 * another every 20 seconds, while paint and keyPressed read the static banner images and URLs.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.TextUtil;

public final class MainCanvas extends Canvas {
    ListMidlet midlet;

    /**
     * Index of the highlighted menu item, or -1 while a banner holds focus; otherwise it stays
     * within 0 to menuItems.length - 1.
     */
    private int selectedIndex = 0;
    /**
     * 0 is the menu, 1 the disclaimer, 2 the about screen and 3 the help screen; paint picks its
     * layout from this value.
     */
    private int screenIndex = 0;
    /**
     * Any value other than 1 paints only the background and banners; keyPressed resets it to 1 on
     * every key.
     */
    private int screenMode = 1;

    private Image background;
    private Image buttonFocused;
    private Image buttonNormal;
    private Image logo;

    /**
     * Size captured once at construction; sizeChanged compares later sizes against these to detect
     * a rotation.
     */
    private int width;
    private int height;

    private String[] menuItems = {"Love MMS", "Disclaimer", "Help", "About"};
    private String disclaimerText = "This is for entertainment purpose only.To use this app device must have mms configuration.";
    private String extraText = "";

    /**
     * Vertical start of the menu so the four rows are centred; e.g. a 320-pixel screen with
     * 40-pixel buttons and a gap of 5 gives (320 - 45 * 4) / 2 = 70.
     */
    private int menuTop = 0;
    private int textTop;
    private String[] disclaimerLines;
    private String[] extraLines;
    private Font font;
    private int itemGap = 5;
    /**
     * Set by sizeChanged when the screen size differs from the original; paint then covers
     * everything with a white notice.
     */
    private boolean orientationWarning = false;
    /**
     * keyPressed never leaves both flags true; while either is true no menu button is drawn with
     * the focused image.
     */
    private boolean topFocused;
    private boolean bottomFocused;

    /**
     * Static so other classes can set them; a null image hides that banner and removes it from the
     * focus cycle in keyPressed.
     */
    public static Image topBanner;
    public static Image bottomBanner;
    public static String topUrl = "";
    public static String bottomUrl = "";

    public MainCanvas(ListMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        try {
            background = Image.createImage("/res/mainscrn.png");
            buttonFocused = Image.createImage("/res/Button_1.png");
            buttonNormal = Image.createImage("/res/Button_2.png");
            logo = Image.createImage("/res/logo.png");
        } catch (Exception ignored) {
        }
        // Wrapping to width minus 20 leaves a 10-pixel margin on each side of the centred lines.
        disclaimerLines = TextUtil.wrapText(disclaimerText, font, width - 20);
        extraLines = TextUtil.wrapText(extraText, font, width - 20);
        menuTop = (height - (buttonFocused.getHeight() + itemGap) * menuItems.length) / 2;
        // Centres the wrapped disclaimer vertically, counting each line as the font height plus 3.
        textTop = (height - (font.getHeight() + 3) * disclaimerLines.length) / 2;
        // One load runs now; the PeriodicTask then starts another worker every 20 seconds for as
        // long as its thread runs.
        startWorker();
        new Thread(new PeriodicTask(this)).start();
    }

    public static int randomValue(int min, int max) {
        Random rnd = new Random();
        // Maps nextInt into min..max inclusive; e.g. min 1 and max 3 give abs(n) % 3 in 0..2, plus
        // 1, so 1..3. Each call creates a new Random.
        return min + Math.abs(rnd.nextInt()) % (max - min + 1);
    }

    private void startWorker() {
        // Each call starts a fresh thread, so loads from earlier calls may still be running.
        new Thread(new AdLoadTask(this)).start();
    }

    // Returns the body on HTTP OK when reading is requested, the new location on a redirect, otherwise "".
    public static String fetchResource(final String sUrl, final boolean bIsImageReq) {
        String go_to_URL = "";
        System.out.println("call getNewURL  ");
        HttpConnection hc = null;
        InputStream in = null;
        try {
            int iHttp_Response;
            hc = (HttpConnection) Connector.open(sUrl);
            iHttp_Response = hc.getResponseCode();
            if (iHttp_Response == HttpConnection.HTTP_OK) {
                System.out.println("getNewURL HTTP_OK " + sUrl);
                String strResp = "";
                // The body is read only when requested; otherwise an HTTP OK returns the empty
                // string.
                if (bIsImageReq) {
                    in = hc.openInputStream();
                    // getLength reports -1 when the server sends no content length, so the else
                    // branch reads byte by byte until end of stream.
                    int len = (int) hc.getLength();
                    if (len != -1) {
                        byte[] data = new byte[len];
                        new DataInputStream(in).readFully(data);
                        // Bytes are decoded with the platform default character encoding.
                        strResp = new String(data);
                    } else {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        int b;
                        while ((b = in.read()) != -1) {
                            os.write(b);
                        }
                        strResp = new String(os.toByteArray());
                        os.close();
                    }
                    go_to_URL = strResp;
                    System.out.println("File Contents: " + strResp);
                }
            } else if (iHttp_Response == HttpConnection.HTTP_TEMP_REDIRECT
                    || iHttp_Response == HttpConnection.HTTP_MOVED_TEMP
                    || iHttp_Response == HttpConnection.HTTP_MOVED_PERM) {
                // getHeaderField returns null when the header is absent, so such a redirect
                // returns null rather than the empty string.
                go_to_URL = hc.getHeaderField("location");
                System.out.println("getNewURL New location " + go_to_URL);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream and the connection on every path, including after an exception.
            try {
                if (in != null) {
                    in.close();
                }
                if (hc != null) {
                    hc.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return go_to_URL;
    }

    @Override
    public final void paint(Graphics g) {
        // Clears to yellow first so any area the background image does not cover is still filled.
        g.setColor(255, 255, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(font);
        if (screenMode == 1) {
            if (screenIndex == 0) {

                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

                g.setColor(0xFFFFFF);
                int y = menuTop;
                for (byte i = 0; i < menuItems.length; i++) {
                    // The focused button image is dropped while a banner has focus, but the
                    // selected label below still draws white.
                    if (i == selectedIndex && !(topFocused || bottomFocused)) {
                        g.drawImage(buttonFocused, width / 2, y, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        g.drawImage(buttonNormal, width / 2, y, Graphics.HCENTER | Graphics.TOP);
                    }

                    if (i == selectedIndex) {
                        g.setColor(0xFFFFFF);
                    } else {
                        g.setColor(0);
                    }
                    // The label sits itemGap pixels below the button's top, and each row advances
                    // by the button height plus itemGap.
                    g.drawString(menuItems[i], width / 2, y + itemGap, Graphics.HCENTER | Graphics.TOP);
                    y = y + buttonFocused.getHeight() + itemGap;
                }
                g.setColor(0xFFFFFF);
                g.drawString("Exit", width, height, Graphics.RIGHT | Graphics.BOTTOM);
            } else if (screenIndex == 1) {
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

                g.setColor(0xFFFFFF);
                // The white box starts 5 pixels above the text and spans one extra line plus 20
                // pixels beyond the wrapped lines.
                g.fillRect(0, textTop - 5, width, ((disclaimerLines.length + 1) * font.getHeight()) + 20);
                g.setColor(0);
                int y = textTop;
                for (byte i = 0; i < disclaimerLines.length; i++) {
                    g.drawString(disclaimerLines[i], width / 2, y + itemGap, Graphics.HCENTER | Graphics.TOP);
                    y += font.getHeight() + itemGap;
                }
                g.setColor(0xFFFFFF);
                g.drawString("Back", width, height, Graphics.RIGHT | Graphics.BOTTOM);
            } else if (screenIndex == 2) {
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

                g.setColor(0xFFFFFF);
                g.fillRect(0, 110, width, 80);
                g.setColor(0);
                g.drawImage(logo, width / 2, 135, Graphics.HCENTER | Graphics.BOTTOM);

                g.drawString("Bright Pixel Studio", width / 2, 115, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Love MMS", width / 2, 140, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Version 2.0", width / 2, 165, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xFFFFFF);
                g.drawString("Back", width, height, Graphics.RIGHT | Graphics.BOTTOM);
            } else if (screenIndex == 3) {
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

                g.setColor(0xFFFFFF);
                g.fillRect(0, 75, width, 140);
                g.setColor(0);
                g.drawString("To use this app device", width / 2, 85, Graphics.HCENTER | Graphics.TOP);
                g.drawString("must have mms configuration.. ", width / 2, 110, Graphics.HCENTER | Graphics.TOP);
                g.drawString("DOWN KEY  : move down", width / 2, 130, Graphics.HCENTER | Graphics.TOP);
                g.drawString("UP KEY    : move up", width / 2, 150, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Ok/Fire KEY    : Select", width / 2, 170, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xFFFFFF);
                g.drawString("Back", width, height, Graphics.RIGHT | Graphics.BOTTOM);
            }
        } else {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Banners draw after the screen content so they stay on top of it.
        if (topBanner != null) {
            if (topFocused) {
                // Magenta highlight behind a focused banner.
                g.setColor(0xFF00FF);
                g.fillRect(0, 0, width, topBanner.getHeight() + 5);
            }
            g.drawImage(topBanner, width / 2, 1, Graphics.HCENTER | Graphics.TOP);
        }
        if (bottomBanner != null) {
            if (bottomFocused) {
                g.setColor(0xFF00FF);
                // The highlight runs from 2 pixels above the banner's top to its bottom edge at
                // height - 20; e.g. a 30-pixel banner on a 320-high screen gives y 268 to 300.
                g.fillRect(0, height - (bottomBanner.getHeight() + 22), width, bottomBanner.getHeight() + 2);
            }
            g.drawImage(bottomBanner, width / 2, height - 20, Graphics.HCENTER | Graphics.BOTTOM);
        }
        // Drawn last so the notice covers the whole canvas, banners included.
        if (orientationWarning) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, width, height);
            g.setColor(0x0);
            g.drawString("screen orientation change", width / 2, 55, Graphics.HCENTER | Graphics.TOP);
            g.drawString("is not supported", width / 2, 75, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Please switch back to", width / 2, 95, Graphics.HCENTER | Graphics.TOP);
            g.drawString("previous screen orientation", width / 2, 115, Graphics.HCENTER | Graphics.TOP);
        }
    }

    @Override
    protected final void sizeChanged(int w, int h) {
        // Only a return to the construction-time size clears the warning; menuTop, textTop and the
        // wrapped lines are not recomputed here.
        if (w == width && h == height) {
            orientationWarning = false;
        } else {
            orientationWarning = true;
        }
    }

    public final void refresh() {
        repaint();
        // serviceRepaints blocks until the pending paint finishes, so the screen shows the new
        // state before keyPressed returns.
        serviceRepaints();
    }

    // Raw device key codes: -1 up, -2 down, -5 fire, -7 right soft key.
    @Override
    public final void keyPressed(int code) {
        screenMode = 1;
        // Down past the last item focuses the bottom banner if one exists, else wraps to item 0;
        // e.g. from index 3, 4 >= 4 takes this path. From -1 the next down lands on item 0 and
        // clears banner focus.
        if (code == -2) {
            if (screenIndex == 0) {
                selectedIndex++;
                if (selectedIndex >= menuItems.length) {
                    if (bottomBanner != null) {
                        selectedIndex = -1;
                        topFocused = false;
                        bottomFocused = true;
                    } else {
                        selectedIndex = 0;
                    }
                } else {
                    topFocused = false;
                    bottomFocused = false;
                }
            } else {
                // On a text screen, down only moves focus to the bottom banner.
                if (bottomBanner != null) {
                    topFocused = false;
                    bottomFocused = true;
                }
            }
        } else if (code == -1) {
            System.out.println("screen " + screenIndex);
            if (screenIndex == 0) {
                // Up from item 0 gives -1, which focuses the top banner if one exists, else wraps
                // to the last item.
                selectedIndex--;
                if (selectedIndex < 0) {
                    if (topBanner != null) {
                        selectedIndex = -1;
                        topFocused = true;
                        bottomFocused = false;
                    } else {
                        selectedIndex = menuItems.length - 1;
                        topFocused = false;
                        bottomFocused = false;
                    }
                } else {
                    topFocused = false;
                    bottomFocused = false;
                }
            } else {
                if (topBanner != null) {
                    bottomFocused = false;
                    topFocused = true;
                }
            }
        } else {
            // Fire acts on a focused banner before the selected item; items 2 and 3 open screens 3
            // and 2, and opening any text screen also focuses the top banner.
            if (code == -5) {
                if (topFocused) {
                    if (topBanner != null)
                        midlet.iOpenUrl(topUrl);
                } else if (bottomFocused) {
                    if (bottomBanner != null)
                        midlet.iOpenUrl(bottomUrl);
                } else if (selectedIndex == 0) {
                    midlet.callAppCanvas();
                } else if (selectedIndex == 1) {
                    topFocused = true;
                    screenIndex = 1;
                } else if (selectedIndex == 2) {
                    topFocused = true;
                    screenIndex = 3;
                } else if (selectedIndex == 3) {
                    topFocused = true;
                    screenIndex = 2;
                }
            } else if (code == -7) {
                if (screenIndex != 0) {
                    screenIndex = 0;
                    bottomFocused = false;
                    topFocused = false;
                } else {
                    midlet.midpStop();
                }
            }
        }
        refresh();
    }

    /**
     * Package-level hook that lets PeriodicTask reach the private startWorker.
     */
    static void periodicUpdate(MainCanvas canvas) {
        canvas.startWorker();
    }
}
