/*
 * Drives the ranked menu's options screen by its button labels and checks the effects on the
 * shared SimulatorOptions. The bot-difficulty button advances the difficulty one step, and the
 * casual-queue button lets the casual queue's default match option use bots at the mapped level.
 * The HUD editor places the live-match HUD where it is clicked and supports undo and redo. setUp
 * captures the option values that the test changes, and tearDown writes them back so later tests
 * see the original settings.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.SimTestSupport;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.local.RankedMatchInitBuilder;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchType;

import net.minecraft.*;

import org.junit.jupiter.api.*;

import static org.junit.jupiter.api.Assertions.*;

class RankedOptionsScreenTest {
    private SimulatorOptions opt;
    private SimulatorOptions.BotDifficulty difficulty;
    private boolean botCasual;
    private float x;
    private float y;

    @BeforeEach
    void setUp() throws Exception {
        SimTestSupport.start();
        SimTestSupport.reset();
        opt = SimulatorOptions.get();
        difficulty = opt.getBotDifficulty();
        botCasual = opt.isBotQueueCasual();
        x = opt.getInfoGuiPositionX();
        y = opt.getInfoGuiPositionY();
    }

    @AfterEach
    void tearDown() {
        SimTestSupport.reset();
        opt.setBotDifficulty(difficulty);
        opt.setBotQueueCasual(botCasual);
        opt.setInfoGuiPositionX(x);
        opt.setInfoGuiPositionY(y);
    }

    /** Presses the option button whose label starts with this key's text. */
    private static void pressOption(String key) {
        // The key is translated first, so matching is against the text shown on screen. Matching
        // by prefix lets a label with more text after the key's text still match.
        String label = new class_2588(key).getString();
        // On the client thread this streams the current screen's children, takes the first
        // class_4185 whose text starts with the label, calls method_25306 on it and yields true.
        // With no match it yields false, and the assertion fails with the label as its message.
        assertTrue(SimTestSupport.onClient(() -> class_310.method_1551().field_1755.method_25396().stream()
                .filter(c -> c instanceof class_4185 && ((class_4185) c).method_25369().getString().startsWith(label))
                .findFirst().map(c -> {
                    ((class_4185) c).method_25306();
                    return true;
                }).orElse(false)), label);
    }

    /** Option buttons change the casual queue's match option; the HUD editor moves the HUD, with undo and redo. */
    @Test
    void optionsChangeQueueAndHudLayoutMovesWithUndoRedo() {
        SimTestSupport.onClient(() -> {
            MCSRRankedSimulatorClient.openRankedMenu(class_310.method_1551(), false);
            return null;
        });
        SimTestSupport.press("projectelo.button.options");
        // The casual queue is forced off so that pressing its button turns it on, whatever the
        // saved value was.
        opt.setBotQueueCasual(false);
        pressOption("projectelo.option.bot_difficulty");
        pressOption("projectelo.option.bot_queue_casual");
        // One press moves the difficulty exactly one step. If setUp saw difficulty d, the option
        // now holds d.next().
        assertEquals(difficulty.next(), opt.getBotDifficulty());
        // The option is read after both presses, so it must show bots allowed at the level mapped
        // from the new difficulty.
        MatchOption casual = RankedMatchInitBuilder.defaultQueueOption(MatchType.CASUAL);
        assertTrue(casual.isAvailableFakePlayer());
        assertEquals(RankedMatchInitBuilder.mapBotDifficulty(difficulty.next()), casual.getFakePlayerLevel());

        SimTestSupport.press("projectelo.title.match_live_hud");
        LiveMatchGuiEditScreen editor = (LiveMatchGuiEditScreen) SimTestSupport.screen();
        // A click at 75% of the width and 5% of the height stores the HUD position as the
        // fractions 0.75 and 0.05, not as pixels.
        SimTestSupport.onClient(() -> editor.method_25402(editor.field_22789 * 0.75, editor.field_22790 * 0.05, 0));
        assertEquals(0.75f, opt.getInfoGuiPositionX(), 0.001f);
        assertEquals(0.05f, opt.getInfoGuiPositionY(), 0.001f);
        SimTestSupport.press("projectelo.button.undo");
        // Undo restores exactly the X captured in setUp, and redo brings back 0.75.
        assertEquals(x, opt.getInfoGuiPositionX());
        SimTestSupport.press("projectelo.button.redo");
        assertEquals(0.75f, opt.getInfoGuiPositionX(), 0.001f);
    }
}
