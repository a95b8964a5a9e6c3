/*
 * Checks the trial limit that GameAppBase reads from a JAD property. The first start seeds a
 * two-byte count in the record store at the limit minus one, and each later start takes one more.
 * A count of zero replaces the game view with a message form, and that form's Exit command ends
 * the MIDlet. Each test starts its own Phone with the properties it needs. It then restarts in the
 * same emulator so the stored count carries over, and reads or overwrites the record through
 * Phone's record helpers.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/** The evaluation limit and its rules: the count is kept in DIGIRED_EVA_LIMIT across restarts. */
class EvaluationLimitTest {
    /**
     * Phone.record reads record 1 of this store, where the game keeps its count.
     */
    static final String STORE = "DIGIRED_EVA_LIMIT";
    Phone phone;

    @AfterEach
    void stop() {
        phone.stop();
    }

    /**
     * The form appears a moment after the MIDlet sets it, so this waits first; the message is the
     * form's first item, read as a StringItem.
     */
    String message() throws InterruptedException {
        Phone.until("the message form", () -> Display.getDisplay(phone.app).getCurrent() instanceof Form);
        Form form = (Form) Display.getDisplay(phone.app).getCurrent();
        return ((StringItem) form.get(0)).getText();
    }

    @Test
    void theLimitAllowsNStartsThenShowsTheMessageWhoseExitEndsTheMidlet() throws Exception {
        // A limit of 1 seeds the count at 1 - 1 = 0, so the very next start finds nothing left.
        phone = Phone.start("DigitalRed-Define-2: 1");
        assertNotNull(phone.view());
        assertArrayEquals(new byte[] {0, 0}, Phone.record(STORE));
        phone.restart();
        // A null gameView shows that the exhausted count stopped the start before any game view
        // was made.
        assertNull(phone.view());
        assertEquals("Time out", message());
        assertFalse(phone.ended());
        // the phone hands the form's one command, Exit, to the form's listener
        DisplayAccess display = MIDletBridge.getMIDletAccess(phone.app).getDisplayAccess();
        Command exit = ((CommandUI) display.getCurrentUI().getCommandsUI().elementAt(0)).getCommand();
        assertEquals("Exit", exit.getLabel());
        // The command is delivered straight to the form's listener; the MIDlet's end is waited for
        // rather than assumed.
        display.commandAction(exit, display.getCurrent());
        Phone.until("the MIDlet to end", phone::ended);
    }

    @Test
    void theFirstStartSeedsTheCountAndEachStartTakesOne() throws Exception {
        phone = Phone.start("DigitalRed-Define-2: 3");
        // A limit of 3 stores {0, 2} after the first start, and the restart lowers it to {0, 1}
        // while still building the view.
        assertArrayEquals(new byte[] {0, 2}, Phone.record(STORE));
        phone.restart();
        assertArrayEquals(new byte[] {0, 1}, Phone.record(STORE));
        assertNotNull(phone.view());
    }

    @Test
    void aShortRecordResetsTheCountAndAZeroCountShowsThePublishersMessage() throws Exception {
        phone = Phone.start("DigitalRed-Define-2: 3", "DigitalRed-Define-3: Trial over");
        // One byte is too short to hold the count, so the next start reseeds it from the limit: 3
        // - 1 = 2.
        Phone.putRecord(STORE, new byte[] {5});
        phone.restart();
        assertArrayEquals(new byte[] {0, 2}, Phone.record(STORE));
        // A stored zero blocks the start, and the message comes from the publisher's next property
        // instead of the default Time out.
        Phone.putRecord(STORE, new byte[] {0, 0});
        phone.restart();
        assertNull(phone.view());
        assertEquals("Trial over", message());
    }

    @Test
    void aValueThatIsNotANumberMeansNoLimit() throws Exception {
        // The value does not parse as a number, so no count is kept: two restarts still build the
        // view.
        phone = Phone.start("DigitalRed-Define-2: ten");
        phone.restart();
        phone.restart();
        assertNotNull(phone.view());
        Phone.until("the game view on screen", () -> Display.getDisplay(phone.app).getCurrent() == phone.view());
        // listRecordStores gives null when no store exists at all, so both outcomes mean the count
        // store was never created.
        assertTrue(RecordStore.listRecordStores() == null || !Arrays.asList(RecordStore.listRecordStores()).contains(STORE));
    }
}
