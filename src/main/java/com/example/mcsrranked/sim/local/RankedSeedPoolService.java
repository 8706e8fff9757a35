/*
 * Supplies seeds for non-private simulated matches. It pulls a list of recent matches from the
 * ranked API and keeps candidates whose type is ranked or casual and whose overworld and bastion
 * kinds are known, then resolves one into a RankedMatchSeed with replay seeds, timelines and
 * player Elo. All state is static and shared across threads: a cached candidate list with its
 * fetch time, one staged seed prepared ahead of time, and two bounded histories of recently used
 * overworld seeds and match ids. Lookups try the staged seed, then the pool, then a random local
 * fallback. markConsumed must be called once a seed is played so later picks skip it.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.api.RankedApiClient;
import com.example.mcsrranked.sim.model.BastionSeedType;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.SimMatchTimeline;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ThreadLocalRandom;

/**
 * API에서 시드 후보를 받고, 재생 가능한 RankedMatchSeed를 만들어 둔다.
 */
public final class RankedSeedPoolService {
    /**
     * The candidate list is reused for five minutes (300,000 ms) before a non-forced refresh
     * fetches it again.
     */
    private static final long POOL_TTL_MS = 300_000L;
    /**
     * Number of matches requested from the API for each candidate list fetch.
     */
    private static final int LIST_LIMIT = 60;
    /**
     * Caps the candidates tried per pick, since each try can mean several reads; with a pool of
     * 60, at most 24 shuffled entries are examined.
     */
    private static final int RESOLVE_ATTEMPTS = 24;
    /**
     * Each history keeps the 50 most recent values; adding a 51st drops the oldest.
     */
    private static final int USED_SEED_HISTORY_LIMIT = 50;

    /**
     * Always replaced with a new list, never changed in place, so readers copy it without locking;
     * volatile publishes the replacement to other threads.
     */
    private static volatile List<SeedCandidate> cachedCandidates = Collections.emptyList();
    /**
     * Setting this to 0 makes the TTL check fail, which is how callers invalidate the cache before
     * a forced refresh.
     */
    private static volatile long cachedAtMs;

    /**
     * At most one prepared seed; null means nothing is waiting.
     */
    private static volatile RankedMatchSeed stagedSeed;
    private static final ConcurrentLinkedDeque<Long> recentOverworldSeeds = new ConcurrentLinkedDeque<>();
    private static final ConcurrentLinkedDeque<Integer> recentMatchIds = new ConcurrentLinkedDeque<>();

    private RankedSeedPoolService() {
    }

