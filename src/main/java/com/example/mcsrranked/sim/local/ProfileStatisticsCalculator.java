/*
 * Walks the stored matches once, using the player's first Elo change entry in each. From these it
 * counts matches, wins, losses and draws and tracks the peak Elo and the fastest win. Matches with
 * no entry for the player are not counted at all.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.SimEloChange;
import com.example.mcsrranked.sim.model.SimMatchData;

import java.util.List;
import java.util.UUID;

/** Statistics of one player over the stored matches. */
public final class ProfileStatisticsCalculator {
    private ProfileStatisticsCalculator() {
    }

    public static DerivedStats compute(UUID playerUuid, List<SimMatchData> matches, int currentElo) {
        DerivedStats stats = new DerivedStats();
        stats.highestElo = currentElo;
        for (SimMatchData match : matches) {
            SimEloChange change = match.getChanges().stream()
                    .filter(c -> c.getUuid().equals(playerUuid))
                    .findFirst()
                    .orElse(null);
            if (change == null) {
                continue;
            }
            stats.matches++;
            // The peak takes both the pre-match and post-match Elo. For example, old 1200 with
            // change -15 keeps 1200, and old 1200 with +20 gives 1220.
            stats.highestElo = Math.max(stats.highestElo, Math.max(change.getOldElo(), change.getOldElo() + change.getChange()));
            // A match with no winner counts as a draw for this player.
            if (match.getWinner() == null) {
                stats.draws++;
            } else if (match.getWinner().equals(playerUuid)) {
                stats.wins++;
                // Only non-forfeited wins with a positive time compete. 0 means no best yet, so
                // the first such win always sets it.
                if (!match.isForfeited() && match.getTime() > 0L
                        && (stats.bestTimeMs <= 0L || match.getTime() < stats.bestTimeMs)) {
                    stats.bestTimeMs = match.getTime();
                }
            } else {
                stats.losses++;
            }
        }
        return stats;
    }

    public static class DerivedStats {
        /** Peak Elo over the matches and the current Elo. */
        public int highestElo;
        public int matches;
        public int wins;
        public int losses;
        public int draws;
        /** Fastest completed win in ms; 0 without one. */
        public long bestTimeMs;
    }
}
