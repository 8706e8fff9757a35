/*
 * Starts a weekly-race world from a RaceInfo. It first registers the race with WeeklyRaceRuntime
 * and clears the queue and online-play state. It then builds a WorldCreator whose hooks keep the
 * current WeeklyRace's replay, running/practicing flags, timer and game rules in step as the world
 * is left, reset or set up. A transition overlay fades in, a background thread waits for that
 * fade-in to finish, and then the client thread hands the creator to WorldStartScheduler. The
 * overlay fades out once server setup completes.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.MessageToast;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.RankedTransitionOverlay;
import com.example.mcsrranked.sim.local.MockWeeklyRaceData;
import com.example.mcsrranked.sim.local.WeeklyRaceRuntime;
import com.example.mcsrranked.sim.model.race.WeeklyRace;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.class_1934;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_435;
import net.minecraft.class_437;

public final class SimRaceWorldStarter {
    private SimRaceWorldStarter() {}

    /**
     * Returns without effect when raceInfo or the client is null. ghostTarget is only passed on to
     * WeeklyRaceRuntime.
     */
    public static void startFromRaceInfo(MockWeeklyRaceData.RaceInfo raceInfo, boolean practice,
            MockWeeklyRaceData.Record ghostTarget) {
        if (raceInfo == null) return;
        class_310 client = class_310.method_1551();
        if (client == null) return;
        WorldCreator.prewarmClientResourcesAsync();
        setTimerCategoryAny();
        WeeklyRaceRuntime.beginForWorldStart(raceInfo.id, raceInfo, ghostTarget);
        // This must follow beginForWorldStart. It prefers the RaceInfo of the race that call made
        // current, and falls back to the argument when no race is current.
        MockWeeklyRaceData.RaceInfo currentRaceInfo = MCSRRankedSimulatorClient.getCurrentRace()
                .map(WeeklyRace::getRaceInfo)
                .orElse(raceInfo);
        // A race without seeds shows a loading toast and stops here, before the queue, online play
        // or screen are touched.
        if (currentRaceInfo == null || currentRaceInfo.seeds == null) {
            client.execute(() -> client.method_1566().method_1999(new MessageToast(new class_2588("projectelo.text.loading_server"))));
            return;
        }
        // In practice mode the race is marked not running and practicing, with initReplay(false).
        // Otherwise it is marked running and not practicing, with initReplay(true).
        MCSRRankedSimulatorClient.getCurrentRace().ifPresent(r -> {
            if (practice) {
                r.setRunning(false);
                r.setPracticing(true);
                r.initReplay(false);
            } else {
                r.setRunning(true);
                r.setPracticing(false);
                r.initReplay(true);
            }
        });
        MCSRRankedSimulatorClient.clearCurrentQueue();
        MCSRRankedSimulatorClient.resetOnlinePlay();
        class_435 progressScreen = new class_435();
        RankedScreenNavigation.openScreenDirect(client, progressScreen);

        // Each hook looks up the current race when it fires rather than capturing one, so it acts
        // on whichever race is current at that time. If no race is current, the hook does nothing.
        WorldCreatorBuilder creatorBuilder = new WorldCreatorBuilder(currentRaceInfo.seeds.overworldSeed, currentRaceInfo.seeds.netherSeed)
                .setTheEndSeed(currentRaceInfo.seeds.theEndSeed)
                .setRNGSeed(currentRaceInfo.seeds.rngSeed)
                .setBeforeLeave(() -> MCSRRankedSimulatorClient.getCurrentRace().ifPresent(WeeklyRace::resetReplay))
                .setBeforeReset(() -> MCSRRankedSimulatorClient.getCurrentRace().ifPresent(r -> {
                    if (r.isPracticing()) {
                        r.setPracticing(true);
                    } else {
                        MockWeeklyRaceData.RaceInfo ri = r.getRaceInfo();
                        // The outdated warning appears only when the race's endDate is earlier
                        // than now. The run is still set running afterwards.
                        if (ri != null && ri.endDate.getTime() < System.currentTimeMillis()) {
                            class_310 mc = class_310.method_1551();
                            if (mc != null) {
                                mc.execute(() -> mc.method_1566().method_1999(new MessageToast(new class_2588("projectelo.text.race_outdated_warning"))));
                            }
                        }
                        r.setRunning(true);
                    }
                }))
                .setTimerConsumer((timer, serverInfo) -> MCSRRankedSimulatorClient.getCurrentRace().ifPresent(WeeklyRace::resetTimer))
                .addGameRulesConsumer(rules -> MCSRRankedSimulatorClient.getCurrentRace().ifPresent(race -> race.getGameRuleConsumer().accept(rules)))
                .setAllowCommands(true)
                .setQueueSettings(SimulatorOptions.get().getWorldQueueSizeRace(), SimulatorOptions.get().getWorldQueuePriorityRace());
        if (practice) {
            // 按住 Shift 时以创造模式练习
            boolean isCreative = class_437.method_25442();
            creatorBuilder.setDefaultGameMode(isCreative ? class_1934.field_9220 : class_1934.field_9215);
        }
        // The creator is built before the overlay exists, so the setup hook reads the overlay
        // through this reference. If the hook fired before the reference was set, nothing would
        // fade out.
        AtomicReference<RankedTransitionOverlay> overlayRef = new AtomicReference<>();
        WorldCreator worldCreator = creatorBuilder.setAfterServerSetup(() -> {
            var transitionOverlay = overlayRef.get();
            if (transitionOverlay != null) {
                transitionOverlay.fadeOut();
            }
        }).build();

        var overlay = new RankedTransitionOverlay(component -> {}, false);
        overlayRef.set(overlay);
        client.method_18502(overlay);
        overlay.fadeIn();
        // The wait runs off the client thread and polls about every 0.1 ms (100_000 ns) with no
        // timeout. Scheduling is posted back to the client thread.
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            while (overlay != null && !overlay.isFadeInFinished()) {
                Thread.yield();
                LockSupport.parkNanos(100_000L);
            }
            client.execute(() -> WorldStartScheduler.schedule(worldCreator));
        });
    }

    /**
     * Reflection avoids a compile-time dependency on the timer mod. A missing class or method, or
     * a failing invoke, is swallowed, leaving the category unchanged.
     */
    private static void setTimerCategoryAny() {
        try {
            Class<?> inGameTimerClass = Class.forName("com.redlimerl.speedrunigt.timer.InGameTimer");
            Object timer = inGameTimerClass.getMethod("getInstance").invoke(null);
            inGameTimerClass.getMethod("setCategory", String.class, boolean.class).invoke(timer, "any", false);
        } catch (ReflectiveOperationException ignored) {
            // SpeedrunIGT unavailable; race still starts through WorldCreator.
        }
    }
}
