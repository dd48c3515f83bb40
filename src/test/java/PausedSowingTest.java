import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** A move saved while the hand travels goes on to the same pits when continued after a new start. */
public class PausedSowingTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.board(new int[] {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5}, 0, 0, true, 6));
        Phone.resume();
    }

    @Test
    public void continuedAfterANewStartItEndsLikeTheMoveResumedInTheSameStart() throws Exception {
        Phone.key(Canvas.KEY_NUM5);
        Phone.waitUntil(() -> Phone.num("animState") == 1 && (Double) Phone.get("handTravelled") == 8.0);
        Phone.screen.hideNotify();
        assertEquals(1, Phone.num("savedAnimState"));
        Method saveGame = GameScreen.class.getDeclaredMethod("saveGame");
        saveGame.setAccessible(true);
        saveGame.invoke(Phone.screen); // as Exit saves it
        byte[] paused = Phone.saved();

        Phone.resume();
        Phone.waitUntil(() -> Phone.state() == Phone.PLAYING && !(Boolean) Phone.get("playerTurn"));
        int[] resumed = Phone.seeds();

        for (String name : new String[] {"targetPit", "handAngle"}) {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(Phone.screen, 0); // lost, as in a new start
        }
        Phone.load(paused);
        Phone.waitUntil(() -> Phone.state() == Phone.PLAYING && !(Boolean) Phone.get("playerTurn"));
        assertArrayEquals(resumed, Phone.seeds());
    }
}
