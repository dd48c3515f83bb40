/*
 * Starts with a saved game already stored, checks that Continue is offered and loads it exactly,
 * and plays a move. It then exits from the menu and checks that the record written on exit matches
 * the board and that the MIDlet is gone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** A saved game from an earlier run: Continue offered and loading it, then Exit saving it. */
public class SavedGameTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.board(new int[] {4, 0, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5}, 5, 0, true, 6));
    }

    @Test
    public void continueLoadsTheSavedGameAndExitSavesIt() throws Exception {
        // With a saved game, selection starts on Continue at 0.
        assertEquals(0, Phone.num("selIdx"));
        Phone.key(Canvas.KEY_NUM5);
        assertEquals(Phone.PAUSED, Phone.state());
        assertArrayEquals(new int[] {4, 0, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0}, Phone.seeds());
        assertEquals(5, Phone.num("leftScore"));
        // The first key 5 resumes play, and the second sows the selected pit; the wait lets the
        // move finish.
        Phone.key(Canvas.KEY_NUM5);
        Phone.key(Canvas.KEY_NUM5);
        Phone.waitUntil(() -> Phone.state() == Phone.PLAYING && !(Boolean) Phone.get("playerTurn"));
        // From the menu, key 2 moves the selection up to Exit, which key 5 chooses.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Canvas.KEY_NUM2);
        Phone.key(Canvas.KEY_NUM5); // Exit

        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Phone.saved()));
        // Each saved cell's pit index must match the live cell at the same position, including
        // cells in the stores.
        for (int i = 0; i < 70; i++) {
            saved.readInt();
            assertEquals(GameScreen.cells[i].index, saved.readInt());
            saved.readLong();
        }
        assertEquals(Phone.num("leftScore"), saved.readInt());
        // After Exit, the emulator no longer has the same MIDlet current.
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
