/*
 * Exercises the mixin handler methods directly, without Mixin applying them. Each test sets the
 * state of the live match, invokes a handler by name through reflection on the client thread, then
 * reads whether it cancelled or what it changed. setUp emits a PRIVATE p$queue to get a room match
 * from LocalRankedSimulator and keeps it in match; status edits that match in place. The
 * spectate-at-ends option is saved before each test and restored after it, because worldHidden
 * changes it.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.SimTestSupport;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.RankedTransitionOverlay;
import com.example.mcsrranked.sim.gui.screen.LiveMatchGuiEditScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchWaitingScreen;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.local.*;
import com.example.mcsrranked.sim.mixin.player.ClientPlayNetworkHandlerMixin;
import com.example.mcsrranked.sim.mixin.player.PlayerAdvancementTrackerMixin;
import com.example.mcsrranked.sim.mixin.render.GameRendererMixin;
import com.example.mcsrranked.sim.model.*;
import com.example.mcsrranked.sim.model.race.WeeklyRace;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.*;

import net.minecraft.*;

import org.junit.jupiter.api.*;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import static org.junit.jupiter.api.Assertions.*;

/** The mixins' handlers, called on the Render thread as Mixin would. */
class MixinHooksTest {
    private final class_4587 ms = new class_4587();
    /**
     * The option value from before the test, restored in tearDown.
     */
    private boolean spectate;
    /**
     * The room match opened in setUp; the tests change its status, timer flag and players in
     * place.
     */
    private OnlineMatch match;

    @BeforeEach
    void setUp() throws Exception {
        SimTestSupport.start();
        SimTestSupport.reset();
        spectate = SimulatorOptions.get().isSpectateAtEnds();
        // Emitting p$queue with the PRIVATE type id makes the simulator open a room match, which
        // the next line waits up to 5000 for.
        LocalRankedSimulator.getInstance().emit("p$queue", MatchType.PRIVATE.getID(), "");
        SimTestSupport.await("room match", 5000, () -> MCSRRankedSimulatorClient.getOnlineMatch().isPresent());
        match = MCSRRankedSimulatorClient.getOnlineMatch().get();
    }

    @AfterEach
    void tearDown() {
        SimulatorOptions.get().setSpectateAtEnds(spectate);
        SimTestSupport.reset();
    }

    /** Calls the mixin's handler, adding a CallbackInfo when it takes one; true when it cancelled. */
    private static boolean call(Object mixin, String handler, Object... args) {
        CallbackInfo ci = new CallbackInfo();
        // An anonymous subclass, as made for some mixins below, does not declare the handler, so
        // the lookup moves to its superclass.
        Class<?> type = mixin.getClass().isAnonymousClass() ? mixin.getClass().getSuperclass() : mixin.getClass();
        try {
            // Takes the first declared method with that name, so overloads are not told apart.
            Method m = Arrays.stream(type.getDeclaredMethods()).filter(d -> d.getName().equals(handler)).findFirst().orElseThrow();
            // The arguments are padded to the handler's parameter count. If the handler takes more
            // than was passed, the CallbackInfo fills the first extra slot: passing (ms, 0f) to a
            // three-parameter handler gives (ms, 0f, ci). Any slots after that stay null.
            Object[] all = Arrays.copyOf(args, m.getParameterCount());
            if (all.length > args.length) {
                all[args.length] = ci;
            }
            m.setAccessible(true);
            m.invoke(mixin, all);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, including an exception thrown inside the handler and wrapped
            // as InvocationTargetException, becomes a test failure.
            throw new AssertionError(e);
        }
        // When a caller passes its own CallbackInfoReturnable, ci never reaches the handler, so
        // this returns false.
        return ci.isCancelled();
    }

    private static boolean cancels(Object mixin, String handler, Object... args) {
        // Runs the handler on the client thread; some tests call this only for its side effects
        // and ignore the result.
        return SimTestSupport.onClient(() -> call(mixin, handler, args));
    }

    private void status(MatchStatus status, boolean timerStarted) {
        match.setStatus(status);
        match.setTimerStarted(timerStarted);
    }

