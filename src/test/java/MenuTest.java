/*
 * Checks the way from start-up to the main menu and the menu's own screens. GameView shows one
 * scene at a time. The tests poll view.scene and log each change to confirm the order splash,
 * loading, menu. They read the menu's phase and its private page fields through Phone.field. Key
 * presses run GameView's handlers at once, so their effect is visible on the next line; scene
 * changes that take frames are waited for with Phone.until.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The start, the menu, help, about and exit. */
class MenuTest {
    Phone phone;

    @AfterEach
    void stop() {
        phone.stop();
    }

    @Test
    void startPlaysTheBrandSplashAndHandsOverThroughTheLoadingBarToTheMenu() throws Exception {
        phone = Phone.start();
        GameView view = phone.view();
        // the phone shows a new Displayable on its event thread, a moment after setCurrent
        Phone.until("the game view on screen", () -> Display.getDisplay(phone.app).getCurrent() == view);
        assertEquals(SplashScreen.STATE_BRAND, view.splash.phase);
        List<String> seen = new ArrayList<>();
        // Logs a class name only when it differs from the last one, so a scene lasting many polls
        // appears once.
        Phone.until("the main menu", () -> {
            String name = view.scene.getClass().getName();
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(name)) {
                seen.add(name);
            }
            return view.scene == view.menu;
        });
        // getName gives bare names here because the game classes are in the default package.
        assertEquals(Arrays.asList("SplashScreen", "LoadingScreen", "MainMenu"), seen);
    }

    @Test
    void theLoadingScreenPausesTheOldScreenThenLoadsOneImageAFrameBeforeItAttachesTheNew() throws Exception {
        phone = Phone.start();
        phone.atMenu();
        GameView view = phone.view();
        // The menu holds three images before the switch.
        assertEquals(3, view.loadedCount);
        phone.press(Phone.FIRE);
        // the menu's three images are dropped before the game's eighteen load
        assertSame(view.director, view.scene);
        assertEquals(0, view.loadedCount);
        List<Integer> counts = new ArrayList<>();
        Phone.until("the game screen", () -> {
            int n = view.loadedCount;
            // Logs each distinct count. Each entry must be one more than the one before it, so a
            // frame that loaded two images shows up as a gap such as 0, 1, 3.
            if (counts.isEmpty() || counts.get(counts.size() - 1) != n) {
                counts.add(n);
            }
            return view.scene == view.game;
        });
        for (int i = 1; i < counts.size(); i++) {
            assertEquals(counts.get(i - 1) + 1, (int) counts.get(i), "one image a frame: " + counts);
        }
        assertEquals(18, view.loadedCount);
        for (int i = 0; i < 18; i++) {
            assertNotNull(view.getSprite(i).image, "image " + view.game.imagePaths.elementAt(i));
        }
        // Asking the director to switch to the scene already attached returns false.
        assertFalse(view.director.switchTo(view.game, null));
    }

    @Test
    void theMenuCyclesItsSixItemsBothWaysAndPicksWithLeftSoftCentreOrFive() throws Exception {
        phone = Phone.start();
        phone.atMenu();
        MainMenu menu = phone.view().menu;
        phone.press(Phone.LEFT, Phone.LEFT, Phone.SOFT_LEFT);         // 0 wraps to 5, then 4: about
        assertEquals(MainMenu.STATE_ABOUT, menu.phase);
        // Right soft leaves the about screen for phase 0, the menu list.
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, menu.phase);
        // The cursor stays on about, 4. Two KEY_6 presses step like RIGHT to 5 and then wrap to 0;
        // three RIGHTs reach 3, and KEY_5 picks like FIRE.
        phone.press(Phone.KEY_6, Phone.KEY_6, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.KEY_5); // 5 wraps to 0, then 3: help
        assertEquals(MainMenu.STATE_HELP, menu.phase);
        // From help at 3, KEY_4 steps back like LEFT to 2, and FIRE opens the ranking in the game
        // screen.
        phone.press(Phone.SOFT_RIGHT, Phone.KEY_4, Phone.FIRE);        // 2: the ranking
        Phone.until("the ranking", () -> phone.view().scene == phone.game());
        assertEquals(GameScreen.STATE_RANKING, phone.game().nextState);
    }

    @Test
    void helpHasSixPagesPagedForwardAndBackWithWrapAround() throws Exception {
        phone = Phone.start();
        phone.atMenu();
        MainMenu menu = phone.view().menu;
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertEquals(MainMenu.STATE_HELP, menu.phase);
        assertEquals(0, Phone.field(menu, "helpPage"));
        // UP pages back from 0 and wraps to the last of six pages, 5; FIRE then pages forward from
        // 5 and wraps to 0.
        phone.press(Phone.UP);
        assertEquals(5, Phone.field(menu, "helpPage"));
        phone.press(Phone.FIRE);
        assertEquals(0, Phone.field(menu, "helpPage"));
        // SOFT_LEFT, DOWN, KEY_5 and KEY_8 each page forward once, taking page 0 to 4.
        phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.KEY_5, Phone.KEY_8);
        assertEquals(4, Phone.field(menu, "helpPage"));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, menu.phase);
        phone.press(Phone.FIRE);
        assertEquals(0, Phone.field(menu, "helpPage"), "help opens on its first page again");
    }

    @Test
    void aboutHasTwoPagesPagedTheSameWay() throws Exception {
        phone = Phone.start();
        phone.atMenu();
        MainMenu menu = phone.view().menu;
        // Two LEFTs from the first item wrap 0 to 5 and then 4, about.
        phone.press(Phone.LEFT, Phone.LEFT, Phone.FIRE);
        assertEquals(MainMenu.STATE_ABOUT, menu.phase);
        assertEquals(0, Phone.field(menu, "aboutPage"));
        // With two pages, every forward or back step toggles between 0 and 1.
        phone.press(Phone.SOFT_LEFT);
        assertEquals(1, Phone.field(menu, "aboutPage"));
        phone.press(Phone.KEY_5);
        assertEquals(0, Phone.field(menu, "aboutPage"));
        phone.press(Phone.UP);
        assertEquals(1, Phone.field(menu, "aboutPage"));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, menu.phase);
    }

    @Test
    void exitEndsTheMidlet() throws Exception {
        phone = Phone.start();
        phone.atMenu();
        assertFalse(phone.ended());
        // One LEFT wraps 0 to 5, exit; the MIDlet has ended before press returns, so no wait is
        // needed.
        phone.press(Phone.LEFT, Phone.FIRE);
        assertTrue(phone.ended());
    }
}
