/*
 * Leaves a game for the menu in three ways: the right soft key, the menu button, and hideNotify
 * during a sowing. Each time it checks that Continue and key 5 or a tap bring play back. A sowing
 * cut off by hideNotify stands still until resumed, then finishes and passes the turn to the
 * phone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.board(new int[] {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5}, 0, 0, true, 6));
        Phone.resume();
    }

    @Test
    public void menuButtonRightSoftKeyAndHideNotifyPauseAndContinueResumes() throws Exception {
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(Phone.MENU, Phone.state());
        Phone.key(Canvas.KEY_NUM5);
        assertEquals(Phone.PAUSED, Phone.state());
        Phone.key(Canvas.KEY_NUM5);
        assertEquals(Phone.PLAYING, Phone.state());

        Phone.tap((TouchButton) Phone.get("menuBt"));
        assertEquals(Phone.MENU, Phone.state());
        Phone.tap((TouchButton) Phone.get("continueBt"));
        // Continue opens the paused board; a tap on it resumes play.
        Phone.tap(160, 120);
        assertEquals(Phone.PLAYING, Phone.state());

        // Key 5 starts sowing the selected pit, so hideNotify below interrupts a move in progress.
        Phone.key(Canvas.KEY_NUM5);
        Phone.screen.hideNotify();
        assertEquals(Phone.MENU, Phone.state());
        int[] stood = Phone.seeds();
        // The seeds must not change for 300 ms while the menu shows.
        Thread.sleep(300);
        assertArrayEquals(stood, Phone.seeds());
        Phone.resume();
        assertEquals(Phone.SOWING, Phone.state());
        Phone.waitUntil(() -> Phone.state() == Phone.PLAYING);
        assertFalse((Boolean) Phone.get("playerTurn"));
    }
}
