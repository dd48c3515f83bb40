import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** A pit of four captured after the round's refill scores the seeds it moves, not a flat 4. */
public class CaptureScoreTest {

    @BeforeClass
    public static void start() throws Exception {
        // Pits 6 and 7 hold 1 and 3 seeds, and the stores 30 and 16, so the board sums to 70.
        Phone.start(Phone.board(new int[] {0, 0, 0, 0, 0, 0, 1, 3, 0, 0, 5, 5, 5, 5}, 30, 16, true, 6));
        Phone.resume();
    }

    @Test
    public void scoreMatchesTheSeedsInTheStore() throws Exception {
        // Key 6 steps the cursor one pit right; three presses move it from pit 3 to pit 6.
        for (int i = 0; i < 3; i++) {
            Phone.key(Canvas.KEY_NUM6);
        }
        Phone.key(Canvas.KEY_NUM5); // pit 6 makes pit 7 a four and empties the player's row
        Phone.waitUntil(() -> Phone.state() == Phone.PAUSED);
        Phone.key(Canvas.KEY_NUM5);
        // -1 in the first slot means no four is queued, so the capture has finished.
        Phone.waitUntil(() -> ((byte[]) Phone.get("pickedCells"))[0] == -1);
        // Hiding pauses the game so the counts stop changing before they are read.
        Phone.screen.hideNotify();
        Thread.sleep(50);
        int[] seeds = Phone.seeds();
        assertArrayEquals(new int[] {seeds[14], seeds[15]}, new int[] {Phone.num("leftScore"), Phone.num("rightScore")});
        // The right store must hold 10, not the flat 4 a capture of four would give.
        assertEquals(10, seeds[15]);
    }
}
