/*
 * Produces the opponent for a simulated ranked or casual queue. createOpponent picks a target elo
 * near the local player's, draws a real player from a cached pool built from recent matches and
 * the leaderboard, and falls back to a generated player when the pool has no one in range. The
 * pool lives in two volatile statics and is replaced whole on refresh, never edited in place. When
 * the cache is stale, getPool refreshes in the background if it is on the client thread and blocks
 * otherwise. Every returned elo stays within maxSpread of the local elo and within 0..3500.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.api.LeaderboardApiResult;
import com.example.mcsrranked.sim.api.RankedApiClient;
import com.example.mcsrranked.sim.model.LeaderboardPlayer;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.QueueType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_310;

/**
 * Builds opponents from a pool of recent match players and leaderboard players, falling back to synthetic opponents.
 * Opponent elo stays within a spread around the local elo that widens with queue time.
 */
public final class RankedMatchmakingService {
    /**
     * The pool is reused for two minutes before a refresh is attempted.
     */
    private static final long CACHE_TTL_MS = 120_000L;
    private static final int MATCHES_LIMIT = 80;
    private static final int MATCHMAKING_SPREAD = 75;
    private static final int CASUAL_SPREAD = 150;
    private static final int MAX_ELO_MATCH_SPREAD = 250;
    private static final int WAIT_BONUS_PER_2_SEC = 25;
    private static final int MIN_QUEUE_SEC_FOR_BONUS = 2;

    private static volatile long cacheAtMs;
    /**
     * Reassigned to a new list on each refresh, so readers holding the old list keep a stable
     * snapshot.
     */
    private static volatile CopyOnWriteArrayList<OpponentTemplate> cachedPool = new CopyOnWriteArrayList<>();

    private RankedMatchmakingService() {
    }

    public static void prefetchAsync() {
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(RankedMatchmakingService::refreshPoolBlocking);
    }

    public static OnlinePlayer createOpponent(OnlinePlayer localPlayer, int queueDelaySec, QueueType queueType) {
        if (localPlayer == null) {
            // With no local player there is no elo to match against, so a seed player is returned
            // instead.
            return MockPlayerFactory.createSeedPlayer();
        }
        // Local elo is updated by MatchmakingEloResolver before it is read, so the spread is
        // centred on that value.
        MatchmakingEloResolver.applyToLocalPlayer(localPlayer);
        int localElo = Math.max(0, localPlayer.getElo());
        QueueType effectiveType = queueType != null ? queueType : QueueType.MATCHMAKING;
        int baseSpread = effectiveType == QueueType.MATCHMAKING ? MATCHMAKING_SPREAD : CASUAL_SPREAD;
        int maxSpread = computeMaxSpread(baseSpread, queueDelaySec);
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        // The target is uniform in [local - maxSpread, local + maxSpread]; for example, local 1200
        // with spread 100 gives a target from 1100 to 1300.
        int targetElo = clamp(localElo + rng.nextInt(-maxSpread, maxSpread + 1), 0, 3500);

        List<OpponentTemplate> pool = getPool();
        OpponentTemplate pick = pickBestTemplate(pool, localElo, targetElo, maxSpread);
        if (pick == null) {
            return buildSyntheticOpponent(localPlayer, targetElo, localElo, maxSpread, rng);
        }

        // Jitter of ±12 keeps a pooled player's elo from repeating exactly. The first clamp pulls
        // it back inside the band, so a template at the band edge cannot drift outside it.
        int jitter = rng.nextInt(-12, 13);
        int finalElo = clamp(pick.elo + jitter, localElo - maxSpread, localElo + maxSpread);
        finalElo = clamp(finalElo, 0, 3500);
        int rank = resolveDisplayRank(finalElo);
        return new OnlinePlayer(
                pick.uuid,
                pick.nickname,
                finalElo,
                rank,
                pick.country,
                PlayerTier.fromScore(finalElo),
                false,
                false,
                PlayerStatus.ONLINE,
                pick.roleType
        );
    }

    public static OnlinePlayer createRankedOpponent(OnlinePlayer localPlayer) {
        // A fixed 5 s delay gives a wait bonus of 25, so the spread is 75 + 25 = 100.
        return createOpponent(localPlayer, 5, QueueType.MATCHMAKING);
    }

