/*
 * Checks a new game from the menu and the rules of level 1: the level title and its skip, walking,
 * scrolling and pickups. It also covers waking objects, firing, the pause and its code, enemy
 * hits, and the health point that score buys. Each test starts from Phone.newGame and reads or
 * sets GameScreen's position, health and score fields directly. It waits with Phone.until, because
 * the repaint loop moves play along, not the test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A new game, play and the pause, and the rules of play on level 1. */
class PlayTest {
    Phone phone;

    @AfterEach
    void stop() {
        phone.stop();
    }

    @Test
    void aNewGameShowsTheLevelTitleThatAnyKeySkipsThenPlaysLevelOneFromScratch() throws Exception {
        phone = Phone.start();
        phone.atMenu();
        phone.press(Phone.FIRE);
        // FIRE hands the scene to the director at once; the game screen takes over only after its
        // images load.
        assertSame(phone.view().director, phone.view().scene);
        GameScreen game = phone.game();
        Phone.until("the level title", () -> phone.view().scene == game && game.stateTimer > 10);
        assertEquals(GameScreen.STATE_FLASH_IN, game.nextState);
        assertEquals("第 1 关", game.levelTitle.toString());
        phone.press(Phone.KEY_0);
        // Depending on the frame the key lands in, the skip leaves stateTimer at 29 for the next
        // frame to end the title, or play has already begun.
        assertTrue(game.stateTimer == 29 || game.nextState == GameScreen.STATE_PLAYING);
        Phone.until("play", () -> game.nextState == GameScreen.STATE_PLAYING);
        assertEquals(1, game.level);
        assertEquals(10, game.health);
        assertEquals(0, game.score);
    }

    @Test
    void thePlayerWalksToTheWallsScrollsTheViewTakesPickupsWakesObjectsAndFires() throws Exception {
        phone = Phone.start();
        phone.newGame();
        GameScreen game = phone.game();
        phone.hold(Phone.LEFT);
        Phone.until("the left wall", () -> game.playerX == 16);
        // Two more frames with LEFT still held check that the wall keeps the player at 16.
        Phone.frames(2);
        phone.release(Phone.LEFT);
        assertEquals(16, game.playerX);
        phone.walk(Phone.KEY_6, "the middle", () -> game.playerX == 52);
        phone.walk(Phone.KEY_2, "the score pickup", () -> game.score == 50);
        // Column 3 of the pickup's row in enemies reads 1 once it is taken.
        assertEquals(1, game.enemies[49][3], "the pickup is gone");
        phone.walk(Phone.KEY_2, "the walker at row 54 to wake", () -> game.npcs[9][2] == 1);
        assertTrue(game.cameraY <= 879, "the view scrolls up with the player");
        phone.press(Phone.KEY_5);
        Phone.until("a bullet", () -> game.playerBullets[5][2] == 1);
    }

    @Test
    void thePauseResumesOrLeavesToTheMenuWithContinuePreselected() throws Exception {
        phone = Phone.start();
        phone.newGame();
        GameScreen game = phone.game();
        phone.press(Phone.SOFT_LEFT);
        assertEquals(GameScreen.STATE_PAUSED, game.nextState);
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(GameScreen.STATE_PLAYING, game.nextState);
        phone.hold(Phone.UP);
        // Holding UP until playerY drops below 1084 gives a position to compare after the menu
        // round trip.
        Phone.until("a step", () -> game.playerY < 1084);
        phone.release(Phone.UP);
        int y = game.playerY;
        phone.press(Phone.SOFT_LEFT);
        // The code typed during the pause sets invincible.
        phone.press('3', '7', '3', '3');
        assertNotEquals(0, game.invincible);
        // SOFT_LEFT in the pause leaves to the menu with continue preselected, so FIRE resumes the
        // same game; the unchanged playerY shows nothing restarted.
        phone.press(Phone.SOFT_LEFT);
        phone.atMenu();
        phone.press(Phone.FIRE);
        Phone.until("play again", () -> phone.view().scene == game && game.nextState == GameScreen.STATE_PLAYING);
        assertEquals(y, game.playerY);
    }

    @Test
    void enemyShotsHurtAndTwoPistolHitsKnockAShooterDownForTwentyPoints() throws Exception {
        phone = Phone.start();
        phone.newGame();
        GameScreen game = phone.game();
        phone.walkIntoTheShootersLine();
        // The walk passes the score pickup, worth 50.
        assertEquals(50, game.score);
        // One hit takes two points, 10 down to 8.
        Phone.until("a hit", () -> game.health == 8);
        phone.press(Phone.RIGHT);
        phone.hold(Phone.KEY_5);
        Phone.until("the shooter to fall", () -> game.enemies[48][3] == 1);
        phone.release(Phone.KEY_5);
        // Knocking the shooter down adds 20: 50 + 20 = 70.
        assertEquals(70, game.score);
    }

    @Test
    void thePauseCodeMakesThePlayerInvincible() throws Exception {
        phone = Phone.start();
        phone.newGame();
        GameScreen game = phone.game();
        phone.beInvincible();
        phone.walkIntoTheShootersLine();
        // Twenty-five frames in the line of fire still leave health at 10 and the state at play.
        Phone.frames(25);
        assertEquals(10, game.health);
        assertEquals(GameScreen.STATE_PLAYING, game.nextState);
    }

    @Test
    void everyThreeHundredPointsGiveAHealthPoint() throws Exception {
        phone = Phone.start();
        phone.newGame();
        GameScreen game = phone.game();
        // The pickup's 50 takes 290 to 340, crossing 300, so health goes from 8 to 9.
        // lastScoreStep records step 340 / 300 = 1, which is what makes the bonus come once.
        game.score = 290;
        game.health = 8;
        phone.walk(Phone.KEY_2, "the score pickup", () -> game.score == 340);
        assertEquals(9, game.health);
        assertEquals(1, game.lastScoreStep);
    }
}
