/*
 * Checks that tapping an empty pit, touching outside the board, and choosing a closed pit leave
 * the board, the turn and the state unchanged. Also checks that countLines matches drawWrapped on
 * text with blank lines, an empty string and words wider than the line.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The harmless mistakes the code checks for. Pit 0 is empty and pit 6 closed. */
public class MistakesTest {

    @BeforeClass
    public static void start() throws Exception {
        // Twelve pits of five plus five seeds in each store make 70. With the last open pit at 5,
        // pit 6 lies beyond the player's row.
        Phone.start(Phone.board(new int[] {0, 5, 5, 5, 5, 5, 0, 5, 5, 5, 5, 5, 5, 5}, 5, 5, true, 5));
        Phone.resume();
    }

    @Test
    public void emptyPitOutsideTouchAndClosedPitStartNothing() throws Exception {
        int[] before = Phone.seeds();
        Phone.tap(CellLayout.columnX(0), 140);
        assertEquals(0, Phone.num("currentPit"));
        Phone.tap(160, 100);
        Phone.tap(CellLayout.columnX(6), 140);
        Phone.key(Canvas.KEY_NUM4);
        assertEquals(6, Phone.num("currentPit"));
        Phone.key(Canvas.KEY_NUM5);
        // Key 5 on the closed pit clears the selection to -1 instead of starting a sowing.
        assertEquals(-1, Phone.num("currentPit"));
        // The pause gives any sowing that had started time to change the state or seeds before
        // they are checked.
        Thread.sleep(100);
        assertEquals(Phone.PLAYING, Phone.state());
        assertTrue((Boolean) Phone.get("playerTurn"));
        assertArrayEquals(before, Phone.seeds());
    }

    /**
     * The timeout makes a wrap loop that never ends fail the test instead of hanging it.
     */
    @Test(timeout = 10000)
    public void countLinesAgreesWithTheLinesDrawn() {
        Font font = TextWrapper.mediumFont;
        String[] texts = {"one two three four five six seven eight nine ten",
            "a\n\nshort line\nand then averyveryveryverylongwordthatcannotfitonaline end", "",
            "averyveryveryverylongwordthatcannotfitonaline\nend"};
        for (String text : texts) {
            Recorder g = new Recorder();
            g.setFont(font);
            TextWrapper.drawWrapped(text, g, 0, 0, 80, 0);
            // The count of strings the Recorder got must equal countLines for the same font and
            // width of 80.
            assertEquals(text, g.text.size(), TextWrapper.countLines(text, font, 80));
            for (String line : g.text) {
                assertTrue(line, font.stringWidth(line) <= 80);
            }
        }
        assertTrue(TextWrapper.countLines(texts[1], font, 80) >= 6);
    }
}
