/*
 * Tests the home menu and its screens in the headless emulator, started before each test with no
 * JAD, so no ad server is named and neither banner loads. Each test presses keys through Phone and
 * reads pixels of the 176x220 screen. The focused button's color gives the focused item, and
 * backgrounds and white panels show which screen is current.
 */
package app;

import static app.Phone.DOWN;
import static app.Phone.FIRE;
import static app.Phone.RIGHT_SOFT;
import static app.Phone.UP;
import static app.Phone.current;
import static app.Phone.focusedItem;
import static app.Phone.pixel;
import static app.Phone.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** The home menu and its screens, with no ad server set. */
public class MenuTest {
    /**
     * Menu background color, which the app screen's image also has at (5, 5).
     */
    private static final int BACKGROUND = 0x3366CC;
    private static final int WHITE = 0xFFFFFF;

    @Before
    public void startMidlet() {
        Phone.start();
    }

    @Test
    public void startShowsHomeMenuWithFirstItemFocused() {
        assertTrue(current() instanceof MainCanvas);
        assertEquals(BACKGROUND, pixel(5, 5));
        assertEquals(0, focusedItem());
        // Item 3's button, at y 175, has the unfocused color.
        assertEquals(0x999999, pixel(22, 40 + 45 * 3));
        int[] screen = Phone.screen();
        // Indices 205*176 to 220*176 cover rows 205 to 219, and i % 176 is x; a red channel above
        // 0xC0 marks the label.
        assertTrue("Exit at bottom right",
                IntStream.range(205 * 176, 220 * 176).anyMatch(i -> i % 176 > 140 && screen[i] >> 16 > 0xC0));
        assertNull(MainCanvas.topBanner);
        assertNull(MainCanvas.bottomBanner);
    }

    @Test
    public void downAndUpWrapWithoutBanners() {
        press(DOWN);
        assertEquals(1, focusedItem());
        // Up goes from 1 to 0 and then wraps to 3, and Down wraps back to 0.
        press(UP, UP);
        assertEquals(3, focusedItem());
        press(DOWN);
        assertEquals(0, focusedItem());
    }

    @Test
    public void disclaimerIsWrappedWithinMarginsOnWhitePanel() {
        // Item 1 opens the disclaimer, and every row is scanned for the left and right extent of
        // its text pixels.
        press(DOWN, FIRE);
        int[] screen = Phone.screen();
        int left = 176;
        int right = -1;
        int lines = 0;
        boolean inLine = false;
        for (int y = 0; y < 220; y++) {
            boolean text = false;
            for (int x = 0; x < 176; x++) {
                if (isText(screen[y * 176 + x])) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    text = true;
                }
            }
            // A line is counted at each text row that follows a row without text.
            lines += text && !inLine ? 1 : 0;
            inLine = text;
        }
        assertTrue("text within 10 px margins", left >= 10 && right < 166);
        assertEquals(4, lines);
        assertEquals(WHITE, pixel(2, 110));
        // The right soft key returns to the menu with the same item focused.
        press(RIGHT_SOFT);
        assertEquals(1, focusedItem());
    }

    @Test
    public void helpShowsItsLines() {
        press(DOWN, DOWN, FIRE);
        assertEquals(WHITE, pixel(2, 80));
        assertEquals(WHITE, pixel(2, 210));
        press(RIGHT_SOFT);
        assertEquals(2, focusedItem());
    }

    @Test
    public void aboutShowsLogo() {
        // Up wraps to item 3, About, whose white panel begins between y 80 and y 115.
        press(UP, FIRE);
        assertEquals(BACKGROUND, pixel(2, 80));
        assertEquals(WHITE, pixel(2, 115));
        assertEquals(0x00AA00, pixel(88, 125));
        press(RIGHT_SOFT);
        assertEquals(3, focusedItem());
    }

    @Test
    public void firstItemShowsAppScreenAndBackShowsSameMenu() {
        Object menu = current();
        press(FIRE);
        assertTrue(current() instanceof AppCanvas);
        assertEquals(BACKGROUND, pixel(5, 5));
        // The right soft key calls startApp, which shows the same MainCanvas again rather than a
        // new one.
        press(RIGHT_SOFT);
        assertSame(menu, current());
    }

    @Test
    public void exitEndsMidlet() throws InterruptedException {
        // The right soft key on the menu is Exit; the Launcher becoming current shows that the
        // MIDlet has ended.
        Phone.display().keyPressed(RIGHT_SOFT);
        Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void otherSizeShowsOrientationWarningUntilSizeComesBack() {
        J2SEDeviceDisplay device = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle start = device.getDisplayRectangle();
        // Swapping width and height acts as a rotation, and the white warning covers (5, 5) until
        // the size is restored.
        device.setDisplayRectangle(new Rectangle(start.x, start.y, start.height, start.width));
        Phone.display().sizeChanged();
        assertEquals(WHITE, pixel(5, 5));
        device.setDisplayRectangle(start);
        Phone.display().sizeChanged();
        assertEquals(BACKGROUND, pixel(5, 5));
    }

    /** Whether a pixel is of black text, which is drawn smoothed in greys. */
    private static boolean isText(int rgb) {
        // Text is grey, with equal channels, and its red is below 0x80. For example 0x404040
        // counts, while white 0xFFFFFF and the background 0x3366CC do not.
        int red = rgb >> 16;
        return red < 0x80 && rgb == red * 0x010101;
    }
}
