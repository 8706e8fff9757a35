package com.example.mcsrranked.sim.local;

/**
 * A week's race info. The mock leaderboard is stored on first load, so that it stays the same and local finishes
 * are ranked on it ({@link WeeklyRaceLeaderboardStore#recordLocalFinish}).
 */
public final class WeeklyRaceCache {
    private WeeklyRaceCache() {
    }

    public static MockWeeklyRaceData.RaceInfo load(int weekId) {
        MockWeeklyRaceData.RaceInfo info = MockWeeklyRaceData.create(weekId);
        if (!WeeklyRaceLeaderboardStore.hasStoredBoard(weekId)) {
            WeeklyRaceLeaderboardStore.setRecords(weekId, info.leaderboard);
        }
        return WeeklyRaceLeaderboardStore.applyToRaceInfo(info);
    }
}
