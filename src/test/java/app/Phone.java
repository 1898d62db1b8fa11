package app;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's Headless in the test's JVM, presses the default device's keys
 * and reads the screen.
 */
final class Phone {
    /**
     * Raw key codes of the default device; AppCanvas also takes -7 as the right soft key.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int FIRE = -5;
    static final int RIGHT_SOFT = -7;

    /** Starts app.ListMidlet as the emulator does; a JAD file may give its attributes. */
    static void start(String... jad) {
        // The system class loader lets the tests read the same static MainCanvas fields the MIDlet
        // sets.
        List<String> args = new ArrayList<>(List.of("--appclassloader", "system", "app.ListMidlet"));
        for (String file : jad) {
            args.add("--propertiesjad");
            args.add(file);
        }
        Headless.main(args.toArray(new String[0]));
        settle();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses keys, each once, and waits until the MIDlet has handled them. */
    static void press(int... codes) {
        for (int code : codes) {
            display().keyPressed(code);
            settle();
        }
    }

    /**
     * Waits until the display's events so far are handled, and those that they posted in turn, such
     * as a setCurrent.
     */
    static void settle() {
        // Two rounds: the first waits for the events already queued. Events they post, such as a
        // setCurrent, run after it and are covered by the second.
        for (int round = 0; round < 2; round++) {
            CountDownLatch handled = new CountDownLatch(1);
            display().getDisplay().callSerially(handled::countDown);
            try {
                // Fails after 5 seconds instead of hanging the test.
                assertTrue(handled.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits up to 30 seconds for a condition, and fails if it does not come. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The current screen painted into a 176x220 image, as RGB values row by row. */
    static int[] screen() {
        Image image = Image.createImage(176, 220);
        // Paints the current screen into an image of its own instead of reading the emulator's
        // window.
        display().paint(image.getGraphics());
        int[] rgb = new int[176 * 220];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        for (int i = 0; i < rgb.length; i++) {
            // Drops alpha so values compare with 0xRRGGBB constants.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    static int pixel(int x, int y) {
        // Row by row: (2, 180) is index 180 * 176 + 2 = 31682.
        return screen()[y * 176 + x];
    }

    /** The menu item drawn with the focused button image, or -1 for none. */
    static int focusedItem() {
        for (int i = 0; i < 4; i++) {
            // Buttons are 40 high with a gap of 5, from menuTop 20 on the 220 high screen.
            if (pixel(22, 40 + 45 * i) == 0xCC3300) {
                return i;
            }
        }
        return -1;
    }
}