    private static int computeMaxSpread(int baseSpread, int queueDelaySec) {
        int waitBonus = computeWaitBonus(baseSpread, queueDelaySec);
        return Math.min(MAX_ELO_MATCH_SPREAD, baseSpread + waitBonus);
    }

    /**
     * Adds 25 per full 2 s waited beyond 2 s, capped so the spread never exceeds 250. For example,
     * matchmaking (75) at 9 s: extra 7, 7/2 = 3, bonus 75, spread 150. Casual (150) at 20 s: bonus
     * 225 is capped to 100, spread 250.
     */
    private static int computeWaitBonus(int baseSpread, int queueDelaySec) {
        if (queueDelaySec <= MIN_QUEUE_SEC_FOR_BONUS) {
            return 0;
        }
        int extraSec = queueDelaySec - MIN_QUEUE_SEC_FOR_BONUS;
        int maxWaitBonus = Math.max(0, MAX_ELO_MATCH_SPREAD - baseSpread);
        return Math.min(maxWaitBonus, (extraSec / 2) * WAIT_BONUS_PER_2_SEC);
    }

    private static OpponentTemplate pickBestTemplate(
            List<OpponentTemplate> pool,
            int localElo,
            int targetElo,
            int maxSpread
    ) {
        if (pool.isEmpty()) {
            return null;
        }
        List<OpponentTemplate> inBand = new ArrayList<>();
        for (OpponentTemplate t : pool) {
            // The band is measured from the local elo, not the random target, so every candidate
            // is fair even when the target sits at an edge.
            if (Math.abs(t.elo - localElo) <= maxSpread) {
                inBand.add(t);
            }
        }
        if (inBand.isEmpty()) {
            return null; // synthetic fallback keeps ±maxSpread from local
        }
        // Sorting by distance to the target and then choosing randomly among the closest 24 varies
        // opponents while biasing them toward the target.
        inBand.sort(Comparator.comparingInt(t -> Math.abs(t.elo - targetElo)));
        int band = Math.min(24, inBand.size());
        return inBand.get(ThreadLocalRandom.current().nextInt(band));
    }

    private static OnlinePlayer buildSyntheticOpponent(
            OnlinePlayer local,
            int targetElo,
            int localElo,
            int maxSpread,
            ThreadLocalRandom rng
    ) {
        int finalElo = clamp(targetElo, localElo - maxSpread, localElo + maxSpread);
        finalElo = clamp(finalElo, 0, 3500);
        // The nickname generator gets its own Random, seeded from the thread-local source.
        Random nickRng = new Random(rng.nextLong());
        String nick = RandomOpponentNickGenerator.generate(nickRng);
        // The UUID is name-based, so the same nickname and elo always give the same UUID.
        UUID uuid = UUID.nameUUIDFromBytes(("sim-opponent-" + nick + "-" + finalElo).getBytes());
        int rank = resolveDisplayRank(finalElo);
        String country = randomCountry(rng);
        return new OnlinePlayer(
                uuid,
                nick,
                finalElo,
                rank,
                country,
                PlayerTier.fromScore(finalElo),
                false,
                false,
                PlayerStatus.ONLINE
        );
    }

    private static int resolveDisplayRank(int elo) {
        int rank = LeaderboardRankService.resolveRankFromCache(elo);
        // A negative rank from the leaderboard cache is shown as 0.
        return Math.max(0, rank);
    }

    private static String randomCountry(ThreadLocalRandom rng) {
        String[] countries = {"us", "jp", "kr", "de", "fr", "cn", "br", "gb", "ca", "au", "xx"};
        return countries[rng.nextInt(countries.length)];
    }

    private static List<OpponentTemplate> getPool() {
        long now = System.currentTimeMillis();
        // A fresh but empty pool is treated as stale, so an empty result is retried instead of
        // kept for two minutes.
        if (now - cacheAtMs <= CACHE_TTL_MS && !cachedPool.isEmpty()) {
            return cachedPool;
        }
        // When isClientThread reports true, the network fetch is handed to the executor. This call
        // then returns the current pool, possibly stale or empty, and an empty pool makes
        // createOpponent use the synthetic fallback.
        if (isClientThread()) {
            prefetchAsync();
            return cachedPool;
        }
        refreshPoolBlocking();
        return cachedPool;
    }

    private static boolean isClientThread() {
        class_310 client = class_310.method_1551();
        return client != null && client.method_18854();
    }

