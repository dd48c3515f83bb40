import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs PallaMidlet in MicroEmulator's headless device, one start per test class, and drives its
 * GameScreen through the key and pointer calls the device makes.
 */
final class Phone {
    // GameScreen's screen states
    static final int SPLASH = 0, MENU = 1, PLAYING = 2, SOWING = 3, GAMEOVER = 5, OPTION = 6, SELECT = 7,
            HELP = 8, ABOUT = 9, PAUSED = 10;
    /**
     * Key code the game reads as the right soft key.
     */
    static final int RIGHT_SOFT = -7;

    static MIDlet midlet;
    static GameScreen screen;
    static boolean sawSplash;

    /**
     * Starts the MIDlet and waits for the menu. A saved game, when given, goes into record 1 while
     * the splash shows, before the game looks for it.
     */
    static void start(byte[] savedGame) throws Exception {
        // The system class loader lets the running game share GameScreen with the tests, so the
        // cast, reflection and the static cells all reach it.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "320", "240", "PallaMidlet"});
        // Waits until the MIDlet exists and has put its GameScreen on the display.
        waitUntil(() -> {
            midlet = MIDletBridge.getCurrentMIDlet();
            return midlet != null && (screen = (GameScreen) Display.getDisplay(midlet).getCurrent()) != null;
        });
        // Read at once, before the splash gives way to the menu.
        sawSplash = state() == SPLASH;
        if (savedGame != null) {
            save(savedGame);
        }
        waitUntil(() -> state() == MENU);
        // Continue must be offered exactly when a saved game was stored.
        assertEquals(savedGame != null, get("isContinue"));
    }

    /** From the menu, Continue, then key 5 on the paused board. */
    static void resume() throws InterruptedException {
        tap((TouchButton) get("continueBt"));
        assertEquals(PAUSED, state());
        key(Canvas.KEY_NUM5);
    }

    /** Leaves the game for the menu and continues the given saved game, as after a new start. */
    static void load(byte[] savedGame) throws Exception {
        // Leave for the menu first, then overwrite record 1 with the given game.
        key(RIGHT_SOFT);
        save(savedGame);
        // Dropping the static cells makes Continue rebuild them from the record, as after a new
        // start.
        GameScreen.cells = null;
        resume();
    }

    /** Holds the key until the game thread has taken it. */
    static void key(int code) throws InterruptedException {
        screen.keyPressed(code);
        // pendingKey returns to 0 once the game thread has taken the key; releasing sooner could
        // lose it.
        waitUntil(() -> num("pendingKey") == 0);
        screen.keyReleased(code);
        // Gives the game thread time to act on the key.
        Thread.sleep(30);
    }

    static void tap(int x, int y) throws InterruptedException {
        screen.pointerPressed(x, y);
        // Press and release at one point make a tap, with no drag between them.
        screen.pointerReleased(x, y);
        Thread.sleep(30);
    }

    /** Taps the middle of a button, after a frame or two to let paint place it. */
    static void tap(TouchButton button) throws InterruptedException {
        // Button positions are set during paint, so a frame must pass first.
        Thread.sleep(50);
        tap(button.x + button.width / 2, button.y + button.height / 2);
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 20 seconds, checked every 3 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(3);
        }
    }

    static Object get(String name) {
        try {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int state() {
        return (Integer) get("state");
    }

    static int num(String name) {
        return (Integer) get(name);
    }

    /** Seeds in each pit, then in the left and the right store. */
    static int[] seeds() {
        int[] counts = new int[16];
        for (int i = 0; i < 70; i++) {
            int index = GameScreen.cells[i].index;
            // Store indexes are negative: 12 - (-2) = 14 for the left store and 12 - (-3) = 15 for
            // the right.
            counts[index >= 0 ? index : 12 - index]++;
        }
        return counts;
    }

    /**
     * A saved game in the layout saveGame writes: the seeds of pits 0..13, the two stores, whose
     * turn it is and the last open pit of the player's row, paused while playing.
     */
    static byte[] board(int[] pits, int left, int right, boolean playerTurn, int playerLastPit) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        CellLayout cell = new CellLayout();
        int n = 0;
        for (int pit = 0; pit < 14; pit++) {
            for (int k = 0; k < pits[pit]; k++, n++) {
                // CellLayout gives the position of the k-th seed in a pit.
                cell.setCell(pit, k);
                writeCell(out, pit, cell.x, cell.y);
            }
        }
        for (int k = 0; k < left; k++, n++) {
            // Store seeds sit at fixed points, the left store at 90 and the right at 210.
            writeCell(out, -2, 90, 95);
        }
        for (int k = 0; k < right; k++, n++) {
            writeCell(out, -3, 210, 95);
        }
        // The pits and stores passed in must add up to exactly 70 seeds.
        assertEquals(70, n);
        // The fields below follow saveGame's order; any change must match it field for field.
        out.writeInt(left);
        out.writeInt(right);
        out.writeByte(playerLastPit);
        // The phone's row ends at pit 13.
        out.writeByte(13);
        // The cursor starts on pit 3 on the player's turn and on pit 10 on the phone's.
        int pit = playerTurn ? 3 : 10;
        out.writeByte(pit);
        out.writeBoolean(playerTurn);
        out.writeByte(0); // nothing in the hand
        out.writeByte(0);
        out.writeByte(0);
        for (int k = 0; k < 2; k++) {
            out.writeInt(CellLayout.columnX(pit));
            out.writeInt(CellLayout.rowY(pit));
        }
        out.writeInt(0);
        out.writeInt(0);
        out.writeByte(pit);
        out.writeDouble(0);
        for (int k = 0; k < 3; k++) {
            out.writeByte(-1); // no four queued
        }
        // The game is saved in the PLAYING state.
        out.writeInt(PLAYING);
        out.writeInt(1);
        out.writeInt(0);
        out.writeUTF("Player");
        return bytes.toByteArray();
    }

    private static void writeCell(DataOutputStream out, int index, int x, int y) throws IOException {
        // Each cell starts with an int 0; readers skip it.
        out.writeInt(0);
        out.writeInt(index);
        out.writeInt(x);
        out.writeInt(y);
    }

    static void save(byte[] record) throws Exception {
        // Opens the game's record store, creating it if missing.
        RecordStore store = RecordStore.openRecordStore("playrecord", true);
        // The first save adds record 1; later saves overwrite it, so the game always finds the
        // save under id 1.
        if (store.getNumRecords() == 0) {
            store.addRecord(record, 0, record.length);
        } else {
            store.setRecord(1, record, 0, record.length);
        }
        store.closeRecordStore();
    }

    static byte[] saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("playrecord", true);
        // null when nothing has been saved.
        byte[] record = store.getNumRecords() == 0 ? null : store.getRecord(1);
        store.closeRecordStore();
        return record;
    }
}
