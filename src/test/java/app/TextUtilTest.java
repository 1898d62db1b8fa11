/*
 * Checks how wrapText breaks at spaces with the small monospace font, starting the MIDlet once for
 * the whole class.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.TextUtil;

public class TextUtilTest {
    @BeforeClass
    public static void startMidlet() {
        // Fonts come from the emulated device.
        Phone.start();
    }

    @Test
    public void wrapsAtSpacesWithinWidthKeepingEveryWord() {
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int width = font.stringWidth("abcde fghij");
        assertArrayEquals(new String[] {"abcde fghij"}, TextUtil.wrapText("abcde fghij", font, width));
        // The width fits 11 monospace characters, so "ab cd ef" fits but not with the next word.
        // The 16-letter word stands alone, and doubled, leading and trailing spaces drop out.
        assertArrayEquals(new String[] {"ab cd ef", "abcdefghijklmnop", "gh"},
                TextUtil.wrapText(" ab cd  ef abcdefghijklmnop gh ", font, width));
        assertEquals(0, TextUtil.wrapText("", font, width).length);
    }
}
