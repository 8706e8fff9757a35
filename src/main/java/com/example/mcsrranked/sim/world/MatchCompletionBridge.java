/*
 * Forwards the timer's completion event to whichever contest is active. A running weekly race
 * takes priority. Otherwise, an online match that is playing or RUNNING is finished through the
 * local session.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.local.ActiveMatchSession;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.race.WeeklyRace;

/**
 * 将计时器的完赛事件转发到 {@link WeeklyRace#onComplete} 或 {@link ActiveMatchSession#finishLocalComplete()}。
 */
public final class MatchCompletionBridge {
    /**
     * Keeps register idempotent, so repeated calls do not add duplicate listeners that would fire
     * the completion more than once.
     */
    private static boolean registered;

    private MatchCompletionBridge() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        TimerBridge.registerCompletionListener(() -> {
            if (MCSRRankedSimulatorClient.getCurrentRace().map(WeeklyRace::isRunning).orElse(false)) {
                MCSRRankedSimulatorClient.getCurrentRace().ifPresent(WeeklyRace::onComplete);
                return;
            }
            MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
                // Completion is ignored if the match has moved to any other status, such as one
                // that has already ended.
                if (match.getStatus().isPlaying() || match.getStatus() == MatchStatus.RUNNING) {
                    ActiveMatchSession.finishLocalComplete();
                }
            });
        });
    }
}
