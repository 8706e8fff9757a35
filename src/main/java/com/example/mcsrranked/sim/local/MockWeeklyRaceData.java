/*
 * Builds a week's race info from its week id alone. A Random seeded from the id gives the four
 * world seeds and then the leaderboard finish times. The end date is week 1's end plus whole
 * weeks, and currentWeekId maps the clock back to the id that create expects.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.race.RaceFlag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Weekly races made locally: the seeds and end date follow from the week id, the leaderboard holds mock players.
 * Week 1 ends on {@link #WEEK_ONE_END_MS}; every week lasts seven days.
 */
public final class MockWeeklyRaceData {
    private static final long WEEK_MS = 7L * 24L * 60L * 60L * 1000L;
    private static final long WEEK_ONE_END_MS = 1704067200000L + WEEK_MS; // 2024-01-01T00:00Z + 7 days
    private static final int LEADERBOARD_SIZE = 20;

    private MockWeeklyRaceData() {
    }

    public static RaceInfo create(int weekId) {
        // Draw order matters: the four seeds come first, in overworld, nether, end, rng order,
        // then one finish estimate per leaderboard entry. So the same week id always yields the
        // same seeds.
        Random rng = new Random(0x5EEDL * 31L + weekId);
        RaceSeeds seeds = new RaceSeeds(rng.nextLong(), rng.nextLong(), rng.nextLong(), rng.nextLong(), null);
        // Falls back to a fresh mock local player when the client has none, so opponents can still
        // be generated.
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER != null
                ? MCSRRankedSimulatorClient.LOCAL_PLAYER : MockPlayerFactory.createLocalPlayer();
        List<Record> leaderboard = new ArrayList<>();
        for (int i = 0; i < LEADERBOARD_SIZE; i++) {
            OnlinePlayer player = MockPlayerFactory.createOpponent(local);
            // The estimate is cast to int, which holds finish times up to about 24.8 days in
            // milliseconds.
            int timeMs = (int) TierTimelineBenchmarkService.estimateFinishMs(player.getElo(), rng);
            leaderboard.add(new Record(0, player, timeMs, true));
        }
        // Week n ends n - 1 weeks after week 1's end; for example, week 3 ends at WEEK_ONE_END_MS
        // + 2 * 604,800,000 ms. The product is computed as a long because WEEK_MS is a long.
        return new RaceInfo(weekId, new Date(WEEK_ONE_END_MS + (weekId - 1) * WEEK_MS),
                WeeklyRaceLeaderboardStore.normalizeTopEntries(leaderboard), null, seeds);
    }

    /** The id of the week whose race is running now. */
    public static int currentWeekId() {
        // Counts whole weeks since week 1's start (its end minus one week) and adds 1. For
        // example, 10 days after that start gives 10 / 7 = 1, so week 2. Division truncates toward
        // zero, so a time less than a week before the start also yields week 1.
        return (int) ((System.currentTimeMillis() - (WEEK_ONE_END_MS - WEEK_MS)) / WEEK_MS) + 1;
    }

    public static class Record {
        public final int rank;
        public final OnlinePlayer player;
        public final int timeMs;
        public final boolean replayExist;

        public Record(int rank, OnlinePlayer player, int timeMs, boolean replayExist) {
            this.rank = rank;
            this.player = player;
            this.timeMs = timeMs;
            this.replayExist = replayExist;
        }
    }

    public static class RaceInfo {
        public final int id;
        public final Date endDate;
        public final List<Record> leaderboard;
        public final Record user;
        public final RaceSeeds seeds;

        public RaceInfo(int id, Date endDate, List<Record> leaderboard, Record user, RaceSeeds seeds) {
            this.id = id;
            this.endDate = endDate;
            this.leaderboard = leaderboard;
            this.user = user;
            this.seeds = seeds;
        }
    }

    public static class RaceSeeds {
        public final long overworldSeed;
        public final long netherSeed;
        public final long theEndSeed;
        public final long rngSeed;
        /** Race rules; null keeps the defaults. */
        public final RaceFlag flags;

        public RaceSeeds(long overworldSeed, long netherSeed, long theEndSeed, long rngSeed, RaceFlag flags) {
            this.overworldSeed = overworldSeed;
            this.netherSeed = netherSeed;
            this.theEndSeed = theEndSeed;
            this.rngSeed = rngSeed;
            this.flags = flags;
        }
    }
}
