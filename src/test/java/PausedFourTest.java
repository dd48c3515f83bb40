import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** A four that still blinks when the game is saved is captured when continued after a new start. */
public class PausedFourTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.board(new int[] {5, 5, 5, 5, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5}, 0, 2, true, 6));
        Phone.resume();
    }

    @Test
    public void continuedAfterANewStartItEndsLikeTheMoveResumedInTheSameStart() throws Exception {
        Phone.key(Canvas.KEY_NUM5); // pit 3 drops the fourth seed into pit 4
        byte[] picked = (byte[]) Phone.get("pickedCells");
        Phone.waitUntil(() -> picked[0] == 4);
        Phone.screen.hideNotify();
        Method saveGame = GameScreen.class.getDeclaredMethod("saveGame");
        saveGame.setAccessible(true);
        saveGame.invoke(Phone.screen); // as Exit saves it
        byte[] paused = Phone.saved();

        Phone.resume();
        Phone.waitUntil(() -> Phone.state() == Phone.PLAYING && !(Boolean) Phone.get("playerTurn"));
        int[] resumed = Phone.seeds();
        int[] scores = {Phone.num("leftScore"), Phone.num("rightScore")};

        Arrays.fill(picked, (byte) -1); // lost, as in a new start
        Phone.load(paused);
        Phone.waitUntil(() -> Phone.state() == Phone.PLAYING && !(Boolean) Phone.get("playerTurn"));
        assertArrayEquals(resumed, Phone.seeds());
        assertArrayEquals(scores, new int[] {Phone.num("leftScore"), Phone.num("rightScore")});
    }
}
