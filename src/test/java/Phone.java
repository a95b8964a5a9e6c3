/*
 * Runs the game in MicroEmulator's headless emulator for the tests. start builds the emulator's
 * command line, adding a temporary JAD file when publisher lines are given, and keeps the MIDlet
 * it started. restart destroys that MIDlet and initialises a new one in the same emulator, so
 * record stores survive. Keys go straight to GameView's handlers from the test thread while the
 * view's own repaint loop advances frames, so tests wait with until or frames. Each test must call
 * stop so the repaint loop does not run past it.
 */
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts GameAppBase as MicroEmulator's headless phone does and plays it through GameView's key
 * handlers, while GameView's own repaint timer runs the frames.
 */
class Phone {
    /**
     * Negative codes are the game keys as GameView's handlers receive them; KEY_ constants are the
     * digit characters' codes, with '0' being 48.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int KEY_0 = 48, KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;

    /**
     * Replaced on every restart, so views and games fetched before one are stale afterwards.
     */
    GameAppBase app;

    /** The lines, if any, are the publisher's JAD properties. */
    static Phone start(String... jadLines) throws Exception {
        // The system class loader loads the MIDlet with the tests' own classes, so the cast to
        // GameAppBase and direct field reads work; the screen is 176 by 208.
        List<String> args = new ArrayList<>(Arrays.asList("--appclassloader", "system", "--resizableDevice", "176", "208"));
        if (jadLines.length > 0) {
            File jad = File.createTempFile("publisher", ".jad");
            jad.deleteOnExit();
            try (FileWriter w = new FileWriter(jad)) {
                for (String line : jadLines) {
                    w.write(line + "\n");
                }
            }
            args.addAll(Arrays.asList("--propertiesjad", jad.getPath()));
        }
        args.add("GameAppBase");
        // The MIDlet is fetched from the bridge after the emulator's main returns.
        Headless.main(args.toArray(new String[0]));
        Phone phone = new Phone();
        phone.app = (GameAppBase) MIDletBridge.getCurrentMIDlet();
        return phone;
    }

    /** Ends the MIDlet and starts it again in the same emulator, with the same record stores. */
    void restart() throws Exception {
        // Stops the old view's repaint loop first, so its timer does not keep running frames for
        // the destroyed MIDlet.
        stop();
        MIDletBridge.getMIDletAccess(app).destroyApp(true);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        app = (GameAppBase) MIDletBridge.getCurrentMIDlet();
    }

    void stop() {
        // The view is null when a start was stopped by the trial limit, so it is checked before
        // stopping its loop.
        if (view() != null) {
            view().stopRepaintLoop();
        }
    }

    GameView view() {
        return app.gameView;
    }

    GameScreen game() {
        return view().game;
    }

    boolean ended() {
        // Once the MIDlet is destroyed the bridge holds no context for it.
        return MIDletBridge.getMIDletContext(app) == null;
    }

    /**
     * Each key is pressed and released before the next, so a run of keys acts like separate taps.
     */
    void press(int... keys) {
        for (int key : keys) {
            view().keyPressed(key);
            view().keyReleased(key);
        }
    }

    void hold(int key) {
        view().keyPressed(key);
    }

    void release(int key) {
        view().keyReleased(key);
    }

    /** Walks with the key held, pressing it again whenever a hit stops the player, until the condition holds. */
    void walk(int key, String what, BooleanSupplier condition) throws InterruptedException {
        until(what, () -> {
            // Pressing again while playerState is 0 restarts the walk that a hit had stopped.
            if (game().playerState == 0) {
                view().keyPressed(key);
            }
            return condition.getAsBoolean();
        });
        release(key);
    }

    /** Walks up the middle of level 1 until the shooter at column 5, row 62 has the player in line. */
    void walkIntoTheShootersLine() throws InterruptedException {
        GameScreen game = game();
        walk(KEY_2, "the shooter's row", () -> game.playerY <= 996);
    }

    /** Waits frame after frame until the condition holds. */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms and fails after 30 seconds, naming what it waited for.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    static void frames(int count) throws InterruptedException {
        // Sleeps count repaint periods plus 50 ms of slack; the long cast makes the multiplication
        // long.
        Thread.sleep(count * (long) GameView.DEFAULT_REPAINT_PERIOD + 50);
    }

    void atMenu() throws InterruptedException {
        until("the main menu", () -> view().scene == view().menu);
    }

    /** Skips the level title with a key and waits for play. */
    void intoPlay() throws InterruptedException {
        // The key is sent only once the title's stateTimer is past 10, then play is waited for.
        until("the level title", () -> view().scene == game() && game().nextState == 1 && game().stateTimer > 10);
        press(KEY_0);
        until("play", () -> game().nextState == 2);
    }

    void newGame() throws InterruptedException {
        atMenu();
        press(FIRE);
        intoPlay();
    }

    /** Continues from the saved level, as a player with a saved game does after a restart. */
    void playLevel(int level) throws Exception {
        atMenu();
        putRecord("COWPOKELEVEL", ints(level));
        // The restart makes the new MIDlet pick up the planted level, which continue then loads.
        restart();
        atMenu();
        press(RIGHT, FIRE);
        intoPlay();
    }

    /** Pauses, types the pause code and resumes. */
    void beInvincible() throws InterruptedException {
        press(SOFT_LEFT);
        // Characters pass as key codes, so '3' is 51, the same as the digit key.
        press('3', '7', '3', '3');
        press(SOFT_RIGHT);
    }

    static byte[] record(String store) throws RecordStoreException {
        // Opens without creating, so a missing store throws; only record 1 is read, which is the
        // ID the first addRecord in a fresh store gets.
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }

    static void putRecord(String store, byte[] data) throws RecordStoreException {
        try {
            // Deleting first makes the new record record 1; a store that does not exist yet
            // throws, and that is ignored.
            RecordStore.deleteRecordStore(store);
        } catch (RecordStoreException missing) {
        }
        RecordStore rs = RecordStore.openRecordStore(store, true);
        rs.addRecord(data, 0, data.length);
        rs.closeRecordStore();
    }

    /**
     * Each int becomes four big-endian bytes, so ints(3) is {0, 0, 0, 3}.
     */
    static byte[] ints(int... values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int v : values) {
            out.writeInt(v);
        }
        return bytes.toByteArray();
    }

    /** Reads a private field of the game, such as the page a screen shows. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so an inherited field is not
        // found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