    private static void refreshPoolBlocking() {
        Map<UUID, OpponentTemplate> merged = new HashMap<>();
        // Recent matches merge first, and both merges use putIfAbsent, so a player seen in both
        // keeps the recent-match data.
        mergeFromRecentMatches(merged);
        mergeFromLeaderboard(merged);
        // A refresh that finds nobody keeps the previous pool and leaves its timestamp unchanged,
        // so the next getPool tries again.
        if (!merged.isEmpty()) {
            cachedPool = new CopyOnWriteArrayList<>(merged.values());
            cacheAtMs = System.currentTimeMillis();
        }
    }

    private static void mergeFromRecentMatches(Map<UUID, OpponentTemplate> merged) {
        JsonElement data = RankedApiClient.get("matches?limit=" + MATCHES_LIMIT, true);
        if (data == null || !data.isJsonArray()) {
            return;
        }
        for (JsonElement el : data.getAsJsonArray()) {
            if (!el.isJsonObject()) {
                continue;
            }
            JsonObject match = el.getAsJsonObject();
            if (!match.has("players") || !match.get("players").isJsonArray()) {
                continue;
            }
            for (JsonElement pel : match.getAsJsonArray("players")) {
                if (!pel.isJsonObject()) {
                    continue;
                }
                OpponentTemplate t = parsePlayerTemplate(pel.getAsJsonObject());
                if (t != null) {
                    merged.putIfAbsent(t.uuid, t);
                }
            }
        }
    }

    private static void mergeFromLeaderboard(Map<UUID, OpponentTemplate> merged) {
        LeaderboardApiResult api = RankedApiClient.fetchLeaderboard(0, null);
        if (api == null || api.players == null) {
            return;
        }
        for (LeaderboardPlayer row : api.players) {
            OnlinePlayer base = row.getBase();
            if (base == null || base.isBot()) {
                continue;
            }
            // Players with no positive season elo are skipped, since a template with elo 0 or
            // below would not be used.
            int elo = row.getSeasonResult().getEloRate();
            if (elo <= 0) {
                continue;
            }
            merged.putIfAbsent(base.getUUID(), new OpponentTemplate(
                    base.getUUID(),
                    base.getNickname(),
                    elo,
                    base.getCountry() != null ? base.getCountry() : "xx",
                    base.getRoleType()
            ));
        }
    }

    private static OpponentTemplate parsePlayerTemplate(JsonObject p) {
        // Any malformed field, such as a missing uuid or a non-numeric eloRate, ends in the catch
        // and drops only this player.
        try {
            String nick = jsonStr(p, "nickname");
            // Nicknames containing "ranked bot" in any case are excluded, so bots never become
            // opponents.
            if (nick == null || nick.isEmpty() || isBotNickname(nick)) {
                return null;
            }
            if (!p.has("eloRate") || p.get("eloRate").isJsonNull()) {
                return null;
            }
            int elo = p.get("eloRate").getAsInt();
            if (elo <= 0) {
                return null;
            }
            UUID uuid = RankedApiClient.parseUuid(p.get("uuid").getAsString());
            String country = jsonStr(p, "country");
            if (country == null || country.isEmpty()) {
                country = "xx";
            }
            int roleType = 0;
            if (p.has("roleType") && !p.get("roleType").isJsonNull()) {
                roleType = p.get("roleType").getAsInt();
            }
            return new OpponentTemplate(uuid, nick, elo, country, roleType);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static boolean isBotNickname(String nick) {
        String lower = nick.toLowerCase();
        return lower.contains("[ranked bot]") || lower.contains("ranked bot");
    }

    private static String jsonStr(JsonObject obj, String key) {
        if (!obj.has(key) || obj.get(key).isJsonNull()) {
            return null;
        }
        return obj.get(key).getAsString();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static final class OpponentTemplate {
        private final UUID uuid;
        private final String nickname;
        private final int elo;
        private final String country;
        private final int roleType;

        private OpponentTemplate(UUID uuid, String nickname, int elo, String country, int roleType) {
            this.uuid = uuid;
            this.nickname = nickname;
            this.elo = elo;
            // A null or empty country becomes "xx", the same placeholder randomCountry can return.
            this.country = country != null && !country.isEmpty() ? country : "xx";
            this.roleType = roleType;
        }
    }
}
