/*
 * Ends a round by emptying the player's row. Checks that all board seeds go to the stores and that
 * a tap refills each side from its store, five seeds a pit. The pits the loser cannot fill stay
 * closed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

public class RoundEndTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.board(new int[] {0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 5, 5, 5, 5}, 23, 25, true, 6));
        Phone.resume();
    }

    @Test
    public void emptyRowSendsSeedsToStoresAndTouchRefillsClosingTheLosersPits() throws Exception {
        Phone.tap(CellLayout.columnX(6), 140);
        Phone.waitUntil(() -> Phone.state() == Phone.PAUSED);
        // The seed from pit 6 lands in pit 7, and the phone's 22 board seeds go to the right
        // store: 25 + 22 = 47.
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 23, 47}, Phone.seeds());
        assertEquals(47, Phone.num("rightScore"));
        Phone.tap(160, 120);
        assertEquals(Phone.PLAYING, Phone.state());
        // The left store's 23 seeds fill pits 0 to 3 and leave 3. The right store's 47 seeds fill
        // all seven phone pits and leave 12.
        assertArrayEquals(new int[] {5, 5, 5, 5, 0, 0, 0, 5, 5, 5, 5, 5, 5, 5, 3, 12}, Phone.seeds());
        assertEquals(3, Phone.num("playerLastPit"));
        assertEquals(13, Phone.num("mobileLastPit"));
        assertEquals(3, Phone.num("leftScore"));
        assertEquals(12, Phone.num("rightScore"));
        assertFalse((Boolean) Phone.get("playerTurn"));
    }
}
