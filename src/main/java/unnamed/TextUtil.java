package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks text into lines that fit a pixel width.
 */
public final class TextUtil {
    /**
     * Returns the text as lines broken at spaces, each no wider than width in the given font; a
     * single word wider than that stands alone on its line. Empty text gives no lines.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        // Uses <= so the text after the last space is read (end is then length). A trailing space
        // makes start reach length once more, giving an empty word that is skipped.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end == -1) {
                end = text.length();
            }
            String word = text.substring(start, end);
            start = end + 1;
            // Empty words come from leading, trailing or doubled spaces and are dropped, so "a  b"
            // gives "a b".
            if (word.length() == 0) {
                continue;
            }
            String joined = line.length() == 0 ? word : line + " " + word;
            // The length check keeps an overwide word on the empty line rather than adding an
            // empty line before it.
            if (line.length() > 0 && font.stringWidth(joined) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
        }
        if (line.length() > 0) {
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
