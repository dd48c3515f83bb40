/*
 * Starts without a saved game and drives the main menu, Options, Help and About by keys and by
 * touch. Each test starts from the menu and returns to it, so the tests do not depend on one
 * another's order. Help is painted into a Recorder, so its wrapped lines can be counted and
 * measured against the help box. Scrolling is checked at both ends, by key and by drag.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start without a saved game, the menu, Options, Help and About; each test ends on the menu. */
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        // With no saved game, the start check expects no Continue entry.
        Phone.start(null);
    }

    @Test
    public void splashThenMenuWithoutContinue() {
        assertTrue(Phone.sawSplash);
        assertEquals(Phone.MENU, Phone.state());
        // With a saved game the selection starts at 0 (see SavedGameTest), so 1 is the first entry
        // shown without Continue.
        assertEquals(1, Phone.num("selIdx"));
    }

    @Test
    public void keysMoveTheSelectionAndFiveOrTouchOpens() throws Exception {
        Phone.key(Canvas.KEY_NUM2);
        assertEquals(5, Phone.num("selIdx")); // wraps past the hidden Continue
        Phone.key(Canvas.KEY_NUM8);
        assertEquals(1, Phone.num("selIdx"));
        // From 1, key 8 moves to 2, and key 5 opens Options.
        Phone.key(Canvas.KEY_NUM8);
        Phone.key(Canvas.KEY_NUM5);
        assertEquals(Phone.OPTION, Phone.state());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(Phone.MENU, Phone.state());
        Phone.tap((TouchButton) Phone.get("helpbt"));
        assertEquals(Phone.HELP, Phone.state());
        Phone.tap((TouchButton) Phone.get("back"));
        assertEquals(Phone.MENU, Phone.state());
        assertEquals(1, Phone.num("selIdx"));
    }

    @Test
    public void optionsToggleByKeysAndTouch() throws Exception {
        Phone.key(Canvas.KEY_NUM8);
        Phone.key(Canvas.KEY_NUM5);
        // The first key 5 opens Options; the second toggles the first option, sound, off.
        Phone.key(Canvas.KEY_NUM5);
        assertFalse((Boolean) Phone.get("soundOn"));
        Phone.key(Canvas.KEY_NUM8);
        Phone.key(Canvas.KEY_NUM5);
        assertFalse((Boolean) Phone.get("vibrateOn"));
        Phone.tap((TouchButton) Phone.get("btSoundOff"));
        assertTrue((Boolean) Phone.get("soundOn"));
        Phone.tap((TouchButton) Phone.get("btVibrateOff"));
        assertTrue((Boolean) Phone.get("vibrateOn"));
        Phone.tap((TouchButton) Phone.get("back"));
        assertEquals(Phone.MENU, Phone.state());
    }

    @Test
    public void helpWrapsToTheBoxAndScrollsWithinItsEnds() throws Exception {
        Phone.key(Canvas.KEY_NUM8);
        Phone.key(Canvas.KEY_NUM8);
        Phone.key(Canvas.KEY_NUM5);
        assertEquals(Phone.HELP, Phone.state());
        TouchButton box = (TouchButton) Phone.get("helpBox");
        Recorder g = new Recorder();
        Phone.screen.paint(g);
        // Every painted string is one help line, so the number drawn must equal helpLines.
        assertEquals(Phone.num("helpLines"), g.text.size());
        for (String line : g.text) {
            assertTrue(line, TextWrapper.mediumFont.stringWidth(line) <= box.width);
        }
        int top = box.y;
        // The lowest scroll position lifts the text by the amount its total height overflows the
        // box.
        int bottom = box.y - (Phone.num("helpLines") * TextWrapper.lineHeight - box.height);
        // The overflow must be more than a line, or the one-line step below could not be told
        // apart from the clamp.
        assertTrue(bottom < top - TextWrapper.lineHeight);
        // Key 2 at the top must not push the text below box.y.
        Phone.key(Canvas.KEY_NUM2);
        assertEquals(top, box.textY);
        Phone.key(Canvas.KEY_NUM8);
        assertEquals(top - TextWrapper.lineHeight, box.textY);
        Phone.screen.pointerPressed(100, 100);
        // A drag of 1000 pixels upward is far past the end, so the text stops at bottom.
        Phone.screen.pointerDragged(100, -900);
        assertEquals(bottom, box.textY);
        Phone.screen.pointerReleased(100, -900);
        Phone.key(Canvas.KEY_NUM8);
        assertEquals(bottom, box.textY);
        Phone.screen.pointerPressed(100, 100);
        // A 40-pixel drag downward from the bottom moves the text by exactly 40.
        Phone.screen.pointerDragged(100, 140);
        assertEquals(bottom + 40, box.textY);
        Phone.screen.pointerReleased(100, 140);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(Phone.MENU, Phone.state());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        // Three presses of key 8 from 1 reach index 4, About.
        for (int i = 0; i < 3; i++) {
            Phone.key(Canvas.KEY_NUM8);
        }
        Phone.key(Canvas.KEY_NUM5);
        assertEquals(Phone.ABOUT, Phone.state());
        Recorder g = new Recorder();
        Phone.screen.paint(g);
        assertTrue(g.text.contains("Pallankuzhi"));
        assertTrue(g.text.contains("Version 1.0"));
        Phone.tap((TouchButton) Phone.get("back"));
        assertEquals(Phone.MENU, Phone.state());
        assertEquals(1, Phone.num("selIdx"));
    }
}
