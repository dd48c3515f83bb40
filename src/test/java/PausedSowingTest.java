import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A move saved while sowing, continued after a new start, ends like the move resumed in the same start. */
public class PausedSowingTest {

    // Sowing pit 3 drops the fourth seed into pit 4.
    private static final int[] PITS = {5, 5, 5, 5, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5};

    @BeforeClass
    public static void start() throws Exception {
        // 13 pits of 5, pit 4 with 3 and 2 seeds in the right store: 65 + 3 + 2 = 70.
        Phone.start(Phone.board(PITS, 0, 2, true, 6));
        Phone.resume();
    }

    @Before
    public void newBoard() throws Exception {
        // Each test reloads the board so both start from the same position.
        Phone.load(Phone.board(PITS, 0, 2, true, 6));
    }

    @Test
    public void savedWhileTheHandTravels() throws Exception {
        continuedAfterANewStartEndsLikeResumed(1,
                () -> Phone.num("animState") == 1 && (Double) Phone.get("handTravelled") == 8.0, () -> {
                    // A new start has none of these fields, so the saved game has to bring them
                    // back.
                    for (String name : new String[] {"targetPit", "handAngle"}) {
                        Field f = GameScreen.class.getDeclaredField(name);
                        f.setAccessible(true);
                        f.setInt(Phone.screen, 0);
                    }
                    return null;
                });
    }

    @Test
    public void savedWhileAFourBlinks() throws Exception {
        // The array is taken once; it is cleared in place later as a new start would clear it.
        byte[] picked = (byte[]) Phone.get("pickedCells");
        // Pit 4 goes from 3 to 4 seeds and blinks as a four in animation state 2.
        continuedAfterANewStartEndsLikeResumed(2, () -> picked[0] == 4, () -> {
            Arrays.fill(picked, (byte) -1);
            return null;
        });
    }

    /**
     * Sows pit 3, pauses when savedAt holds, in the given animation state, and saves as Exit saves
     * it. Resumes in the same start, then loses what a new start loses and continues the saved game:
     * both runs end the turn alike.
     */
    private static void continuedAfterANewStartEndsLikeResumed(int animState, BooleanSupplier savedAt,
            Callable<?> newStart) throws Exception {
        Phone.key(Canvas.KEY_NUM5);
        Phone.waitUntil(savedAt);
        Phone.screen.hideNotify();
        // hideNotify records the animation state it paused in.
        assertEquals(animState, Phone.num("savedAnimState"));
        // saveGame is private; it is called directly to write what Exit would save.
        Method saveGame = GameScreen.class.getDeclaredMethod("saveGame");
        saveGame.setAccessible(true);
        saveGame.invoke(Phone.screen);
        byte[] paused = Phone.saved();

        // Resuming in the same start gives the ending the continued game must match.
        Phone.resume();
        Phone.waitUntil(() -> Phone.state() == Phone.PLAYING && !(Boolean) Phone.get("playerTurn"));
        int[] resumed = Phone.seeds();
        int[] scores = {Phone.num("leftScore"), Phone.num("rightScore")};

        // Clears the state a new start lacks before the saved game is loaded.
        newStart.call();
        Phone.load(paused);
        Phone.waitUntil(() -> Phone.state() == Phone.PLAYING && !(Boolean) Phone.get("playerTurn"));
        assertArrayEquals(resumed, Phone.seeds());
        assertArrayEquals(scores, new int[] {Phone.num("leftScore"), Phone.num("rightScore")});
    }
}
