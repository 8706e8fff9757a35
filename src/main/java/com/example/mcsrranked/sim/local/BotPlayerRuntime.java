/*
 * Simulates a bot opponent in a local ranked match: derives the bot's Elo from the fake-player
 * level and the local Elo, gets a finish time and a split timeline from the tier benchmark
 * service, and queues split replies and a finish on the simulator's scheduler. Every queued task
 * first checks that the match is still running. Only the finish task is stored, so cancel reaches
 * it alone.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.BotDifficulty;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchTimelineNodes;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.SimMatchTimeline;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/**
 * BOT fake-player finish scheduling. Delay depends on fakePlayerLevel + tier benchmark.
 */
public final class BotPlayerRuntime {
    /**
     * Holds at most one pending finish task across all matches; scheduleForMatch replaces it and
     * cancel clears it.
     */
    private static ScheduledFuture<?> botFinishTask;

    private BotPlayerRuntime() {
    }

    public static void scheduleForMatch(LocalRankedSimulator sim, OnlineMatch match) {
        // Runs before the availability checks, so a match without a bot still drops an earlier
        // finish task.
        cancel();
        if (match == null || !match.getOption().isAvailableFakePlayer()) return;
        boolean hasBot = match.getPlayers().stream().anyMatch(OnlinePlayer::isBot);
        if (!hasBot) return;

        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        int localElo = local != null ? local.getElo() : 1000;
        int botElo = botEffectiveElo(match.getOption().getFakePlayerLevel(), localElo);
        // Seeding with botElo repeats the finish time for equal Elo values; the Elo itself varies
        // per call.
        long delayMs = TierTimelineBenchmarkService.estimateFinishMs(botElo, new Random(botElo ^ 0x5A17L));

        scheduleTimeline(sim, match, delayMs, botElo);

        botFinishTask = sim.getScheduler().schedule(() -> {
            // Skips when the match stopped running or the local player already completed.
            if (match.getStatus() != MatchStatus.RUNNING || match.isLocalCompleted()) return;
            ActiveMatchSession.finishMatch(sim, false, delayMs);
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    public static void cancel() {
        if (botFinishTask != null) {
            // Passing false lets a finish task that has already started run to the end.
            botFinishTask.cancel(false);
            botFinishTask = null;
        }
    }

    /**
     * Base is the local Elo floored at 100. Example: a local Elo of 1500 gives 1680 to 1799 on
     * HARD, capped at 2400, and 1221 to 1300 on EASY, floored at 400. NORMAL stays within 60 of
     * base and any other level within 150, both clamped to 400 to 2200.
     */
    private static int botEffectiveElo(BotDifficulty difficulty, int localElo) {
        int base = Math.max(100, localElo);
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        switch (difficulty) {
            case EASY:
                return Math.max(400, base - 200 - rng.nextInt(80));
            case HARD:
                return Math.min(2400, base + 180 + rng.nextInt(120));
            case NORMAL:
                return clamp(base + rng.nextInt(-60, 61), 400, 2200);
            default:
                return clamp(base + rng.nextInt(-150, 151), 400, 2200);
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static void scheduleTimeline(LocalRankedSimulator sim, OnlineMatch match, long totalMs, int botElo) {
        OnlinePlayer bot = match.getPlayers().stream().filter(OnlinePlayer::isBot).findFirst().orElse(null);
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (bot == null || local == null) return;

        Random rng = new Random(botElo ^ match.hashCode());
        List<SimMatchTimeline> botPath = TierTimelineBenchmarkService.buildPlayerTimeline(bot.getUUID(), botElo, rng);
        for (SimMatchTimeline row : botPath) {
            if (!MatchTimelineNodes.isTimelineNodeForMatch(row.getType(), match)) continue;
            MatchSplit split = MatchSplit.fromString(row.getType());
            if (!split.shouldDisplay()) continue;
            // Negative row times become zero, so those splits fire at once.
            long t = Math.max(0L, row.getTime());
            sim.getScheduler().schedule(() -> {
                if (match.getStatus() != MatchStatus.RUNNING) return;
                sim.reply("m$timeline", bot.getUUID().toString(), split.getType(), t, -1);
            }, t, TimeUnit.MILLISECONDS);
        }

        // With no benchmark rows, seven splits land at eighths of the total, each at least one
        // second in. Example: a total of 80000 puts STARTED at 10000 and ENTER_END at 70000,
        // before the finish.
        if (botPath.isEmpty()) {
            MatchSplit[] splits = new MatchSplit[]{MatchSplit.STARTED, MatchSplit.ENTER_NETHER,
                MatchSplit.ENTER_BASTION, MatchSplit.ENTER_FORTRESS, MatchSplit.BLINDED, MatchSplit.EYE_SPY,
                MatchSplit.ENTER_END};
            for (int i = 0; i < splits.length; i++) {
                long t = Math.max(1000L, (long) (totalMs * ((i + 1) / 8.0)));
                MatchSplit split = splits[i];
                sim.getScheduler().schedule(() -> {
                    if (match.getStatus() != MatchStatus.RUNNING) return;
                    sim.reply("m$timeline", bot.getUUID().toString(), split.getType(), t, -1);
                }, t, TimeUnit.MILLISECONDS);
            }
        }
    }
}
