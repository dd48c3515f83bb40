/*
 * Moves the selection by keys and sows pit 0 on a sparse board. Checks the resulting pits and that
 * the player's store takes the capture.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayerMoveTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.board(new int[] {1, 0, 2, 0, 1, 0, 3, 5, 5, 5, 5, 5, 5, 5}, 14, 14, true, 6));
        Phone.resume();
    }

    @Test
    public void sowsOnFromTheNextPitAndCapturesBehindAnEmptyPit() throws Exception {
        // The saved board selects pit 3, so key 6 moves to 4.
        Phone.key(Canvas.KEY_NUM6);
        assertEquals(4, Phone.num("currentPit"));
        // Four presses of key 4 step 4, 3, 2, 1, 0.
        for (int i = 0; i < 4; i++) {
            Phone.key(Canvas.KEY_NUM4);
        }
        assertEquals(0, Phone.num("currentPit"));
        Phone.key(Canvas.KEY_NUM5);
        // pit 0 drops into 1, pit 2's seeds go on to 3 and 4, then 5 is empty and 6 is captured
        Phone.waitUntil(() -> Phone.state() == Phone.PLAYING && !(Boolean) Phone.get("playerTurn"));
        // Pit 6's 3 seeds are captured into the left store: 14 + 3 = 17.
        assertArrayEquals(new int[] {0, 1, 0, 1, 2, 0, 0, 5, 5, 5, 5, 5, 5, 5, 17, 14}, Phone.seeds());
        assertEquals(17, Phone.num("leftScore"));
    }
}
