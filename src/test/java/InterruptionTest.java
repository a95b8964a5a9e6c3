/*
 * Checks that frames stop while the phone hides the canvas or pauses the MIDlet, and that a game
 * in play comes back in its paused state. The tests cause the interruptions through the Display
 * and through MicroEmulator's MIDletAccess. Progress is measured by reading GameScreen.frameCount
 * over real time with Phone.frames and Phone.until.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Interruption: the phone hides and shows the canvas, or pauses and resumes the MIDlet. */
class InterruptionTest {
    Phone phone;

    @AfterEach
    void stop() {
        phone.stop();
    }

    /**
     * Samples frameCount, sleeps three repaint periods plus slack, and expects no change, so even
     * one stray frame fails.
     */
    void assertNoFrames(GameScreen game) throws InterruptedException {
        int frame = game.frameCount;
        Phone.frames(3);
        assertEquals(frame, game.frameCount);
    }

    /** Resumes play from the pause and waits for its frames. */
    void resumeAndAssertFramesRun(GameScreen game) throws InterruptedException {
        phone.press(Phone.SOFT_RIGHT);
        int frame = game.frameCount;
        // The test asks for more than two frames past the sample, so a frame already under way
        // when the key arrived cannot satisfy it alone.
        Phone.until("frames", () -> game.frameCount > frame + 2);
    }

    @Test
    void framesStopWhileHiddenOrPausedAndAGameInPlayComesBackPaused() throws Exception {
        phone = Phone.start();
        phone.newGame();
        GameView view = phone.view();
        GameScreen game = phone.game();
        Display display = Display.getDisplay(phone.app);
        // Putting another Displayable on screen, as an incoming call would, hides the canvas and
        // sets m_bSuspended.
        display.setCurrent(new Form("call"));
        Phone.until("the canvas to hide", () -> view.m_bSuspended);
        assertNoFrames(game);
        display.setCurrent(view);
        Phone.until("the pause", () -> game.nextState == GameScreen.STATE_PAUSED);
        // The pause remembers the state it interrupted, which is what lets the right soft key
        // return to play.
        assertEquals(GameScreen.STATE_PLAYING, GameScreen.previousState);

        resumeAndAssertFramesRun(game);
        MIDletAccess midlet = MIDletBridge.getMIDletAccess(phone.app);
        midlet.pauseApp();
        assertNoFrames(game);
        midlet.startApp();
        Phone.until("the pause", () -> game.nextState == GameScreen.STATE_PAUSED);
        Phone.frames(3);
        resumeAndAssertFramesRun(game);
    }

    @Test
    void aLevelClearedWhileTheMidletIsPausedMovesOnToTheNextLevelOnResume() throws Exception {
        phone = Phone.start();
        phone.newGame();
        GameScreen game = phone.game();
        MIDletAccess midlet = MIDletBridge.getMIDletAccess(phone.app);
        // as the death of the level's boss does
        game.stateTimer = 0;
        game.nextState = GameScreen.STATE_STAGE_CLEAR;
        midlet.pauseApp();
        midlet.startApp();
        // The level is read right after startApp returns, so the resume itself must finish the
        // clear and move from level 1 to 2.
        assertEquals(2, game.level);
        phone.intoPlay();
    }
}
