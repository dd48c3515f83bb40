/*
 * Collects every string or substring drawn, in drawing order, so tests can count and measure
 * painted text. It keeps the font that was set, reports a fixed clip that never changes, and does
 * nothing for colour, fills and images.
 */
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A Graphics with no clip limit that keeps the text drawn on it and draws nothing else. */
final class Recorder extends Graphics {
    final List<String> text = new ArrayList<String>();
    private Font font = Font.getDefaultFont();

    public void drawString(String s, int x, int y, int anchor) {
        text.add(s);
    }

    public void drawSubstring(String s, int offset, int length, int x, int y, int anchor) {
        // Only the drawn part of the string is kept, which is what its width is measured on.
        text.add(s.substring(offset, offset + length));
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getClipY() {
        return 0;
    }

    /**
     * A clip from 0 that is 100000 pixels tall places nearly any line position inside it.
     */
    public int getClipHeight() {
        return 100000;
    }

    public void setClip(int x, int y, int width, int height) {
    }

    public void setColor(int rgb) {
    }

    public void fillRect(int x, int y, int width, int height) {
    }

    public void drawImage(Image image, int x, int y, int anchor) {
    }
}
