/*
 * Simulates a matchmaking queue for every match type except private. scheduleQueueMatch starts
 * seed resolution and schedules a random wait of 2 to 8 seconds, tied to an operation generation.
 * When the wait ends, the work moves to the client's executor, which checks that the same queue is
 * still active, picks an opponent and replies "p$queue". After another 1200 ms it sends "m$init"
 * with the match setup. Each stage checks the generation again, so a cancelled or replaced queue
 * stops the chain.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.QueueType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/** Fake matchmaking queue — emits p$queue / m$init after a short wait. */
public final class LocalMatchmaker {
    private static final int MIN_QUEUE_SEC = 2;
    private static final int MAX_QUEUE_SEC = 8;
    /**
     * Holds queue start times by generation; onMatchFound removes its generation's entry on each
     * of its exit paths.
     */
    private static final ConcurrentHashMap<Integer, Long> queueStartByGeneration = new ConcurrentHashMap<Integer, Long>();

    private LocalMatchmaker() {
    }

    public static void scheduleQueueMatch(LocalRankedSimulator sim, MatchType type, int generation) {
        if (type == MatchType.PRIVATE) return;

        queueStartByGeneration.put(generation, System.currentTimeMillis());
        RankedMatchmakingService.prefetchAsync();
        sim.beginQueueSeedResolve(type);
        // The upper bound of nextInt is exclusive, so the +1 lets 8 be chosen. The chosen delay is
        // also passed on to opponent selection.
        int delaySec = ThreadLocalRandom.current().nextInt(MIN_QUEUE_SEC, MAX_QUEUE_SEC + 1);
        sim.scheduleWhen(generation, () -> dispatchMatchFound(sim, type, generation, delaySec), delaySec, TimeUnit.SECONDS);
    }

    // Matchmaking work runs on the client's worker thread rather than the scheduler thread.
    private static void dispatchMatchFound(LocalRankedSimulator sim, MatchType type, int generation, int queueDelaySec) {
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            onMatchFound(sim, type, generation, queueDelaySec);
        });
    }

    private static void onMatchFound(LocalRankedSimulator sim, MatchType type, int generation, int queueDelaySec) {
        // A newer generation, an inactive queue or a different queued match type all make this run
        // stale, so it ends without replying.
        if (!sim.isOperationActive(generation) || !sim.isQueueActive() || sim.getQueuedMatchType() != type) {
            queueStartByGeneration.remove(generation);
            return;
        }
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local == null) {
            // If no local player exists yet, mod initialization runs once to create one. If it is
            // still null, the match is abandoned.
            MCSRRankedSimulatorClient.onInitializeMod();
            local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        }
        if (local == null) {
            queueStartByGeneration.remove(generation);
            return;
        }
        MatchmakingEloResolver.applyToLocalPlayer(local);
        final OnlinePlayer localPlayer = local;

        OnlinePlayer opponent = pickOpponent(type, localPlayer, queueDelaySec);
        queueStartByGeneration.remove(generation);
        if (type == MatchType.RANKED || type == MatchType.CASUAL) {
            // Only ranked and casual matches wait for the seed started in scheduleQueueMatch, with
            // a 60000 ms limit, before the queue reply is sent.
            sim.setPendingRankedSeed(sim.awaitQueueSeed(type, 60000L));
        }
        sim.reply("p$queue", type.getID(), opponent.toJsonString());
        sim.scheduleWhen(generation, () -> startMatchedGame(sim, type, generation, localPlayer, opponent), 1200L, TimeUnit.MILLISECONDS);
    }

    private static OnlinePlayer pickOpponent(MatchType type, OnlinePlayer local, int queueDelaySec) {
        // The easter-egg opponent takes priority for ranked matches. Ranked otherwise uses the
        // configured queue type, casual uses a casual-queue opponent unless the bot-queue option
        // is on, and every other case gets BOT_PLAYER.
        if (type == MatchType.RANKED && XiamoysEasterEgg.isActive()) {
            return XiamoysEasterEgg.createRankedOpponent();
        }
        SimulatorOptions opt = SimulatorOptions.get();
        QueueType queueType = opt.getMatchQueueType();
        if (type == MatchType.RANKED) {
            return RankedMatchmakingService.createOpponent(local, queueDelaySec, queueType);
        }
        if (type == MatchType.CASUAL && !opt.isBotQueueCasual()) {
            return RankedMatchmakingService.createOpponent(local, queueDelaySec, QueueType.CASUAL);
        }
        return OnlinePlayer.BOT_PLAYER;
    }

    private static void startMatchedGame(LocalRankedSimulator sim, MatchType type, int generation,
                                         OnlinePlayer local, OnlinePlayer opponent) {
        // Unlike onMatchFound, this check does not compare the queued match type again.
        if (!sim.isOperationActive(generation) || !sim.isQueueActive()) return;
        MatchmakingEloResolver.applyToLocalPlayer(local);
        List<OnlinePlayer> players = new ArrayList<OnlinePlayer>();
        // The player list holds the local player first and the opponent second, and buildInit
        // receives it in that order.
        players.add(local);
        players.add(opponent);
        MatchOption option = RankedMatchInitBuilder.defaultQueueOption(type);
        // Either the bot flag or being the BOT_PLAYER instance turns on the fake player, with its
        // level mapped from the configured bot difficulty.
        if (opponent.isBot() || opponent == OnlinePlayer.BOT_PLAYER) {
            option.setAvailableFakePlayer(true);
            option.setFakePlayerLevel(RankedMatchInitBuilder.mapBotDifficulty(SimulatorOptions.get().getBotDifficulty()));
        }
        Object[] init = RankedMatchInitBuilder.buildInit(type, "", players, local,
            LocalSponsorPermissionService.fromRoleType(local.getRoleType()), option);
        sim.reply("m$init", init);
    }

}
