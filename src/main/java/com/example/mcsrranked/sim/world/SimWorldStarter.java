/*
 * Provides entry points for starting match, weekly-race and plain seeded worlds. Each one builds
 * its creator through buildMatchWorldCreator with the same ranked game rule, hardcore flag, queue
 * settings and timer hook. Match entry points defer work to the render thread, tear down the
 * previous session, and open a waiting screen. One path waits for the overlay fade-in on a
 * background thread and then schedules the world. The ranked path instead chains fade-in,
 * fade-out, waiting screen and scheduling through callbacks. When the pre-generate-all-dimensions
 * option is on, the queue count is raised to at least 1.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.RankedTransitionOverlay;
import com.example.mcsrranked.sim.local.MockWeeklyRaceData;
import com.example.mcsrranked.sim.local.WeeklyRaceRuntime;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.vanillafix.RenderTaskQueue;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.class_1928;
import net.minecraft.class_310;

public final class SimWorldStarter {
    private SimWorldStarter() {}

    /**
     * The End and RNG seeds both default to the overworld seed.
     */
    public static void startWeeklyRace(int raceId, long overworldSeed, long netherSeed, boolean practice) {
        startWeeklyRace(raceId, overworldSeed, netherSeed, overworldSeed, overworldSeed, practice);
    }

    public static void startWeeklyRace(int raceId, long overworldSeed, long netherSeed, long theEndSeed, long rngSeed, boolean practice) {
        startWeeklyRace(raceId, overworldSeed, netherSeed, theEndSeed, rngSeed, practice, null, null);
    }

    public static void startWeeklyRace(int raceId, long overworldSeed, long netherSeed, long theEndSeed, long rngSeed, boolean practice,
            MockWeeklyRaceData.RaceInfo requestedRaceInfo, MockWeeklyRaceData.Record ghostTarget) {
        // The runtime is started before the queue is cleared. Math.max raises the race queue size
        // to at least 1 whatever the option holds, so a configured 0 becomes 1.
        WeeklyRaceRuntime.begin(raceId, practice, requestedRaceInfo, ghostTarget);
        MCSRRankedSimulatorClient.clearCurrentQueue();
        MCSRRankedSimulatorClient.resetOnlinePlay();
        int queueSize = SimulatorOptions.get().getWorldQueueSizeRace();
        int queuePriority = SimulatorOptions.get().getWorldQueuePriorityRace();
        startWithTransition(overworldSeed, netherSeed, theEndSeed, rngSeed, Math.max(1, queueSize), queuePriority, practice, null);
    }

    public static void startMatch(long overworldSeed, long netherSeed) {
        // No match is given, so the world is never hardcore, and the timer hook takes the
        // TimerBridge path with no start command. The queue count is 0 and the priority is 3.
        startWithTransition(overworldSeed, netherSeed, overworldSeed, overworldSeed, 0, 3, false, null);
    }

    public static void startWithSeeds(long overworldSeed, long netherSeed, long theEndSeed, long rngSeed, int queueCount, int queuePriority) {
        startWithTransition(overworldSeed, netherSeed, theEndSeed, rngSeed, queueCount, queuePriority, false, null);
    }

    /** 在渲染线程上开始创建对局世界。 */
    public static void startMatchWithOption(OnlineMatch match, long overworldSeed, long netherSeed, long theEndSeed, long rngSeed, int queueCount, int queuePriority) {
        // Only the resource prewarm runs on the caller's thread. Teardown, the overlay and
        // scheduling are queued as a render task.
        class_310 client = class_310.method_1551();
        if (client == null) return;
        WorldCreator.prewarmClientResourcesAsync();
        ((RenderTaskQueue) client).ranked$addRenderTask(() -> beginMatchWorldOnRenderThread(
                client,
                match,
                overworldSeed,
                netherSeed,
                theEndSeed,
                rngSeed,
                queueCount,
                queuePriority));
    }

    /**
     * This follows the same render-task hand-off as startMatchWithOption, but the world is
     * scheduled only after the whole fade-in and fade-out finish.
     */
    public static void startRankedMatchAfterTransition(OnlineMatch match, long overworldSeed, long netherSeed, long theEndSeed, long rngSeed, int queueCount, int queuePriority) {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        WorldCreator.prewarmClientResourcesAsync();
        ((RenderTaskQueue) client).ranked$addRenderTask(() -> beginRankedMatchAfterTransition(
                client,
                match,
                overworldSeed,
                netherSeed,
                theEndSeed,
                rngSeed,
                queueCount,
                queuePriority));
    }

    /** 拆除上一会话，显示过渡层并在淡入完成后开始世界调度。 */
    private static void beginMatchWorldOnRenderThread(
            class_310 client,
            OnlineMatch match,
            long overworldSeed,
            long netherSeed,
            long theEndSeed,
            long rngSeed,
            int queueCount,
            int queuePriority) {
        // The previous session is torn down first, before any overlay or screen is installed.
        WorldSessionTeardown.teardownPreviousSession(client);

        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] Match initializing...");
        int effectiveQueue = queueCount;
        // For example, with the option on, a queueCount of 0 or -2 becomes 1. With the option off,
        // 0 stays 0.
        if (SimulatorOptions.get().isPreGenerateAllDim() && effectiveQueue < 1) {
            effectiveQueue = 1;
        }

        AtomicReference<RankedTransitionOverlay> overlayRef = new AtomicReference<>();
        WorldCreator worldCreator = buildMatchWorldCreator(
                match,
                overworldSeed,
                netherSeed,
                theEndSeed,
                rngSeed,
                effectiveQueue,
                queuePriority,
                () -> fadeOutOverlay(overlayRef));

        var overlay = new RankedTransitionOverlay(component -> {}, false);
        overlayRef.set(overlay);
        client.method_18502(overlay);
        // The waiting screen is opened only after the overlay is installed. The countdown signal
        // runs on the client thread once the world is joined.
        MatchBeginHelper.openWaitingScreenIfNeeded(client);
        fadeInThenStartWorldAsync(
                client,
                overlay,
                worldCreator,
                WorldCreator::signalRankedServerReadyForCountdown);
    }

    private static void beginRankedMatchAfterTransition(
            class_310 client,
            OnlineMatch match,
            long overworldSeed,
            long netherSeed,
            long theEndSeed,
            long rngSeed,
            int queueCount,
            int queuePriority) {
        WorldSessionTeardown.teardownPreviousSession(client);

        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] Ranked match transition (world deferred until idle)...");
        int effectiveQueue = queueCount;
        if (SimulatorOptions.get().isPreGenerateAllDim() && effectiveQueue < 1) {
            effectiveQueue = 1;
        }
        // The setup hook is a no-op because this overlay has already faded out before the world is
        // scheduled.
        WorldCreator worldCreator = buildMatchWorldCreator(
                match,
                overworldSeed,
                netherSeed,
                theEndSeed,
                rngSeed,
                effectiveQueue,
                queuePriority,
                () -> {});

        var overlay = new RankedTransitionOverlay(component -> {}, false);
        client.method_18502(overlay);
        // The callbacks nest, so the waiting screen and world scheduling wait until fade-out
        // completes rather than running during the transition.
        overlay.fadeIn(() -> overlay.fadeOut(() -> {
            MatchBeginHelper.openWaitingScreenIfNeeded(client);
            WorldStartScheduler.schedule(
                    worldCreator,
                    WorldCreator::signalRankedServerReadyForCountdown);
        }));
    }

    private static WorldCreator buildMatchWorldCreator(
            OnlineMatch match,
            long overworldSeed,
            long netherSeed,
            long theEndSeed,
            long rngSeed,
            int queueCount,
            int queuePriority,
            Runnable afterServerSetup) {
        // Hardcore follows the match's HARDCORE flag. With a match, the timer hook starts the
        // timer with the world name and then queues the match's start command. Without a match, it
        // only starts TimerBridge's timer.
        return new WorldCreatorBuilder(overworldSeed, netherSeed)
                .setTheEndSeed(theEndSeed)
                .setRNGSeed(rngSeed)
                .setAllowCommands(true)
                .setHardcore(isHardcore(match))
                .setDeferClientJoin(false)
                .setQueueSettings(queueCount, queuePriority)
                .addGameRulesConsumer(SimWorldStarter::applyRankedGameRules)
                .setAfterServerSetup(afterServerSetup)
                .setTimerConsumer((timer, serverInfo) -> {
                    if (match != null) {
                        SimClientUtils.initTimerAtWorldJoin(match, serverInfo.getWorldName());
                        runStartCommand(match);
                    } else {
                        TimerBridge.startTimer(serverInfo.getWorldName());
                    }
                })
                .build();
    }

    private static void startWithTransition(long overworldSeed, long netherSeed, long theEndSeed, long rngSeed,
            int queueCount, int queuePriority, boolean creativePractice, OnlineMatch practicePreparedMatch) {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        WorldCreator.prewarmClientResourcesAsync();

        // The queue count is clamped the same way as in the match paths: it is raised to 1 only
        // when below 1 and the option is on.
        if (SimulatorOptions.get().isPreGenerateAllDim() && queueCount < 1) {
            queueCount = 1;
        }

        AtomicReference<RankedTransitionOverlay> overlayRef = new AtomicReference<>();
        var worldCreator = buildMatchWorldCreator(
                practicePreparedMatch,
                overworldSeed,
                netherSeed,
                theEndSeed,
                rngSeed,
                queueCount,
                queuePriority,
                () -> fadeOutOverlay(overlayRef));

        var overlay = new RankedTransitionOverlay(component -> {}, false);
        overlayRef.set(overlay);
        client.method_18502(overlay);

        // Teardown happens only when a prepared match is supplied. It runs on the client thread
        // just before scheduling.
        Runnable beginPracticeWorldTransition = () -> {
            if (practicePreparedMatch != null) {
                WorldSessionTeardown.teardownPreviousSession(client);
            }
        };
        fadeInThenStartWorldAsync(client, overlay, worldCreator, null, beginPracticeWorldTransition);
    }

    private static void fadeInThenStartWorldAsync(class_310 client, RankedTransitionOverlay overlay,
            WorldCreator worldCreator, Runnable onWorldJoined) {
        fadeInThenStartWorldAsync(client, overlay, worldCreator, onWorldJoined, null);
    }

    private static void fadeInThenStartWorldAsync(class_310 client, RankedTransitionOverlay overlay,
            WorldCreator worldCreator, Runnable onWorldJoined, Runnable beforeWorldStart) {
        overlay.fadeIn();
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            waitForTransitionFadeIn(overlay);
            // onWorldJoined is wrapped so that it runs on the client thread. A null callback stays
            // null for the scheduler.
            Runnable notifyOnClient = onWorldJoined == null ? null : () -> client.execute(onWorldJoined);
            client.execute(() -> {
                // Any failure in the pre-start hook is logged, and the world is still scheduled.
                try {
                    if (beforeWorldStart != null) {
                        beforeWorldStart.run();
                    }
                } catch (Throwable throwable) {
                    MCSRRankedSimulatorMod.LOGGER.error("[WorldCreator] World pre-start failed", throwable);
                }
                WorldStartScheduler.schedule(worldCreator, notifyOnClient);
            });
        });
    }

    private static void fadeOutOverlay(AtomicReference<RankedTransitionOverlay> overlayRef) {
        RankedTransitionOverlay overlay = overlayRef.get();
        if (overlay != null) {
            overlay.fadeOut();
        }
    }

    /**
     * Returns at once for a null overlay. Otherwise it loops with yield plus a roughly 0.1 ms
     * park, with no timeout, so it blocks its thread for as long as the fade-in stays unfinished.
     */
    private static void waitForTransitionFadeIn(RankedTransitionOverlay overlay) {
        while (overlay != null && !overlay.isFadeInFinished()) {
            Thread.yield();
            LockSupport.parkNanos(100_000L);
        }
    }

    /**
     * Sets one game rule to false, passing null as the second argument. Every creator built by
     * buildMatchWorldCreator applies this.
     */
    public static void applyRankedGameRules(class_1928 rules) {
        rules.method_20746(class_1928.field_19406).method_20758(false, null);
    }

    private static boolean isHardcore(OnlineMatch match) {
        // Only a null match is handled here. The option and its flag are expected to be non-null.
        return match != null && match.getOption().getFlag().isEnableFlag(MatchFlag.Type.HARDCORE);
    }

    /**
     * Stops when there is no match, no option, or a blank command.
     */
    private static void runStartCommand(OnlineMatch match) {
        if (match == null || match.getOption() == null) {
            return;
        }
        String cmd = match.getOption().getCommand();
        if (cmd == null || cmd.trim().isEmpty()) {
            return;
        }

        // Polls every 100 ms, up to 20 times, until client.field_1724 and its field_3944 are both
        // non-null, then sends the command on the client thread. If they never appear, it gives up
        // silently.
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            int attempts = 0;
            while (attempts < 20) { // 2 seconds max
                class_310 client = class_310.method_1551();
                if (client != null && client.field_1724 != null && client.field_1724.field_3944 != null) {
                    String finalCommand = cmd.trim();
                    // This leaves exactly one leading slash: "/time set day" and "time set day"
                    // both become "/time set day".
                    if (finalCommand.startsWith("/")) finalCommand = finalCommand.substring(1);
                    String out = finalCommand;
                    client.execute(() -> client.field_1724.method_3142("/" + out));
                    return;
                }
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ignored) {
                    // Restores the interrupt flag and abandons the command.
                    Thread.currentThread().interrupt();
                    return;
                }
                attempts++;
            }
        });
    }
}
