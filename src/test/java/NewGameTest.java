/*
 * Starts with no saved game, then chooses New. Checks that New deals five seeds to every pit,
 * selects pit 3 and writes a saved game whose cells match the board. Then checks that a tap on the
 * selected pit starts sowing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewGameTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(null);
    }

    @Test
    public void newDealsFiveSeedsAPitSavesAndPlays() throws Exception {
        // No record exists until New writes one.
        assertNull(Phone.saved());
        Phone.key(Canvas.KEY_NUM5);
        assertEquals(Phone.SELECT, Phone.state());
        int[] seeds = Phone.seeds();
        for (int pit = 0; pit < 14; pit++) {
            assertEquals(5, seeds[pit]);
        }
        assertEquals(3, Phone.num("currentPit"));
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Phone.saved()));
        int[] savedSeeds = new int[16];
        // Each saved cell is an int, its pit index, then a long covering its two int coordinates.
        // The index alone is tallied per pit.
        for (int i = 0; i < 70; i++) {
            saved.readInt();
            savedSeeds[saved.readInt()]++;
            saved.readLong();
        }
        assertArrayEquals(seeds, savedSeeds);
        Phone.waitUntil(() -> Phone.state() == Phone.PLAYING);
        Phone.tap(CellLayout.columnX(3), 140);
        assertEquals(Phone.SOWING, Phone.state());
    }
}
