/*
 * Checks what the mod's Fabric entrypoints set up, and the path from the title screen's ranked
 * button into the ranked menu. The mod is started once before all tests, and each test resets the
 * shared state afterwards. The first test sends simulator replies and waits for listeners to fill
 * in the online match. The second finds the button action by reflection, runs it on the render
 * thread, and then reads the labels of the buttons on the resulting screen.
 */
package com.example.mcsrranked.sim;

import com.example.mcsrranked.sim.config.RankedGameRules;
import com.example.mcsrranked.sim.gui.RankedTransitionOverlay;
import com.example.mcsrranked.sim.gui.screen.RankedMainScreen;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.LocalSponsorPermissionService;
import com.example.mcsrranked.sim.local.RankedMatchInitBuilder;
import com.example.mcsrranked.sim.mixin.TitleScreenMixin;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_1928;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_4185;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.example.mcsrranked.sim.SimTestSupport.await;
import static com.example.mcsrranked.sim.SimTestSupport.onClient;
import static com.example.mcsrranked.sim.SimTestSupport.screen;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the entrypoints of fabric.mod.json leave behind, and the way into the ranked menu. */
class ModStartAndMenuTest {
    @BeforeAll
    static void startMod() throws Exception {
        SimTestSupport.start();
    }

    @AfterEach
    void tearDown() {
        // Clears any match, screen or overlay left behind, so the next test starts from the
        // menu-less state.
        SimTestSupport.reset();
    }

    /** Logger, ranked game rules, LOCAL_PLAYER, and the client and match-flow listeners are in place. */
    @Test
    void entrypointsPrepareTheMod() {
        assertNotNull(MCSRRankedSimulatorMod.LOGGER);
        class_1928 rules = new class_1928();
        // made before this test touches RankedGameRules: only onInitialize can have registered them
        assertNotNull(rules.method_20746(RankedGameRules.STANDARDIZED_DRAGON_PATH));
        // The default value of UPDATED_RNG_VERSION must be false.
        assertFalse(rules.method_20746(RankedGameRules.UPDATED_RNG_VERSION).method_20753());
        OnlinePlayer me = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        assertNotNull(me);

        LocalRankedSimulator sim = LocalRankedSimulator.getInstance();
        // A private-room init that holds only the local player. The m$init listener should turn it
        // into the client's online match.
        sim.reply("m$init", RankedMatchInitBuilder.buildInit(MatchType.PRIVATE, "ABCDEF", List.of(me), me,
                LocalSponsorPermissionService.getLocalPermission(), new MatchOption()));
        await("m$init listener", 2_000, () -> MCSRRankedSimulatorClient.getOnlineMatch().isPresent());
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().get();
        // The bot's JSON joining must grow the player list from 1 to 2.
        sim.reply("m$join", OnlinePlayer.BOT_PLAYER.toJsonString());
        await("m$join listener", 2_000, () -> match.getPlayers().size() == 2);
    }

    /** TitleScreenMixin's button action → openRankedMenu(client, true) → overlay → RankedMainScreen with its buttons. */
    @Test
    void titleButtonOpensRankedMenu() {
        // The mixin's inject handlers cast `this` to the title screen (needs weaving); its button action is a static lambda.
        Method action = Arrays.stream(TitleScreenMixin.class.getDeclaredMethods())
                .filter(m -> m.isSynthetic() && Modifier.isStatic(m.getModifiers())
                        && Arrays.equals(m.getParameterTypes(), new Class<?>[] {class_4185.class}))
                .findFirst().orElseThrow();
        // The lambda's synthetic method is not public, so it must be made accessible before
        // invoke.
        action.setAccessible(true);
        Object overlay = onClient(() -> {
            try {
                // The action is invoked with a null button, so it must not read its argument.
                // Reflection errors become AssertionError, which onClient reports as a failure.
                action.invoke(null, (class_4185) null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Read on the render thread right after the action runs, while the overlay is still
            // showing and before the ranked screen appears.
            return class_310.method_1551().method_18506();
        });
        assertTrue(overlay instanceof RankedTransitionOverlay);

        // The overlay hands over to RankedMainScreen later, so the test polls for up to 5 seconds.
        await("ranked menu", 5_000, () -> screen() instanceof RankedMainScreen);
        List<String> labels = onClient(() -> class_310.method_1551().field_1755.method_25396().stream()
                .filter(c -> c instanceof class_4185)
                .map(c -> ((class_4185) c).method_25369().getString())
                .collect(Collectors.toList()));
        // Each label is the translated text of "projectelo.button." plus the key. The key is
        // passed as the failure message, so a missing one is named.
        for (String key : List.of("ranked", "casual", "private_room", "weekly_race", "profile", "options")) {
            assertTrue(labels.contains(new class_2588("projectelo.button." + key).getString()), key);
        }
        assertTrue(labels.contains(new class_2588("gui.back").getString()));
    }
}
