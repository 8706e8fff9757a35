/*
 * Checks against the running client that the transition overlay's fade-in and fade-out callbacks
 * fire only after about half a second each, and that the transit callback given to the constructor
 * fires early in the fade-out. setUp saves the configured transition type and forces DEFAULT, and
 * tearDown restores it. Timestamps are taken on the test thread. Overlay calls run through
 * SimTestSupport.onClient, and SimTestSupport.await polls for each callback for up to 5 s.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.SimTestSupport;
import com.example.mcsrranked.sim.config.SimulatorOptions;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_310;

import org.junit.jupiter.api.*;

import static org.junit.jupiter.api.Assertions.*;

class RankedTransitionOverlayTest {
    private SimulatorOptions.TransitionType type;

    @BeforeEach
    void setUp() throws Exception {
        SimTestSupport.start();
        SimTestSupport.reset();
        // The previous type is kept so tearDown can put it back. DEFAULT is forced so the timings
        // asserted below do not depend on the saved option.
        type = SimulatorOptions.get().getTransitionType();
        SimulatorOptions.get().setTransitionType(SimulatorOptions.TransitionType.DEFAULT);
    }

    @AfterEach
    void tearDown() {
        SimulatorOptions.get().setTransitionType(type);
        SimTestSupport.reset();
    }

    /** Fade-in and fade-out run their callbacks after their animations (0.5 s); fade-out transits, then closes. */
    @Test
    void callbacksRunAfterTheAnimations() {
        AtomicLong transited = new AtomicLong();
        AtomicLong fadedIn = new AtomicLong();
        AtomicLong fadedOut = new AtomicLong();
        RankedTransitionOverlay overlay = new RankedTransitionOverlay(o -> transited.set(System.currentTimeMillis()), false);
        long inStart = System.currentTimeMillis();
        SimTestSupport.onClient(() -> {
            class_310.method_1551().method_18502(overlay);
            overlay.fadeIn(() -> fadedIn.set(System.currentTimeMillis()));
            return null;
        });
        SimTestSupport.await("fade-in callback", 5000, () -> fadedIn.get() > 0);
        // 490 rather than 500 leaves a 10 ms margin for clock granularity. inStart is read before
        // the client task is queued, so any queueing delay only makes the measured time longer.
        assertTrue(fadedIn.get() - inStart >= 490, "fade-in took " + (fadedIn.get() - inStart));
        assertTrue(overlay.isFadeInFinished());
        // Fade-in alone must not trigger the transit callback.
        assertEquals(0, transited.get());

        long outStart = System.currentTimeMillis();
        SimTestSupport.onClient(() -> {
            overlay.fadeOut(() -> fadedOut.set(System.currentTimeMillis()));
            return null;
        });
        SimTestSupport.await("fade-out callback", 5000, () -> fadedOut.get() > 0);
        assertTrue(fadedOut.get() - outStart >= 490, "fade-out took " + (fadedOut.get() - outStart));
        // Transit must fire within 300 ms of the fade-out request, well before the fade-out
        // callback, which cannot come before 490 ms.
        assertTrue(transited.get() > 0 && transited.get() - outStart < 300);
        // After fade-out, class_310.method_1551().method_18506() reads null, which is the closing
        // half of the rule.
        assertNull(SimTestSupport.onClient(() -> class_310.method_1551().method_18506()));
    }
}
