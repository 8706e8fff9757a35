/*
 * Checks matchmaking's choice of opponent against Elo-spread rules. With the profile Elo at 2000,
 * the API leaderboard players drawn over 100 tries must be exactly those within the spread for the
 * wait time. With the profile Elo at 3000, every opponent drawn must be synthetic, and the largest
 * distance over 300 draws must stay within the cap yet come close to it. The profile snapshot's
 * Elo is changed directly and restored in finally, and the assertion on MatchmakingEloResolver
 * shows the resolved Elo follows it.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.SimTestSupport;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.QueueType;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Rules of RankedMatchmakingService / MatchmakingEloResolver the queues rest on. */
class MatchmakingRulesTest {
    @BeforeAll
    static void startMod() throws Exception {
        SimTestSupport.start();
    }

    /** Largest Elo distance of 300 opponents from the profile's Elo; fails when one is an API player or too far off. */
    private static int widestSynthetic(int queueSec, QueueType type, int bound) {
        // The player is copied from the local player's JSON on each call. At 2000 Elo the same
        // copy is checked below to carry the profile's Elo.
        OnlinePlayer me = OnlinePlayer.of(MCSRRankedSimulatorClient.LOCAL_PLAYER.toJsonString());
        Set<String> apiNames = QueueFlowTest.apiNicknames();
        int widest = 0;
        for (int i = 0; i < 300; i++) {
            OnlinePlayer opponent = RankedMatchmakingService.createOpponent(me, queueSec, type);
            assertFalse(apiNames.contains(opponent.getNickname()));
            widest = Math.max(widest, Math.abs(opponent.getElo() - me.getElo()));
        }
        // bound is the cap for this queue and wait. The callers also require the widest distance
        // to come near it, so 300 draws must both stay inside the cap and spread out toward it.
        assertTrue(widest <= bound, type + " " + queueSec + "s: " + widest + " > " + bound);
        return widest;
    }

    private static Set<String> apiPlayersWithin(int elo, int spread) {
        Set<String> names = new HashSet<>();
        QueueFlowTest.DATA.getAsJsonArray("leaderboard").forEach(p -> {
            // The range is inclusive at both ends: elo 2000 with spread 75 takes eloRate 1925
            // through 2075.
            if (Math.abs(p.getAsJsonObject().get("eloRate").getAsInt() - elo) <= spread) {
                names.add(p.getAsJsonObject().get("nickname").getAsString());
            }
        });
        return names;
    }

    /** The spread widens with queue time up to its cap; API players only within it, else a synthetic opponent. */
    @Test
    void spreadWidensWithQueueTime() {
        LocalProfileStore.ProfileSnapshot profile = LocalProfileStore.get();
        int savedElo = profile.elo;
        try {
            profile.elo = 2000;
            OnlinePlayer me = OnlinePlayer.of(MCSRRankedSimulatorClient.LOCAL_PLAYER.toJsonString());
            Set<String> shortWait = new HashSet<>();
            Set<String> longWait = new HashSet<>();
            for (int i = 0; i < 100; i++) {
                // Waits of 2 s and 8 s in the matchmaking queue are compared below with spreads of
                // 75 and 150.
                shortWait.add(RankedMatchmakingService.createOpponent(me, 2, QueueType.MATCHMAKING).getNickname());
                longWait.add(RankedMatchmakingService.createOpponent(me, 8, QueueType.MATCHMAKING).getNickname());
            }
            assertEquals(2000, me.getElo());
            // Set equality, not subset: in 100 tries every API player in range must be drawn and
            // none outside it.
            assertEquals(apiPlayersWithin(2000, 75), shortWait);
            assertEquals(apiPlayersWithin(2000, 150), longWait);

            profile.elo = 3000;
            assertEquals(3000, MatchmakingEloResolver.resolveAuthoritativeElo());
            assertTrue(widestSynthetic(2, QueueType.MATCHMAKING, 75) > 60);
            assertTrue(widestSynthetic(8, QueueType.MATCHMAKING, 150) > 125);
            // The casual queue allows a wider spread for the same wait, 225 at 8 s against 150 for
            // matchmaking, rising to 250 at 30 s.
            assertTrue(widestSynthetic(8, QueueType.CASUAL, 225) > 200);
            assertTrue(widestSynthetic(30, QueueType.CASUAL, 250) > 225);
        } finally {
            // Restored in finally so a failed assertion does not leave later tests at 3000 Elo.
            profile.elo = savedElo;
        }
    }
}
