package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.api.LeaderboardApiResult;
import com.example.mcsrranked.sim.api.RankedApiClient;
import com.example.mcsrranked.sim.model.LeaderboardPlayer;
import com.example.mcsrranked.sim.model.OnlinePlayer;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Rank of an Elo on the API leaderboard merged with the local player. Ranks {@code <= 0} mean unknown.
 */
public final class LeaderboardRankService {
    private static final long CACHE_TTL_MS = 300_000L;

    private static volatile List<LeaderboardPlayer> rows;
    private static volatile long loadedAtMs;

    private LeaderboardRankService() {
    }

    /** Loads the leaderboard when the cached one is missing or old; blocks meanwhile. */
    public static int resolveRank(int elo) {
        List<LeaderboardPlayer> board = rows;
        if (board == null || System.currentTimeMillis() - loadedAtMs > CACHE_TTL_MS) {
            board = load();
        }
        return rankAmong(board, elo);
    }

    /** Uses only the cached leaderboard (loading it in the background when missing); 0 when there is none. */
    public static int resolveRankFromCache(int elo) {
        List<LeaderboardPlayer> board = rows;
        if (board == null) {
            MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(LeaderboardRankService::load);
            return 0;
        }
        return rankAmong(board, elo);
    }

    public static int resolveRankForPlayer(OnlinePlayer player) {
        return resolveRank(player.getElo());
    }

    public static void invalidate() {
        loadedAtMs = 0L;
    }

    private static List<LeaderboardPlayer> load() {
        LeaderboardApiResult api = RankedApiClient.fetchLeaderboard(0, null);
        List<LeaderboardPlayer> board = api != null && api.players != null
                ? LocalDataMerger.mergeLeaderboard(api.players)
                : Collections.emptyList();
        rows = board;
        loadedAtMs = System.currentTimeMillis();
        return board;
    }

    /** 1 + the players above that Elo, the local player's own row not counted. */
    private static int rankAmong(List<LeaderboardPlayer> board, int elo) {
        if (board.isEmpty()) {
            return 0;
        }
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        UUID localUuid = local != null ? local.getUUID() : null;
        int rank = 1;
        for (LeaderboardPlayer row : board) {
            if (!row.getBase().getUUID().equals(localUuid) && row.getSeasonResult().getEloRate() > elo) {
                rank++;
            }
        }
        return rank;
    }
}
