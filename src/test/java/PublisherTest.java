/*
 * Checks that a publisher JAD property turns on the longer intro: splash, publisher and brand
 * phases in that order, then the main menu. The phone's own frames move the phase on, so the test
 * polls the splash screen and logs each new phase while the splash is still the scene.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The publisher intro, in a VM of its own since trial mode is static, as on the phone. */
class PublisherTest {
    Phone phone;

    @AfterEach
    void stop() {
        phone.stop();
    }

    @Test
    void thePublisherPropertyPlaysTheThreePhaseIntroThenTheMenu() throws Exception {
        phone = Phone.start("DigitalRed-Define-1: 1");
        SplashScreen splash = phone.view().splash;
        assertEquals(SplashScreen.STATE_SPLASH, splash.phase);
        assertNotNull(splash.tagline);
        assertNotNull(splash.logoImage);
        List<Byte> phases = new ArrayList<>();
        Phone.until("the main menu", () -> {
            // Logs a phase only while the splash is the scene and only when it differs from the
            // last one logged.
            if (phone.view().scene == splash && (phases.isEmpty() || phases.get(phases.size() - 1) != splash.phase)) {
                phases.add(splash.phase);
            }
            return phone.view().scene == phone.view().menu;
        });
        assertEquals(Arrays.asList(SplashScreen.STATE_SPLASH, SplashScreen.STATE_PUBLISHER, SplashScreen.STATE_BRAND), phases);
    }
}
