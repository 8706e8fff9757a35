/*
 * During a local match, schedules the first non-bot opponent's splits as delayed tasks on the
 * simulator's scheduler, and each task sends that split as an m$timeline reply at its recorded
 * time. Rows come from the match's ranked timelines for that opponent, or are generated from their
 * Elo when there are none. Every future goes into one shared list, and cancel, which also runs at
 * the start of each scheduling, drops the previous match's pending splits.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchTimelineNodes;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.SimMatchTimeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Replays the human opponent's splits during a running match: the ranked seed's timelines of that player when
 * the seed came from an API match with them, else a timeline for the opponent's Elo. Bots are left to
 * {@link BotPlayerRuntime}.
 */
public final class OpponentTimelineSimulator {
    private static final List<ScheduledFuture<?>> TASKS = new CopyOnWriteArrayList<>();

    private OpponentTimelineSimulator() {
    }

    public static void scheduleForMatch(LocalRankedSimulator sim, OnlineMatch match) {
        cancel();
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (match == null || local == null) {
            return;
        }
        OnlinePlayer opponent = match.getPlayersExcludeSpectator().stream()
                .filter(p -> !p.isBot() && !p.getUUID().equals(local.getUUID()))
                .findFirst()
                .orElse(null);
        if (opponent == null) {
            return;
        }
        String uuid = opponent.getUUID().toString();

        List<SimMatchTimeline> rows = new ArrayList<>();
        for (SimMatchTimeline row : match.getRankedTimelines()) {
            if (row.getUuid().equals(opponent.getUUID())) {
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            // The fallback Random mixes the opponent's Elo with the match's hash code, so a
            // generated timeline depends on this match object and not only on the Elo.
            rows = TierTimelineBenchmarkService.buildPlayerTimeline(opponent.getUUID(), opponent.getElo(),
                    new Random(opponent.getElo() ^ match.hashCode()));
        }

        // Rows become delays from now, so they assume scheduling happens when the match starts.
        // Other than completion, a row is replayed only when its type parses to a displayable
        // split that is not a forfeit or leave and is a timeline node for this match; unparsed
        // types are dropped.
        for (SimMatchTimeline row : rows) {
            MatchSplit split = MatchSplit.fromString(row.getType());
            // Negative row times are clamped to 0, so those splits fire at once.
            long t = Math.max(0L, row.getTime());
            // A completion row, when it fires, replies and then finishes the match with the
            // opponent's time t, unless the match is no longer running or the local player has
            // already completed.
            if (split == MatchSplit.COMPLETE_MATCH) {
                schedule(sim, () -> {
                    if (match.getStatus() != MatchStatus.RUNNING || match.isLocalCompleted()) return;
                    sim.reply("m$timeline", uuid, split.getType(), t, -1);
                    ActiveMatchSession.finishMatch(sim, false, t);
                }, t);
            } else if (split != null && split.shouldDisplay() && split != MatchSplit.FORFEIT_MATCH
                    && split != MatchSplit.LEAVE_MATCH && MatchTimelineNodes.isTimelineNodeForMatch(row.getType(), match)) {
                schedule(sim, () -> {
                    if (match.getStatus() != MatchStatus.RUNNING) return;
                    sim.reply("m$timeline", uuid, split.getType(), t, -1);
                }, t);
            }
        }
    }

    public static void cancel() {
        for (ScheduledFuture<?> task : TASKS) {
            // cancel(false) lets a task that is already running finish, which is why each task
            // checks the match status itself before replying.
            task.cancel(false);
        }
        TASKS.clear();
    }

    private static void schedule(LocalRankedSimulator sim, Runnable task, long delayMs) {
        TASKS.add(sim.getScheduler().schedule(task, delayMs, TimeUnit.MILLISECONDS));
    }
}
