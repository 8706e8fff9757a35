/*
 * Samples TierTimelineBenchmarkService's generators many times with a fixed-seed Random and checks
 * each timeline produced. The checks are: rows sorted by time, each player's nodes following
 * RANKED_EDITABLE_ORDER from time 0, finish times near the Elo baseline, and the chosen winner
 * finishing first. run and finish are the shared checkers; finish also requires the last node to
 * be COMPLETE_MATCH and returns its time.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.local.MatchEditDraft.WinnerChoice;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchTimelineNodes;
import com.example.mcsrranked.sim.model.SimMatchTimeline;

import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;

import static com.example.mcsrranked.sim.local.TierTimelineBenchmarkService.*;
import static org.junit.jupiter.api.Assertions.*;

class TierTimelineBenchmarkServiceTest {
    /**
     * Random UUIDs for each run; they serve only to tell the two players' rows apart in a mixed
     * list.
     */
    private static final UUID ME = UUID.randomUUID();
    private static final UUID OPP = UUID.randomUUID();
    /**
     * Seed 7 makes every sample repeat from run to run, so a broken bound fails the same way each
     * time. The one instance is drawn from by every call in a test, so reordering the calls
     * changes what each one gets.
     */
    private final Random rng = new Random(7);

    /** The player's rows, checked: every node in run order, from 0, each later than the one before. */
    private static List<SimMatchTimeline> run(List<SimMatchTimeline> rows, UUID uuid) {
        // The mixed list of both players must never go back in time; equal times, including ties
        // between the players, are allowed.
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(rows.get(i).getTime() >= rows.get(i - 1).getTime(), "timeline sorted by time");
        }
        List<SimMatchTimeline> run = rows.stream().filter(r -> r.getUuid().equals(uuid)).collect(Collectors.toList());
        // Using subList(0, run.size()) lets a player stop early, as a loser does, but the nodes
        // must still be a prefix of the order. A run longer than the order makes subList throw.
        List<String> nodes = MatchTimelineNodes.RANKED_EDITABLE_ORDER.subList(0, run.size());
        assertEquals(nodes, run.stream().map(SimMatchTimeline::getType).collect(Collectors.toList()));
        // The first node sits at 0 ms and later nodes rise strictly, so no two nodes of one player
        // share a time.
        assertEquals(0L, run.get(0).getTime());
        for (int i = 1; i < run.size(); i++) {
            assertTrue(run.get(i).getTime() > run.get(i - 1).getTime(), nodes.get(i));
        }
        return run;
    }

    private static long finish(List<SimMatchTimeline> rows, UUID uuid) {
        List<SimMatchTimeline> run = run(rows, uuid);
        assertEquals(MatchSplit.COMPLETE_MATCH.getType(), run.get(run.size() - 1).getType());
        return run.get(run.size() - 1).getTime();
    }

    /** Timelines are ordered, finishes lie within the Elo's bounds, and the chosen winner finishes first, against an elite player too. */
    @Test
    void timelinesOrderedWinnerFirstWithinBounds() {
        for (int i = 0; i < 20; i++) {
            for (int elo : new int[]{300, 900, 1500, 2000}) {
                long base = baselineFinishMs(elo);
                // The spread is 8% of the baseline but never under 15_000 ms. For a 600_000 ms
                // baseline, 8% is 48_000, so finishes from 552_000 to 648_000 pass; below a
                // 187_500 baseline the 15_000 floor takes over.
                long spread = Math.max(15_000L, base * 8 / 100);
                // The full built timeline and the direct estimate must both fit the same bounds,
                // plus an absolute floor of 420_000 ms.
                for (long end : new long[]{finish(buildPlayerTimeline(ME, elo, rng), ME), estimateFinishMs(elo, rng)}) {
                    assertTrue(end >= 420_000L && Math.abs(end - base) <= spread, elo + ": " + end);
                }
            }
            // In both of these cases the lower-rated player is told to win, so the winner choice
            // has to override the Elo baselines.
            List<SimMatchTimeline> won = randomizeByTier(ME, 1500, OPP, 1600, WinnerChoice.LOCAL, rng);
            assertTrue(finish(won, ME) < finish(won, OPP));
            List<SimMatchTimeline> lost = randomizeByTier(ME, 1600, OPP, 1500, WinnerChoice.OPPONENT, rng);
            assertTrue(finish(lost, OPP) < finish(lost, ME));
            // generateFromMatchResult pins the winner's finish to exactly the given 600_000.
            List<SimMatchTimeline> result = generateFromMatchResult(ME, 1500, OPP, 1400, WinnerChoice.OPPONENT, 600_000L, false, rng);
            assertEquals(600_000L, finish(result, OPP));
            // The loser's run must have at least two nodes fewer than the full order.
            assertTrue(run(result, ME).size() < MatchTimelineNodes.RANKED_EDITABLE_ORDER.size() - 1, "the loser stops early");
        }
        // Elo 3100 against 1500 repeats the winner rule where the baselines differ most.
        List<SimMatchTimeline> eliteLost = randomizeByTier(ME, 3100, OPP, 1500, WinnerChoice.OPPONENT, rng);
        assertTrue(finish(eliteLost, OPP) < finish(eliteLost, ME));
        List<SimMatchTimeline> eliteBeaten = randomizeByTier(ME, 1500, OPP, 3100, WinnerChoice.LOCAL, rng);
        assertTrue(finish(eliteBeaten, ME) < finish(eliteBeaten, OPP));
        List<SimMatchTimeline> eliteDraw = randomizeByTier(ME, 3100, OPP, 1500, WinnerChoice.DRAW, rng);
        // A draw must put both finishes within 2_500 ms of each other, despite the wide Elo gap.
        assertTrue(Math.abs(finish(eliteDraw, ME) - finish(eliteDraw, OPP)) <= 2_500L);
        assertEquals(600_000L, finish(generateFromMatchResult(ME, 1500, OPP, 3100, WinnerChoice.LOCAL, 600_000L, false, rng), ME));
    }
}
