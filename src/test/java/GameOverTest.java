/*
 * Plays a last round that the player loses from a saved board, then checks each way out of the
 * game-over screen. The ways checked are keys 2 and 5, the Play Again button, the Main Menu
 * button, and the menu entry reached with key 8. Each way must give a fresh board. Because each
 * way resets the board, the losing board is loaded again before every later round.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameOverTest {
    /**
     * Fourteen pits of five seeds hold all 70 seeds, and both stores are empty.
     */
    private static final int[] FRESH = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 0};
    private static byte[] lastRound;

    @BeforeClass
    public static void start() throws Exception {
        // sowing pit 6 empties the player's row with only 3 seeds in the left store
        lastRound = Phone.board(new int[] {0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 5, 5, 5, 5}, 3, 45, true, 6);
        Phone.start(lastRound);
        Phone.resume();
    }

    /**
     * The lone seed in pit 6 empties the player's row, so the phone's 22 board seeds go to its
     * store: 45 + 22 = 67.
     */
    private static void loseTheRound() throws Exception {
        Phone.tap(CellLayout.columnX(6), 140);
        Phone.waitUntil(() -> Phone.state() == Phone.GAMEOVER);
        assertEquals(67, Phone.num("rightScore"));
    }

    private static void assertFreshBoard(int state) {
        assertEquals(state, Phone.state());
        assertArrayEquals(FRESH, Phone.seeds());
        assertEquals(0, Phone.num("leftScore"));
        assertEquals(0, Phone.num("rightScore"));
    }

    @Test
    public void playAgainAndMainMenuByKeysAndTouchResetTheBoard() throws Exception {
        loseTheRound();
        // Key 2 moves the game-over selection, and key 5 chooses it; here that plays again.
        Phone.key(Canvas.KEY_NUM2);
        Phone.key(Canvas.KEY_NUM5);
        assertFreshBoard(Phone.PLAYING);

        Phone.load(lastRound);
        loseTheRound();
        Phone.tap((TouchButton) Phone.get("btPlayAgain"));
        assertFreshBoard(Phone.PLAYING);

        Phone.load(lastRound);
        loseTheRound();
        Phone.tap((TouchButton) Phone.get("btMainMenu"));
        assertFreshBoard(Phone.MENU);
        assertFalse((Boolean) Phone.get("isContinue"));

        Phone.key(Canvas.KEY_NUM5); // New
        Phone.waitUntil(() -> Phone.state() == Phone.PLAYING);
        Phone.load(lastRound);
        loseTheRound();
        // Two presses of key 8 bring the selection to index 1, which key 5 shows leads back to the
        // menu.
        Phone.key(Canvas.KEY_NUM8);
        Phone.key(Canvas.KEY_NUM8);
        assertEquals(1, Phone.num("selIdx"));
        Phone.key(Canvas.KEY_NUM5);
        assertFreshBoard(Phone.MENU);
    }
}
