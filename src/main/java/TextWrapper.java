/*
 * Breaks text into lines that fit a pixel width, either drawing them or counting them with the
 * same word-by-word loop. A line ends at a newline, at the last space before the text gets too
 * wide, or inside a word that is wider than the whole line. Drawing stops once y passes the bottom
 * of the clip area.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//text wrapping utilities
public final class TextWrapper {
    
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    
    /**
     * Height of one medium-font line, measured once when the class loads.
     */
    public static int lineHeight;
    static {
        lineHeight = mediumFont.getHeight();
    }
    
    /**
     * Measures and draws with the Graphics' current font; i marks the start of the current line
     * and p its end.
     */
    public static void drawWrapped(String text, Graphics g, int x, int y, int wrapWidth, int wrapHeight) {
        int i = 0;
        int p = 0;
        Font font = g.getFont();
        while (text != null && text.length() > 0 && i < text.length()) {
            int searchFrom = i;
            // Grows the candidate line one word at a time: p jumps to the next space after
            // searchFrom, and the line keeps growing while text from i to p still fits.
            while (p < text.length()) {
                int prevEnd = p;
                p = text.indexOf(' ', searchFrom);
                if (p == -1) {
                    p = text.length();
                }
                int newline = text.substring(i, p).indexOf('\n');
                int space = text.substring(i, p).indexOf(' ');
                if (newline != -1) {
                    p = i + newline;
                    // If the text up to the newline is too wide, the checks below end the line at
                    // the last space that still fitted, or cut a single word wider than the line.
                    if (font.substringWidth(text, i, p - i) <= wrapWidth) {
                        break;
                    }
                }
                if (font.substringWidth(text, i, p - i) <= wrapWidth) {
                    searchFrom = p + 1;
                    continue;
                }
                if (space != -1) {
                    // Return to the previous end, the last space that fitted; for example, if "ab
                    // cd" fits but "ab cd ef" does not, the line is "ab cd" and the next starts at
                    // "ef".
                    p = prevEnd;
                    break;
                }
                // a single word wider than the line: cut it at the line width
                int sh;
                // sh grows until the first sh characters reach wrapWidth, and the cut keeps one
                // character fewer.
                for (sh = 1; font.substringWidth(text, i, sh) < wrapWidth; sh++) {
                }
                p = (i + sh) - 1;
                g.drawSubstring(text, i, p - i, x, y, 0);
                i = p;
                y += font.getHeight();
                if (y > g.getClipY() + g.getClipHeight()) {
                    break;
                }
                searchFrom = i;
            }
            g.drawSubstring(text, i, p - i, x, y, 0);
            // Skips the space or newline that ended the line.
            i = p + 1;
            y += font.getHeight();
            if (y > g.getClipY() + g.getClipHeight()) {
                return;
            }
        }
    }
    
    /**
     * Follows the same breaking steps as drawWrapped, but without drawing and without a clip
     * limit.
     */
    public static byte countLines(String text, Font f, int wrapWidth) {
        byte lines = 0;
        int p = 0;
        for (int i = 0; text != null && text.length() > 0 && i < text.length(); i = p + 1) {
            int searchFrom = i;
            while (p < text.length()) {
                int prevEnd = p;
                p = text.indexOf(' ', searchFrom);
                if (p == -1) {
                    p = text.length();
                }
                int newline = text.substring(i, p).indexOf('\n');
                int space = text.substring(i, p).indexOf(' ');
                if (newline != -1) {
                    p = i + newline;
                    if (f.substringWidth(text, i, p - i) <= wrapWidth) {
                        break;
                    }
                }
                if (f.substringWidth(text, i, p - i) <= wrapWidth) {
                    searchFrom = p + 1;
                    continue;
                }
                if (space != -1) {
                    p = prevEnd;
                    break;
                }
                // a single word wider than the line: cut it at the line width
                int sh;
                for (sh = 1; f.substringWidth(text, i, sh) < wrapWidth; sh++) {
                }
                int cut = (i + sh) - 1;
                p = cut;
                i = cut;
                searchFrom = cut;
                // A cut word counts one line here, and its rest continues as the next line.
                lines++;
            }
            lines++;
        }
        
        return lines;
    }
    
}
