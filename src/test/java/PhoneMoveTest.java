/*
 * Checks that the phone picks the move that captures. The board is set up so that sowing pit 9 is
 * the capturing move.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class PhoneMoveTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.board(new int[] {5, 5, 5, 5, 5, 5, 5, 1, 0, 2, 1, 0, 0, 3}, 14, 14, false, 6));
        Phone.resume();
    }

    @Test
    public void picksThePitWhoseSowingCaptures() throws Exception {
        // pit 9 ends at 11 before the empty 12, so 13 goes to the phone's store
        Phone.waitUntil(() -> Phone.state() == Phone.PLAYING && (Boolean) Phone.get("playerTurn"));
        // Pit 9's two seeds fall in 10 and 11, and 12 is empty, so pit 13's 3 seeds are captured:
        // 14 + 3 = 17.
        assertArrayEquals(new int[] {5, 5, 5, 5, 5, 5, 5, 1, 0, 0, 2, 1, 0, 0, 14, 17}, Phone.seeds());
        assertEquals(17, Phone.num("rightScore"));
    }
}
