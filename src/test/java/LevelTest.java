/*
 * Checks continuing from a saved level, clearing a level, and the level files themselves. Saved
 * progress lives in the COWPOKELEVEL record as one int packed by Phone.ints; the tests plant it
 * before a restart and read it back after a clear. Two tests place the player near a boss by
 * writing GameScreen's position and camera fields directly, then wait on the boss's rows in the
 * enemies and npcs tables. The last two call loadStage from the menu to inspect every level's map,
 * objects and tiles.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Continue and clearing a level, and the levels they rest on. */
class LevelTest {
    /**
     * Indexed by level number, so index 0 is never read; level 6 expects type 9.
     */
    static final int[] BOSS = {0, 5, 6, 7, 8, 8, 9};
    Phone phone;

    @AfterEach
    void stop() {
        phone.stop();
    }

    @Test
    void continueWithNoPausedGameStartsAtTheSavedLevel() throws Exception {
        phone = Phone.start();
        phone.atMenu();
        // Planted while the menu shows; the restart makes the new MIDlet read it as the level to
        // continue from.
        Phone.putRecord("COWPOKELEVEL", Phone.ints(3));
        phone.restart();
        phone.atMenu();
        // RIGHT moves the menu from its first item to continue, and FIRE picks it.
        phone.press(Phone.RIGHT, Phone.FIRE);
        GameScreen game = phone.game();
        Phone.until("the level title", () -> phone.view().scene == game && game.nextState == GameScreen.STATE_FLASH_IN);
        assertEquals(3, game.level);
        assertEquals("第 3 关", game.levelTitle.toString());
    }

    @Test
    void shootingTheBossDeadClearsTheLevelAndLoadsAndSavesTheNext() throws Exception {
        phone = Phone.start();
        phone.playLevel(2);
        GameScreen game = phone.game();
        phone.beInvincible();
        // the player has climbed to the top of level 2, two columns left of its boss at column 5, row 5
        game.playerX = 52;
        game.playerY = 80;
        game.cameraY = 4;
        game.cameraRow = 14;
        // Set after the position and camera are moved, so the screen is drawn again at the new
        // place.
        game.needRedraw = true;
        // Waits for column 3 of enemies row 41 to reach 6 or more before firing.
        Phone.until("the boss to stand", () -> game.enemies[41][3] >= 6);
        phone.press(Phone.RIGHT);
        // Fire is held so shots keep coming until the boss falls; at the clear the level still
        // reads 2 and only becomes 3 when the next level loads.
        phone.hold(Phone.KEY_5);
        Phone.until("过关", () -> game.nextState == GameScreen.STATE_STAGE_CLEAR);
        phone.release(Phone.KEY_5);
        assertEquals(2, game.level);
        Phone.until("level 3", () -> game.level == 3 && game.nextState == GameScreen.STATE_FLASH_IN);
        // Clearing level 2 saves 3, packed as {0, 0, 0, 3}.
        assertArrayEquals(Phone.ints(3), Phone.record("COWPOKELEVEL"));
    }

    @Test
    void clearingLevelSixShowsTheWinScreenAndKeepsLevelSixSaved() throws Exception {
        phone = Phone.start();
        phone.playLevel(6);
        GameScreen game = phone.game();
        // as the death of the level's boss does
        game.stateTimer = 0;
        game.nextState = GameScreen.STATE_STAGE_CLEAR;
        Phone.until("游戏通关", () -> game.nextState == GameScreen.STATE_STAGE_WIN);
        Phone.until("the ranking", () -> game.nextState == GameScreen.STATE_RANKING);
        // There is no level 7, so the win path keeps 6 saved rather than writing 7.
        assertArrayEquals(Phone.ints(6), Phone.record("COWPOKELEVEL"));
    }

    @Test
    void levelSixsBossChasesThePlayerEvenInASlotThatAThiefHadLeftFleeing() throws Exception {
        phone = Phone.start();
        phone.playLevel(6);
        GameScreen game = phone.game();
        // each slot's last thief touched the player; the player has climbed three rows below the
        // boss at column 3, row 5
        Arrays.fill(game.npcDone, (byte) 1);
        game.playerX = 52;
        game.playerY = 128;
        game.cameraY = 4;
        game.cameraRow = 14;
        game.needRedraw = true;
        // Waits for column 3 of enemies row 41 to read 1.
        Phone.until("the boss to wake", () -> game.enemies[41][3] == 1);
        int boss = -1;
        for (int n = 0; n < game.npcs.length; n++) {
            // Column 2 holds the type, and 9 is level 6's boss type as in BOSS[6].
            if (game.npcs[n][2] == 9) {
                boss = n;
            }
        }
        // The fill set every slot to 1, so this 0 shows the boss's slot was reset when it woke.
        assertEquals(0, game.npcDone[boss]);
    }

    @Test
    void eachLevelHoldsItsBossItsObjectsBottomUpAndOnlyTilesThatTheMapSheetHolds() throws Exception {
        phone = Phone.start();
        phone.atMenu();
        GameScreen game = phone.game();
        Image sheet = Image.createImage("/map.png");
        for (int level = 1; level <= 6; level++) {
            game.loadStage(level);
            assertEquals(8, game.mapWidth);
            assertEquals(70, game.mapHeight);
            boolean boss = false;
            // Objects fill enemies from row 49 downwards, enemyCount rows in all; with three
            // objects, rows 49, 48 and 47 are checked. Each row's y in column 1 must be no greater
            // than the row after it.
            for (int k = 49; k >= 50 - game.enemyCount; k--) {
                boss |= game.enemies[k][2] == BOSS[level];
                assertTrue(k == 49 || game.enemies[k][1] <= game.enemies[k + 1][1], "level " + level + " lists its objects bottom up");
            }
            assertTrue(boss, "level " + level + " holds its boss");
            for (int r = 0; r < 70; r++) {
                for (int c = 0; c < 8; c++) {
                    // Values of 56 and up map back by subtracting 56, so 76 uses cell 20. Cell c
                    // is the 16-pixel tile at column c % 8, row c / 8. For cell 20 that is column
                    // 4, row 2, which needs a sheet at least 80 wide and 48 high.
                    int cell = game.tileMap[r][c] < 56 ? game.tileMap[r][c] : game.tileMap[r][c] - 56;
                    assertTrue((cell % 8 + 1) * 16 <= sheet.getWidth() && (cell / 8 + 1) * 16 <= sheet.getHeight(),
                            "level " + level + " tile " + (int) game.tileMap[r][c]);
                }
            }
        }
    }

    @Test
    void aMissingOrShortLevelFileLeavesABlankFullSizeMapWithNoObjects() throws Exception {
        phone = Phone.start();
        phone.atMenu();
        GameScreen game = phone.game();
        for (int level : new int[] {7, 98}) {   // 98.stage and 98.event, test data, stop short
            // Loading level 1 first fills the map and objects, so a blank result proves the failed
            // load cleared them instead of leaving level 1's.
            game.loadStage(1);
            game.loadStage(level);
            assertEquals(8, game.mapWidth);
            assertEquals(70, game.mapHeight);
            assertEquals(0, game.enemyCount);
            for (int r = 0; r < 70; r++) {
                for (int c = 0; c < 8; c++) {
                    assertEquals(0, game.tileMap[r][c]);
                }
            }
        }
    }
}