    /**
     * Runs a non-forced refresh on the client executor, so it fetches nothing while the cache is
     * fresh and non-empty.
     */
    public static void prefetchAsync() {
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> refreshCandidateList(false));
    }

    /** 예열: 시드를 미리 받아 스테이징해 둔다. */
    public static void warmupResolveAsync(MatchType type) {
        if (type == MatchType.PRIVATE) {
            return;
        }

        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            // The check runs on the executor thread, so an already staged seed is kept rather than
            // replaced by a new warmup.
            if (stagedSeed != null) {
                return;
            }

            RankedMatchSeed seed = pickFreshFromPool(type);
            if (seed == null) {
                seed = createUniqueFallbackSeed(type);
            }
            stageResolvedSeed(seed);
        });
    }

    public static RankedMatchSeed createFallbackSeed(MatchType type) {
        return createUniqueFallbackSeed(type);
    }

    /**
     * Builds a seed with random dimension and RNG seeds, source match id 0, fixed buried treasure
     * and treasure bastion types, and no timelines or Elo. It makes 12 tries for an overworld seed
     * not in the history; after that it returns a random one without checking.
     */
    private static RankedMatchSeed createUniqueFallbackSeed(MatchType type) {
        if (type == MatchType.PRIVATE) {
            return null;
        }

        ThreadLocalRandom rng = ThreadLocalRandom.current();
        for (int i = 0; i < 12; i++) {
            long ow = rng.nextLong();
            if (!isOverworldRecentlyUsed(ow)) {
                // With match id 0, the history tracks this seed only by its overworld seed.
                return new RankedMatchSeed(
                        0,
                        "local-fallback",
                        ow,
                        rng.nextLong(),
                        rng.nextLong(),
                        rng.nextLong(),
                        OverworldSeedType.BURIED_TREASURE,
                        BastionSeedType.TREASURE,
                        Collections.emptyList(),
                        Collections.emptyMap()
                );
            }
        }

        long ow = rng.nextLong();
        return new RankedMatchSeed(
                0,
                "local-fallback",
                ow,
                rng.nextLong(),
                rng.nextLong(),
                rng.nextLong(),
                OverworldSeedType.BURIED_TREASURE,
                BastionSeedType.TREASURE,
                Collections.emptyList(),
                Collections.emptyMap()
        );
    }

    /** 스테이징된 시드가 있으면 소비, 없으면 풀에서 선택, 그래도 없으면 대체 시드 */
    public static RankedMatchSeed consumeStagedOrFallback(MatchType type) {
        // Private matches never get a seed from here; callers receive null.
        if (type == MatchType.PRIVATE) {
            return null;
        }

        // pollStagedSeed clears the staged slot whether or not the seed was still usable.
        RankedMatchSeed staged = pollStagedSeed();
        if (staged != null) {
            return staged;
        }

        // Unlike resolveOneForQueue, this path makes a single pool attempt and falls back at once
        // instead of waiting for the API.
        RankedMatchSeed fresh = pickFreshFromPool(type);
        return fresh != null ? fresh : createUniqueFallbackSeed(type);
    }

    /**
     * Records the seed's match id (when positive) and overworld seed in the histories, then drops
     * any staged seed.
     */
    public static void markConsumed(RankedMatchSeed seed) {
        if (seed == null) {
            return;
        }

        recordRecent(seed);
        clearStaged();
    }

    public static void clearStaged() {
        stagedSeed = null;
    }

    /**
     * Takes and clears the staged seed; if its overworld seed or source match entered the history
     * after staging, the seed is discarded and null returned.
     */
    private static RankedMatchSeed pollStagedSeed() {
        RankedMatchSeed seed = stagedSeed;
        stagedSeed = null;
        if (seed == null || isRecentlyUsed(seed)) {
            return null;
        }
        return seed;
    }

    /** 스테이징 우선 → 풀 → 대체 시드 순서로 시드를 하나 반환. */
    public static RankedMatchSeed resolveOneForQueue(MatchType type) {
        if (type == MatchType.PRIVATE) {
            return null;
        }

        RankedMatchSeed staged = pollStagedSeed();
        if (staged != null) {
            return staged;
        }

        // This path blocks: up to 40 pool attempts spaced 250 ms apart, about 10 seconds plus
        // request time, before using a fallback.
        prefetchAsync();
        for (int attempt = 0; attempt < 40; attempt++) {
            RankedMatchSeed seed = pickFreshFromPool(type);
            if (seed != null) {
                return seed;
            }

            // Halfway through, the cache time is reset and a forced refresh is made, so newer
            // matches can replace a list whose entries are all used.
            if (attempt == 20) {
                cachedAtMs = 0L;
                refreshCandidateList(true);
            }

            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller, then gives up with a fallback seed.
                Thread.currentThread().interrupt();
                return createUniqueFallbackSeed(type);
            }
        }

        return createUniqueFallbackSeed(type);
    }

    public static RankedMatchSeed pickForMatch(MatchType type) {
        return pickFreshFromPool(type);
    }

    /**
     * Returns null for private matches, when the list is still empty after a forced refresh, or
     * when every tried candidate is used or cannot be resolved.
     */
    private static RankedMatchSeed pickFreshFromPool(MatchType type) {
        if (type == MatchType.PRIVATE) {
            return null;
        }

        refreshCandidateList(false);
        // Shuffling works on a copy so the shared cached list is never reordered.
        List<SeedCandidate> pool = new ArrayList<>(cachedCandidates);
        if (pool.isEmpty()) {
            cachedAtMs = 0L;
            refreshCandidateList(true);
            pool = new ArrayList<>(cachedCandidates);
        }

        if (pool.isEmpty()) {
            return null;
        }

        Collections.shuffle(pool, ThreadLocalRandom.current());
        int attempts = Math.min(RESOLVE_ATTEMPTS, pool.size());

        for (int i = 0; i < attempts; i++) {
            SeedCandidate candidate = pool.get(i);
            // Checking the match id first skips replay and API reads for a match that was already
            // played.
            if (isMatchRecentlyUsed(candidate.matchId)) {
                continue;
            }

            RankedMatchSeed resolved = resolveCandidate(candidate);
            // The resolved seed is checked again because its overworld seed may equal one used
            // through another match or a fallback.
            if (resolved == null || isRecentlyUsed(resolved)) {
                continue;
            }

            return resolved;
        }

        return null;
    }

    /**
     * Null or already used seeds are ignored, leaving any existing staged seed in place.
     */
    public static void stageResolvedSeed(RankedMatchSeed seed) {
        if (seed == null || isRecentlyUsed(seed)) {
            return;
        }

        stagedSeed = seed;
    }

    private static void refreshCandidateList(boolean force) {
        long now = System.currentTimeMillis();
        // Example: a list of 60 cached 120 s ago with force false returns here without a request;
        // after 300 s, with an empty list, or with force true, it fetches.
        if (!force && now - cachedAtMs < POOL_TTL_MS && !cachedCandidates.isEmpty()) {
            return;
        }

        JsonElement data = RankedApiClient.get("matches?limit=" + LIST_LIMIT, force);
        if (data == null || !data.isJsonArray()) {
            return;
        }

        List<SeedCandidate> next = new ArrayList<>();

        for (JsonElement el : data.getAsJsonArray()) {
            if (!el.isJsonObject()) {
                continue;
            }

            SeedCandidate candidate = parseCandidate(el.getAsJsonObject());
            if (candidate != null) {
                next.add(candidate);
            }
        }

        // A failed or fully filtered response keeps the old list and time, so stale candidates
        // stay in use instead of being cleared.
        if (!next.isEmpty()) {
            cachedCandidates = next;
            cachedAtMs = now;
        }
    }

    /**
     * Returns null for match types other than ranked or casual, missing or unknown seed kinds, or
     * any exception while reading, such as a missing "type" or "id".
     */
    private static SeedCandidate parseCandidate(JsonObject obj) {
        try {
            int type = obj.get("type").getAsInt();
            if (type != MatchType.RANKED.getID() && type != MatchType.CASUAL.getID()) {
                return null;
            }

            int id = obj.get("id").getAsInt();

            String seedType = jsonStr(obj, "seedType");
            String bastionType = jsonStr(obj, "bastionType");
            String seedId = null;

            // Top-level seedType and bastionType win; the nested overworld and nether values fill
            // in only when they are absent, and seedId comes only from the nested object.
            if (obj.has("seed") && obj.get("seed").isJsonObject()) {
                JsonObject seed = obj.getAsJsonObject("seed");
                seedId = jsonStr(seed, "id");
                if (seedType == null) {
                    seedType = jsonStr(seed, "overworld");
                }
                if (bastionType == null) {
                    bastionType = jsonStr(seed, "nether");
                }
            }

            if (seedType == null || bastionType == null) {
                return null;
            }

            OverworldSeedType ow = OverworldSeedType.fromString(seedType);
            BastionSeedType ne = BastionSeedType.fromString(bastionType);
            if (ow == OverworldSeedType.UNKNOWN || ne == BastionSeedType.UNKNOWN) {
                return null;
            }

            return new SeedCandidate(id, seedId, ow, ne);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns null only when the replay has no seeds; failed timeline or Elo reads give empty
     * collections and do not reject the candidate.
     */
    private static RankedMatchSeed resolveCandidate(SeedCandidate candidate) {
        Optional<ReplayMetaReader.ReplaySeeds> replay = ReplayMetaReader.readSeedsFromMatch(candidate.matchId);
        if (!replay.isPresent()) {
            return null;
        }

        ReplayMetaReader.ReplaySeeds seeds = replay.get();
        List<SimMatchTimeline> timelines = fetchTimelines(candidate.matchId);
        Map<UUID, Integer> playerElos = fetchPlayerElos(candidate.matchId);
        return new RankedMatchSeed(
                candidate.matchId,
                candidate.seedId,
                seeds.overworldSeed,
                seeds.netherSeed,
                seeds.theEndSeed,
                seeds.rngSeed,
                candidate.overworldType,
                candidate.bastionType,
                timelines,
                playerElos
        );
    }

    private static Map<UUID, Integer> fetchPlayerElos(int matchId) {
        // An absent or null eloRate counts as 1000, and players whose uuid is missing or cannot be
        // parsed are skipped.
        JsonElement data = RankedApiClient.get("matches/" + matchId);
        if (data == null || !data.isJsonObject()) {
            return Collections.emptyMap();
        }

        JsonObject obj = data.getAsJsonObject();
        if (!obj.has("players") || !obj.get("players").isJsonArray()) {
            return Collections.emptyMap();
        }

        Map<UUID, Integer> out = new HashMap<>();
        for (JsonElement el : obj.getAsJsonArray("players")) {
            if (!el.isJsonObject()) {
                continue;
            }

            JsonObject p = el.getAsJsonObject();
            try {
                UUID uuid = RankedApiClient.parseUuid(p.get("uuid").getAsString());
                // eloRate가 없으면 1000으로 간주
                int elo = p.has("eloRate") && !p.get("eloRate").isJsonNull() ? p.get("eloRate").getAsInt() : 1000;
                out.put(uuid, elo);
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    private static List<SimMatchTimeline> fetchTimelines(int matchId) {
        JsonElement data = RankedApiClient.get("matches/" + matchId);
        if (data == null || !data.isJsonObject()) {
            return Collections.emptyList();
        }

        JsonObject obj = data.getAsJsonObject();
        if (!obj.has("timelines") || !obj.get("timelines").isJsonArray()) {
            return Collections.emptyList();
        }

        List<SimMatchTimeline> out = new ArrayList<>();
        for (JsonElement el : obj.getAsJsonArray("timelines")) {
            if (!el.isJsonObject()) {
                continue;
            }

            JsonObject t = el.getAsJsonObject();
            try {
                UUID uuid = RankedApiClient.parseUuid(t.get("uuid").getAsString());
                String type = t.get("type").getAsString();
                long time = t.get("time").getAsLong();
                out.add(new SimMatchTimeline(uuid, type, time));
            } catch (Exception ignored) {
            }
        }

        // Sorted by ascending time so entries are in chronological order whatever order the API
        // returned them in.
        out.sort(Comparator.comparingLong(SimMatchTimeline::getTime));
        return out;
    }

    /**
     * Returns null when the key is absent or JSON null; non-string values may throw, which
     * parseCandidate catches.
     */
    private static String jsonStr(JsonObject obj, String key) {
        if (obj.has(key) && !obj.get(key).isJsonNull()) {
            return obj.get(key).getAsString();
        }

        return null;
    }

    private static boolean isRecentlyUsed(RankedMatchSeed seed) {
        // A seed counts as used if its overworld seed is in the history, or if it came from a real
        // match (id above 0) already played.
        return isOverworldRecentlyUsed(seed.getOverworldSeed())
                || (seed.getSourceMatchId() > 0 && isMatchRecentlyUsed(seed.getSourceMatchId()));
    }

    private static boolean isOverworldRecentlyUsed(long overworldSeed) {
        return recentOverworldSeeds.contains(overworldSeed);
    }

    private static boolean isMatchRecentlyUsed(int matchId) {
        return matchId > 0 && recentMatchIds.contains(matchId);
    }

    private static void recordRecent(RankedMatchSeed seed) {
        if (seed.getSourceMatchId() > 0) {
            rememberRecent(recentMatchIds, seed.getSourceMatchId());
        }

        rememberRecent(recentOverworldSeeds, seed.getOverworldSeed());
    }

    private static <T> void rememberRecent(ConcurrentLinkedDeque<T> deque, T value) {
        // Removing any existing copy first moves a repeated value to the newest end instead of
        // storing it twice, before the oldest entries are trimmed.
        deque.remove(value);
        deque.addLast(value);
        while (deque.size() > USED_SEED_HISTORY_LIMIT) {
            deque.pollFirst();
        }
    }

    /**
     * Holds only what the match list provides; dimension seeds, timelines and Elo are loaded later
     * by resolveCandidate.
     */
    private static final class SeedCandidate {
        private final int matchId;
        private final String seedId;
        private final OverworldSeedType overworldType;
        private final BastionSeedType bastionType;

        private SeedCandidate(int matchId, String seedId, OverworldSeedType overworldType, BastionSeedType bastionType) {
            this.matchId = matchId;
            this.seedId = seedId;
            this.overworldType = overworldType;
            this.bastionType = bastionType;
        }
    }
}
