/*
 * Checks the seed pool's rules by calling RankedSeedPoolService directly: a recently consumed seed
 * is not picked again, an exhausted pool yields null, and with the API unreachable
 * consumeStagedOrFallback returns a local fallback seed. forgetRecentSeeds is shared with
 * QueueFlowTest, which calls it before each test so that seed history from other tests does not
 * shrink the pool.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.SimTestSupport;
import com.example.mcsrranked.sim.api.RankedApiClient;
import com.example.mcsrranked.sim.model.BastionSeedType;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OverworldSeedType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Rules of RankedSeedPoolService the queues rest on: recent-seed exclusion and the fallback seed. */
class SeedPoolRulesTest {
    @BeforeAll
    static void startMod() throws Exception {
        SimTestSupport.start();
    }

    /** Pushes the seeds of earlier matches out of the pool's recent-seed history (it keeps the last 50). */
    static void forgetRecentSeeds() {
        // Fifty dummy seeds, each varied by i, are marked consumed; with a history of 50, no
        // earlier real seed remains in it.
        for (int i = 1; i <= 50; i++) {
            RankedSeedPoolService.markConsumed(new RankedMatchSeed(900_000 + i, "test", -i, 1L, 1L, 1L,
                    OverworldSeedType.VILLAGE, BastionSeedType.BRIDGE, Collections.emptyList(), Collections.emptyMap()));
        }
        // Dropping staged seeds too means a later consumeStagedOrFallback cannot hand back a seed
        // staged by an earlier test.
        RankedSeedPoolService.clearStaged();
    }

    /** Each API replay seed is used once until 50 others followed; then, or with the API down, the local fallback seed. */
    @Test
    void recentSeedsAreExcludedThenFallbackSeed() {
        forgetRecentSeeds();
        Set<Long> replaySeeds = QueueFlowTest.matchesByReplaySeed().keySet();
        Set<Long> used = new HashSet<>();
        // Picks as many times as there are distinct replay seeds, and each pick must be a new one,
        // so the loop also shows that every replay seed is offered once.
        for (int i = 0; i < replaySeeds.size(); i++) {
            RankedMatchSeed seed = RankedSeedPoolService.pickForMatch(MatchType.RANKED);
            assertNotNull(seed);
            assertTrue(replaySeeds.contains(seed.getOverworldSeed()));
            assertTrue(used.add(seed.getOverworldSeed()), "a recently used seed was picked again");
            RankedSeedPoolService.markConsumed(seed);
        }
        // Every replay seed is now in the recent history, so even a CASUAL pick finds nothing and
        // returns null.
        assertNull(RankedSeedPoolService.pickForMatch(MatchType.CASUAL));

        String apiUrl = System.getProperty("mcsrranked.apiUrl");
        System.setProperty("mcsrranked.apiUrl", "http://127.0.0.1:1");
        try {
            // Confirms the API really is unreachable: get returns null rather than throwing.
            assertNull(RankedApiClient.get("matches?limit=60", true));
            RankedMatchSeed fallback = RankedSeedPoolService.consumeStagedOrFallback(MatchType.RANKED);
            assertEquals("local-fallback", fallback.getSeedId());
            // The fallback must not be a replay seed, and it must still carry a nonzero nether
            // seed and a known overworld type.
            assertFalse(replaySeeds.contains(fallback.getOverworldSeed()));
            assertTrue(fallback.getNetherSeed() != 0L && fallback.getOverworldType() != OverworldSeedType.UNKNOWN);
        } finally {
            System.setProperty("mcsrranked.apiUrl", apiUrl);
        }

        // Clearing the history again makes replay seeds pickable, leaving the pool usable by tests
        // that run after this one.
        forgetRecentSeeds();
        assertNotNull(RankedSeedPoolService.pickForMatch(MatchType.RANKED));
    }
}
