/*
 * Adds the local player's own weekly race time and rating to leaderboard data. Both public methods
 * work on copies of the input. Each one removes any row with the local player's UUID, inserts a
 * fresh local row, sorts the rows again and numbers positions from 1. The input is returned
 * unchanged when it is null or LOCAL_PLAYER is unset. The race merge is also skipped when
 * resolveLocalBestTime finds no positive time.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.LeaderboardPlayer;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.SimpleSeasonResult;

import java.util.ArrayList;
import java.util.List;

/** Merges real local run / rating into mock API-style payloads. */
public final class LocalDataMerger {
    private LocalDataMerger() {
    }

    public static MockWeeklyRaceData.RaceInfo mergeWeeklyRace(MockWeeklyRaceData.RaceInfo info) {
        if (info == null || MCSRRankedSimulatorClient.LOCAL_PLAYER == null) return info;
        int timeMs = resolveLocalBestTime(info);
        if (timeMs <= 0) return info;

        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        List<MockWeeklyRaceData.Record> board = info.leaderboard != null
            ? new ArrayList<MockWeeklyRaceData.Record>(info.leaderboard)
            : new ArrayList<MockWeeklyRaceData.Record>();
        // Removing by UUID before adding stops the local player from appearing twice when the
        // source already listed them.
        board.removeIf(rec -> rec.player.getUUID().equals(local.getUUID()));
        board.add(new MockWeeklyRaceData.Record(0, local, timeMs, true));
        // Sorting by ascending time puts the fastest first. For example, rivals at 300000 and
        // 360000 with a local time of 330000 leave the local record at position 2.
        board.sort((a, b) -> Integer.compare(a.timeMs, b.timeMs));
        for (int i = 0; i < board.size(); i++) {
            MockWeeklyRaceData.Record old = board.get(i);
            board.set(i, new MockWeeklyRaceData.Record(i + 1, old.player, old.timeMs, old.replayExist));
        }
        // The first isMe() record becomes the user row. If none matches, a position-0 record is
        // built so the result always has a user.
        MockWeeklyRaceData.Record user = null;
        for (MockWeeklyRaceData.Record r : board) {
            if (r.player.isMe()) {
                user = r;
                break;
            }
        }
        if (user == null) user = new MockWeeklyRaceData.Record(0, local, timeMs, true);
        return new MockWeeklyRaceData.RaceInfo(info.id, info.endDate, board, user, info.seeds);
    }

    /** Local recorded finish for this week only; 0 means not finished. */
    static int resolveLocalBestTime(MockWeeklyRaceData.RaceInfo info) {
        if (info == null) return 0;
        // Keeps the smallest positive time from three sources: the stored weekly value, the info's
        // user record if it is the local player, and every local leaderboard record. Zero or
        // negative times are ignored, so a stored 400000 and a user time of 380000 give 380000.
        int best = 0;
        int stored = LocalSimulationData.getWeeklyRaceTimeMs(info.id);
        if (stored > 0) best = stored;
        if (info.user != null && info.user.player != null && info.user.player.isMe() && info.user.timeMs > 0) {
            best = best <= 0 ? info.user.timeMs : Math.min(best, info.user.timeMs);
        }
        if (info.leaderboard != null) {
            for (MockWeeklyRaceData.Record r : info.leaderboard) {
                if (r.player.isMe() && r.timeMs > 0) {
                    best = best <= 0 ? r.timeMs : Math.min(best, r.timeMs);
                }
            }
        }
        return best;
    }

    public static List<LeaderboardPlayer> mergeLeaderboard(List<LeaderboardPlayer> apiRows) {
        if (apiRows == null || MCSRRankedSimulatorClient.LOCAL_PLAYER == null) return apiRows;

        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        List<LeaderboardPlayer> rows = new ArrayList<LeaderboardPlayer>();
        for (LeaderboardPlayer p : apiRows) {
            if (!p.getBase().getUUID().equals(local.getUUID())) {
                rows.add(p);
            }
        }

        int elo = LocalSimulationData.getElo();
        // The second and third values are 0 placeholders; the loop below replaces the second one
        // with the row's position.
        rows.add(new LeaderboardPlayer(local, new SimpleSeasonResult(elo, 0, 0)));
        // Sorts by highest rating first. List.sort is stable, so when ratings are equal the local
        // row, added last, stays below the API rows.
        rows.sort((a, b) -> Integer.compare(b.getSeasonResult().getEloRate(), a.getSeasonResult().getEloRate()));

        for (int i = 0; i < rows.size(); i++) {
            LeaderboardPlayer p = rows.get(i);
            SimpleSeasonResult sr = p.getSeasonResult();
            // Each row is rebuilt rather than changed in place. The rating and phase points are
            // kept and the second value becomes the 1-based position.
            rows.set(i, new LeaderboardPlayer(p.getBase(),
                new SimpleSeasonResult(sr.getEloRate(), i + 1, sr.getPhasePoint())));
        }
        return rows;
    }
}
