/*
 * Adds a hidden player that is switched on by searching for a fixed nickname. The search flips a
 * shared flag. While the flag is set, weekly race data is rebuilt with that player first and the
 * other entries moved down one rank. A ranked opponent with the same identity can also be built.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public final class XiamoysEasterEgg {
    public static final String NICKNAME = "quillfern";
    /**
     * The name-based UUID comes from a fixed string, so it is the same on every run. The field is
     * named UUID, which hides the class name, so the class is written in full.
     */
    public static final UUID UUID = java.util.UUID.nameUUIDFromBytes("mcsrranked-sim:quillfern".getBytes(StandardCharsets.UTF_8));

    /**
     * The flag is volatile, so a toggle made on one thread is seen by readers on other threads.
     */
    private static volatile boolean active;

    private XiamoysEasterEgg() {
    }

    public static boolean isActive() {
        return active;
    }

    public static void toggleFromSearch(String raw) {
        // The match ignores case and surrounding spaces, so " QuillFern " toggles the flag. Any
        // other input leaves it unchanged.
        if (raw == null || !NICKNAME.equalsIgnoreCase(raw.trim())) {
            return;
        }
        active = !active;
        MCSRRankedSimulatorMod.LOGGER.info("[XiamoysEasterEgg] {}", active ? "enabled" : "disabled");
    }

    public static OnlinePlayer createRankedOpponent() {
        // The upper bound of nextInt is exclusive, so elo falls in 1500 to 1800.
        int elo = ThreadLocalRandom.current().nextInt(1500, 1801);
        int rank = LeaderboardRankService.resolveRankFromCache(elo);
        // A cache result of zero or less falls back to the direct lookup.
        if (rank <= 0) rank = LeaderboardRankService.resolveRank(elo);
        return new OnlinePlayer(UUID, NICKNAME, elo, rank, "cn",
            PlayerTier.fromScore(elo), false, false, PlayerStatus.ONLINE);
    }

    public static MockWeeklyRaceData.RaceInfo applyWeeklyRace(MockWeeklyRaceData.RaceInfo info) {
        if (!active || info == null) return info;

        List<MockWeeklyRaceData.Record> board = new ArrayList<>();
        if (info.leaderboard != null) {
            for (MockWeeklyRaceData.Record record : info.leaderboard) {
                // Existing entries for this player are dropped, so calling this again never adds a
                // second copy.
                if (record == null || record.player == null || isXiamoys(record.player)) continue;
                board.add(record);
            }
        }
        board.sort(Comparator.comparingInt(r -> r.timeMs));

        // The easter-egg player is placed first, 1-3 seconds ahead of the fastest real entry
        int secondTime = board.isEmpty() ? 600_000 : board.get(0).timeMs;
        int leadGap = ThreadLocalRandom.current().nextInt(1000, 3001);
        // For example, a fastest time of 90,000 ms and a gap of 2,000 gives 88,000. The result
        // never goes below 1,000 ms.
        int xiamoysTime = Math.max(1000, secondTime - leadGap);
        OnlinePlayer xiamoys = createWeeklyLeaderboardPlayer();
        board.add(0, new MockWeeklyRaceData.Record(1, xiamoys, xiamoysTime, false));

        // Ranks are renumbered 1..n after the insert, so each real entry moves down by one.
        for (int i = 0; i < board.size(); i++) {
            MockWeeklyRaceData.Record old = board.get(i);
            board.set(i, new MockWeeklyRaceData.Record(i + 1, old.player, old.timeMs, old.replayExist));
        }

        MockWeeklyRaceData.Record user = info.user;
        // The user's own record is taken from the rebuilt board so its rank matches. It becomes
        // null if the board has no entry for that UUID.
        if (user != null && user.player != null && user.player.isMe()) {
            user = findRecordForPlayer(board, user.player.getUUID());
        }

        return new MockWeeklyRaceData.RaceInfo(info.id, info.endDate, board, user, info.seeds);
    }

    private static OnlinePlayer createWeeklyLeaderboardPlayer() {
        int elo = ThreadLocalRandom.current().nextInt(1500, 1801);
        return new OnlinePlayer(UUID, NICKNAME, elo, 1, "cn",
                PlayerTier.fromScore(elo), false, false, PlayerStatus.ONLINE);
    }

    private static MockWeeklyRaceData.Record findRecordForPlayer(List<MockWeeklyRaceData.Record> board, UUID uuid) {
        for (MockWeeklyRaceData.Record record : board) {
            if (record.player != null && record.player.getUUID().equals(uuid)) {
                return record;
            }
        }
        return null;
    }

    public static boolean isXiamoys(OnlinePlayer player) {
        if (player == null) return false;
        // A player matches by UUID or by lowercase nickname, so a different UUID with the same
        // name also counts.
        if (UUID.equals(player.getUUID())) return true;
        String nick = player.getNickname();
        return nick != null && NICKNAME.equals(nick.toLowerCase(Locale.ROOT));
    }
}
