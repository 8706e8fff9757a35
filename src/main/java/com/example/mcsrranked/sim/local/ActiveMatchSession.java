package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.world.TimerBridge;

/** Ends the running match: local completion (timer, dragon death) and settlement of a winner. */
public final class ActiveMatchSession {
    private static OnlineMatch completedMatch;

    private ActiveMatchSession() {
    }

    /** Reports the local player's completion once per match, with the in-game time. */
    public static synchronized void finishLocalComplete() {
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null || match == completedMatch) {
            return;
        }
        completedMatch = match;
        LocalRankedSimulator.getInstance().emit("p$complete", TimerBridge.getElapsedMs());
    }

    /** Called when the ender dragon dies; completes the match unless that already happened. */
    public static void tryCompleteLocalMatch() {
        finishLocalComplete();
    }

    /** Settles the current match with the local player or the opponent as winner. */
    public static void finishMatch(LocalRankedSimulator sim, boolean localWon, long timeMs) {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            OnlinePlayer winner = localWon ? MCSRRankedSimulatorClient.LOCAL_PLAYER : match.getPlayersExcludeSpectator().stream()
                    .filter(p -> !p.isMe())
                    .findFirst()
                    .orElse(null);
            MatchResultService.emitEnd(sim, match, winner, timeMs);
        });
    }
}