    /** Calls InGameHudMixin's TAIL handler with a recording text renderer; returns the lines LiveMatchHud draws. */
    private List<String> hudLines() {
        return SimTestSupport.onClient(() -> {
            List<String> drawn = new ArrayList<>();
            try {
                // Swaps field_1772 on class_310.method_1551() for an anonymous class_327 whose
                // method_27517 records each text's string and returns 0. The handler is called
                // while the swap is in place, then the original object is put back.
                Field renderer = class_310.class.getField("field_1772");
                renderer.setAccessible(true);
                Object original = renderer.get(class_310.method_1551());
                renderer.set(class_310.method_1551(), new class_327() {
                    @Override
                    public int method_27517(class_4587 m, class_5348 text, float x, float y, int color) {
                        drawn.add(text.getString());
                        return 0;
                    }
                });
                call(new InGameHudMixin(), "mcsrranked$renderLiveMatchHud", ms, 0f);
                renderer.set(class_310.method_1551(), original);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return drawn;
        });
    }

    /** While a match is playing, the in-game HUD hook draws each player's latest split; not before. */
    @Test
    void hudHookDrawsProgressWhilePlaying() {
        OnlinePlayer opponent = MockPlayerFactory.createOpponent(MCSRRankedSimulatorClient.LOCAL_PLAYER);
        match.addPlayer(opponent);
        // Only the opponent gets a split; its time, 65_432 ms, is later expected at the end of the
        // opponent's line, in the format TimeFormatUtils produces.
        match.updateSplit(opponent.getUUID(), MatchSplit.ENTER_NETHER, 65_432L);
        status(MatchStatus.COUNTDOWN, false);
        // During COUNTDOWN with no timer started, the handler draws nothing.
        assertEquals(List.of(), hudLines());
        status(MatchStatus.RUNNING, true);
        List<String> lines = hudLines();
        // Two lines: the local player first, then the opponent, whose name is followed by two
        // spaces.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith(MCSRRankedSimulatorClient.LOCAL_PLAYER.getNickname()), lines.get(0));
        assertTrue(lines.get(1).startsWith(opponent.getNickname() + "  "), lines.get(1));
        assertTrue(lines.get(1).endsWith(TimeFormatUtils.timeToStringFormat(65_432L)), lines.get(1));
    }

    /** InGameHudMixin hides the vanilla HUD while the match prepares or a HUD-less ranked screen is open. */
    @Test
    void vanillaHudHidden() {
        String head = "mcsrranked$suppressVanillaHudDuringBootstrap";
        status(MatchStatus.COUNTDOWN, false);
        assertTrue(cancels(new InGameHudMixin(), head, ms, 0f));
        status(MatchStatus.RUNNING, true);
        assertFalse(cancels(new InGameHudMixin(), head, ms, 0f));
        // Opening LiveMatchGuiEditScreen while RUNNING makes the same handler cancel again, so the
        // screen alone is enough.
        SimTestSupport.onClient(() -> {
            class_310.method_1551().method_1507(new LiveMatchGuiEditScreen(null));
            return null;
        });
        assertTrue(cancels(new InGameHudMixin(), head, ms, 0f));
    }

    /** GameRendererMixin hides the world under the overlay, while generating and, unless spectating, at the end. */
    @Test
    void worldHidden() {
        String head = "mcsrranked$hideWorldDuringMatchEntry";
        status(MatchStatus.START_GEN, false);
        assertTrue(cancels(new GameRendererMixin(), head, 0f, 0L, ms));
        status(MatchStatus.END, true);
        // At END the spectate option decides: with it on, the handler lets rendering through; with
        // it off, it cancels.
        SimulatorOptions.get().setSpectateAtEnds(true);
        assertFalse(cancels(new GameRendererMixin(), head, 0f, 0L, ms));
        SimulatorOptions.get().setSpectateAtEnds(false);
        assertTrue(cancels(new GameRendererMixin(), head, 0f, 0L, ms));
        SimulatorOptions.get().setSpectateAtEnds(true);
        // Even with spectating on, an installed RankedTransitionOverlay makes the handler cancel.
        class_310.method_1551().method_18502(new RankedTransitionOverlay(o -> { }, false));
        assertTrue(cancels(new GameRendererMixin(), head, 0f, 0L, ms));
    }

    /** On game join, MatchWaitingScreen replaces the loading screen while the match prepares; outer End spawn choice. */
    @Test
    void gameJoinHooks() throws Exception {
        String redirect = "mcsrranked$redirectLoadingScreenOnGameJoin";
        Object handler = new ClientPlayNetworkHandlerMixin() { };
        status(MatchStatus.START_GEN, false);
        // With START_GEN, the redirect shows MatchWaitingScreen in place of the class_435 it was
        // given; with RUNNING, the given class_435 is shown.
        cancels(handler, redirect, class_310.method_1551(), new class_435());
        assertInstanceOf(MatchWaitingScreen.class, SimTestSupport.screen());
        status(MatchStatus.RUNNING, true);
        cancels(handler, redirect, class_310.method_1551(), new class_435());
        assertInstanceOf(class_435.class, SimTestSupport.screen());

        OnlinePlayer me = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        OnlinePlayer opponent = MockPlayerFactory.createOpponent(me);
        // A separate RANKED match with both players, built only to test the outer End spawn rule.
        OnlineMatch ranked = new OnlineMatch(MatchType.RANKED, "", List.of(me, opponent), me, Set.of(), "", 2, null, new MatchOption(), null);
        // The rule holds for this ranked match only once the opponent's Elo is set to 0, and it
        // does not hold for the PRIVATE room match even with that opponent added.
        assertFalse(RankedOuterEndSpawnService.shouldApply(ranked));
        opponent.setElo(0);
        assertTrue(RankedOuterEndSpawnService.shouldApply(ranked));
        match.addPlayer(opponent);
        assertFalse(RankedOuterEndSpawnService.shouldApply(match));

        List<class_2338> placed = new ArrayList<>();
        // A class_3218 built with null records every position passed to method_8501 and returns
        // true from List.add, so no real world is loaded.
        class_3218 voidEnd = new class_3218(null) {
            @Override
            public boolean method_8501(class_2338 pos, class_2680 state) {
                return placed.add(pos);
            }
        };
        // resolveOuterEndSpawn is private and static, so it is reached through reflection with a
        // null receiver.
        Method resolve = RankedOuterEndSpawnService.class.getDeclaredMethod("resolveOuterEndSpawn", class_3218.class);
        resolve.setAccessible(true);
        class_2338 spawn = (class_2338) resolve.invoke(null, voidEnd);
        // The first recorded position must share method_10263 and method_10260 with the returned
        // spawn, with method_10264 one lower.
        assertEquals(List.of(spawn.method_10263(), spawn.method_10264() - 1, spawn.method_10260()),
                List.of(placed.get(0).method_10263(), placed.get(0).method_10264(), placed.get(0).method_10260()));
    }

    /** A split advancement, once done, records the player's split in a playing match and a running race. */
    @Test
    void advancementRecordsSplit() {
        class_2985 tracker = new class_2985();
        // This subclass answers method_12882 from the real tracker, so the handler sees the
        // progress that method_12878 has just changed.
        Object handler = new PlayerAdvancementTrackerMixin() {
            @Override
            public class_167 method_12882(class_161 advancement) {
                return tracker.method_12882(advancement);
            }
        };
        class_161 stone = new class_161(new class_2960("minecraft", "story/mine_stone"), "get_stone");
        class_161 nether = new class_161(new class_2960("minecraft", "story/enter_the_nether"), "entered_nether");
        WeeklyRace race = new WeeklyRace(1, null);
        race.setRunning(true);
        MCSRRankedSimulatorClient.setCurrentRace(race);
        status(MatchStatus.RUNNING, true);
        // The stone advancement first, then nether twice: stone yields no split, and the repeated
        // nether must not add a second entry.
        for (class_161 advancement : List.of(stone, nether, nether)) {
            String criterion = advancement == stone ? "get_stone" : "entered_nether";
            // tracker.method_12878 runs first and its result is wrapped as the return value the
            // handler reads. That wrapper fills the last parameter, so call's own CallbackInfo is
            // never passed.
            call(handler, "mcsrranked$recordSplit", advancement, criterion,
                    new CallbackInfoReturnable<>(tracker.method_12878(advancement, criterion)));
        }
        // The play log is read on the client thread, the same thread the handler ran on.
        PlayLog log = SimTestSupport.onClient(() -> match.getPlayLog(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID()));
        assertEquals(Set.of(MatchSplit.ENTER_NETHER), log.getSplits().keySet());
        // The running race also gains exactly one timeline, even though the nether criterion was
        // sent twice.
        assertEquals(1, race.getCurrentTimelines().size());
        assertTrue(race.getCurrentTimelines().get(0).toString().startsWith("story.enter_the_nether:"));
    }

    /** The first position packet keeps the waiting screen while the match prepares; once RUNNING it passes through. */
    @Test
    void positionLookKeepsWaitingScreen() {
        String redirect = "mcsrranked$keepMatchWaitingScreenOnPositionLook";
        Object handler = new ClientPlayNetworkHandlerMixin() { };
        status(MatchStatus.START_GEN, false);
        SimTestSupport.onClient(() -> {
            class_310.method_1551().method_1507(new MatchWaitingScreen());
            return null;
        });
        // The redirect gets no second argument here, only the client and the current status to act
        // on.
        cancels(handler, redirect, class_310.method_1551(), null);
        assertInstanceOf(MatchWaitingScreen.class, SimTestSupport.screen());
        status(MatchStatus.RUNNING, true);
        cancels(handler, redirect, class_310.method_1551(), null);
        // Only checks that the waiting screen is gone, not which screen replaced it.
        assertFalse(SimTestSupport.screen() instanceof MatchWaitingScreen);
    }
}
