/*
 * Checks game over, name entry and the five-place ranking stored in WOLFRMS. The ranking helper
 * builds that record byte for byte, and startWithRanking plants it before a restart so the new
 * MIDlet reads it. dieOnLevelOne walks into the first shooter's line, taking the 50-point pickup
 * on the way, and waits for health to run out. Name entry is followed through the private
 * nameCursor and nameLength fields, and saved records are compared whole.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Game over, name entry and the ranking kept in WOLFRMS. */
class RankingTest {
    Phone phone;

    @AfterEach
    void stop() {
        phone.stop();
    }

    /** The ranking record: five names of six glyph bytes, each with its score. */
    static byte[] ranking(String[] names, int[] scores) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 5; i++) {
            byte[] name = new byte[6];
            for (int j = 0; j < names[i].length(); j++) {
                // A maps to glyph 1 and Z to 26, and unused bytes stay 0, so "C" gives {3, 0, 0,
                // 0, 0, 0}; with a four-byte score after each name, the record is 5 × 10 = 50
                // bytes.
                name[j] = (byte) (names[i].charAt(j) - 'A' + 1);
            }
            out.write(name);
            out.writeInt(scores[i]);
        }
        return bytes.toByteArray();
    }

    void startWithRanking(byte[] record) throws Exception {
        phone = Phone.start();
        phone.atMenu();
        Phone.putRecord("WOLFRMS", record);
        phone.restart();
    }

    /** Takes the score pickup of level 1 and stands in the shooter's line until health runs out. */
    void dieOnLevelOne() throws InterruptedException {
        phone.walkIntoTheShootersLine();
        Phone.until("游戏结束", () -> phone.game().nextState == GameScreen.STATE_GAME_OVER);
    }

    byte cursor() throws Exception {
        return (Byte) Phone.field(phone.game(), "nameCursor");
    }

    @Test
    void healthRunningOutEndsTheGameAndABeatenFifthRankOpensNameEntry() throws Exception {
        phone = Phone.start();
        phone.newGame();
        dieOnLevelOne();
        assertEquals(0, phone.game().health);
        Phone.until("name entry", () -> phone.game().nextState == GameScreen.STATE_NAME_ENTRY);
        // Dying keeps level 1 as the saved level.
        assertArrayEquals(Phone.ints(1), Phone.record("COWPOKELEVEL"));
    }

    @Test
    void aScoreThatDoesNotBeatTheFifthRankGoesToTheRanking() throws Exception {
        // The fifth score, 50, ties the run's 50 from the pickup; a tie does not beat it, so name
        // entry is skipped.
        startWithRanking(ranking(new String[] {"A", "B", "C", "D", "E"}, new int[] {90, 80, 70, 60, 50}));
        phone.newGame();
        dieOnLevelOne();
        Phone.until("the ranking", () -> phone.game().nextState == GameScreen.STATE_RANKING);
        assertEquals(50, phone.game().score);
    }

    @Test
    void nameEntryPicksGlyphsWithTheCursorAndOkRanksAndSavesTheScore() throws Exception {
        phone = Phone.start();
        phone.newGame();
        dieOnLevelOne();
        Phone.until("name entry", () -> phone.game().nextState == GameScreen.STATE_NAME_ENTRY);
        // FIRE takes A at cursor 0, RIGHT moves to 1, and KEY_5 takes B; then two LEFTs go from 1
        // to 0 and wrap to 42.
        phone.press(Phone.FIRE, Phone.RIGHT, Phone.KEY_5, Phone.LEFT, Phone.LEFT);
        assertEquals(42, cursor());
        // SOFT_LEFT finishes the entry. The first ten bytes are AB's glyphs 1 and 2, four zeros,
        // then 50 as a big-endian int.
        phone.press(Phone.SOFT_LEFT);
        assertEquals(GameScreen.STATE_RANKING, phone.game().nextState);
        byte[] saved = Phone.record("WOLFRMS");
        assertEquals(50, saved.length);
        assertArrayEquals(new byte[] {1, 2, 0, 0, 0, 0, 0, 0, 0, 50}, Arrays.copyOf(saved, 10));
    }

    @Test
    void theCursorMovesOverTheGridDeletesAndSixLettersSubmit() throws Exception {
        phone = Phone.start();
        phone.newGame();
        dieOnLevelOne();
        GameScreen game = phone.game();
        Phone.until("name entry", () -> game.nextState == GameScreen.STATE_NAME_ENTRY);
        int[] down = new int[5];
        for (int i = 0; i < 5; i++) {
            phone.press(Phone.DOWN);
            down[i] = cursor();
        }
        // DOWN moves the cursor by row: 0 to 10, 20, 26, 36, then back to 0, so the rows start 10,
        // 10, 6 and 10 apart.
        assertArrayEquals(new int[] {10, 20, 26, 36, 0}, down);
        int[] up = new int[5];
        for (int i = 0; i < 5; i++) {
            phone.press(Phone.KEY_2);
            up[i] = cursor();
        }
        // KEY_2 climbs the same rows back up.
        assertArrayEquals(new int[] {36, 26, 20, 10, 0}, up);
        phone.press(Phone.FIRE, Phone.LEFT, Phone.LEFT);         // A, then the cursor wraps to 42 and on to delete
        assertEquals(41, cursor());
        phone.press(Phone.KEY_5);
        // KEY_5 on delete, 41, removes the A, leaving an empty name.
        assertEquals((byte) 0, Phone.field(game, "nameLength"));
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);      // wraps past OK to B
        assertEquals(1, cursor());
        // Five FIREs take B five times; the sixth fills the six-glyph name and submits it without
        // OK.
        phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals(GameScreen.STATE_NAME_ENTRY, game.nextState);
        phone.press(Phone.FIRE);
        assertEquals(GameScreen.STATE_RANKING, game.nextState);
        assertArrayEquals(new byte[] {2, 2, 2, 2, 2, 2}, Arrays.copyOf(Phone.record("WOLFRMS"), 6));
    }

    @Test
    void aNewScoreIsRankedBelowTheScoresItDoesNotBeatTiesIncludedAndTheFifthDrops() throws Exception {
        startWithRanking(ranking(new String[] {"E", "D", "C", "B", "A"}, new int[] {500, 300, 300, 100, 50}));
        phone.newGame();
        phone.game().score = 250;       // the pickup on the way makes it 300
        dieOnLevelOne();
        Phone.until("name entry", () -> phone.game().nextState == GameScreen.STATE_NAME_ENTRY);
        // Two RIGHTs from A land on C, and SOFT_RIGHT also finishes the entry.
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.SOFT_RIGHT);    // C, then finish
        // The new 300 ties the two kept 300s and goes below them, which pushes A with 50 out of
        // the five.
        assertArrayEquals(ranking(new String[] {"E", "D", "C", "C", "B"}, new int[] {500, 300, 300, 300, 100}),
                Phone.record("WOLFRMS"));
    }

    @Test
    void theRankingShowsTheFiveKeptScoresAndRightSoftGoesBackToTheMenuOnTheRankingItem() throws Exception {
        startWithRanking(ranking(new String[] {"E", "D", "C", "B", "A"}, new int[] {500, 400, 300, 200, 100}));
        phone.atMenu();
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        GameScreen game = phone.game();
        Phone.until("the ranking", () -> phone.view().scene == game && game.nextState == GameScreen.STATE_RANKING);
        // The ranking screen holds the kept scores in scoreValues and the names in rankNames; E is
        // glyph 5.
        assertArrayEquals(new int[] {500, 400, 300, 200, 100}, (int[]) Phone.field(game, "scoreValues"));
        assertArrayEquals(new byte[] {5, 0, 0, 0, 0, 0}, ((byte[][]) Phone.field(game, "rankNames"))[0]);
        // Right soft goes back to the menu with the ranking item selected, so FIRE opens the
        // ranking again.
        phone.press(Phone.SOFT_RIGHT);
        phone.atMenu();
        phone.press(Phone.FIRE);
        Phone.until("the ranking again", () -> phone.view().scene == game);
        assertEquals(GameScreen.STATE_RANKING, game.nextState);
    }
}
