/*
 * Keeps weekly-race leaderboards on disk as JSON in the game's config directory and turns them
 * into ranked race info for display. A single static StoreData map, keyed by the week id as a
 * decimal string, is loaded once when the class initialises. Every change rewrites the whole file
 * through save. setRecords and recordLocalFinish write boards, while getRecords and
 * applyToRaceInfo read them back with ranks renumbered from 1 in ascending time order, capped at
 * MAX_WEEKLY_RACE_ENTRIES. applyToRaceInfo prefers a stored board and otherwise falls back to
 * LocalDataMerger, then passes the result to XiamoysEasterEgg.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

public final class WeeklyRaceLeaderboardStore {
    private static final String FILE_NAME = "mcsrranked_sim_weekly_races.json";
    private static final int MAX_WEEKLY_RACE_ENTRIES = 50;
    /**
     * load catches any exception while parsing and returns an empty store, so a corrupt file
     * starts empty and is overwritten by the next save.
     */
    private static StoreData data = load();

    private WeeklyRaceLeaderboardStore() {
    }

    /**
     * An empty stored list counts as no board, which also stops recordLocalFinish from adding the
     * local row.
     */
    public static boolean hasStoredBoard(int weekId) {
        List<StoredEntry> entries = data.weeks.get(String.valueOf(weekId));
        return entries != null && !entries.isEmpty();
    }

    /**
     * Returns null when the week has no key at all, unlike an empty list; toRaceRecords sorts,
     * caps and ranks the rows but does not merge duplicate players.
     */
    public static List<MockWeeklyRaceData.Record> getRecords(int weekId) {
        List<StoredEntry> entries = data.weeks.get(String.valueOf(weekId));
        if (entries == null) return null;
        return toRaceRecords(entries);
    }

    public static void setRecords(int weekId, List<MockWeeklyRaceData.Record> records) {
        // Duplicates are collapsed to each player's fastest time before storing; the ranks
        // normalize assigns are dropped because StoredEntry keeps no rank.
        List<MockWeeklyRaceData.Record> normalized = normalizeTopEntries(records);
        List<StoredEntry> entries = new ArrayList<>(normalized.size());
        for (MockWeeklyRaceData.Record r : normalized) {
            entries.add(StoredEntry.fromRecord(r));
        }
        data.weeks.put(String.valueOf(weekId), entries);
        save();
    }

    public static void clearWeek(int weekId) {
        // Writes the file only when a week was actually removed.
        if (data.weeks.remove(String.valueOf(weekId)) != null) save();
    }

    public static MockWeeklyRaceData.RaceInfo applyToRaceInfo(MockWeeklyRaceData.RaceInfo base) {
        if (base == null) return null;
        List<MockWeeklyRaceData.Record> stored = getRecords(base.id);
        // A stored board wins over merged data, and base still supplies the id, end date and
        // seeds.
        if (stored != null) {
            return XiamoysEasterEgg.applyWeeklyRace(rebuildRaceInfo(base, stored));
        }

        // With nothing stored, the merged leaderboard is renumbered the same way as a stored one.
        MockWeeklyRaceData.RaceInfo merged = LocalDataMerger.mergeWeeklyRace(base);
        if (merged == null) return null;
        return XiamoysEasterEgg.applyWeeklyRace(rebuildRaceInfo(merged, merged.leaderboard));
    }

    public static void recordLocalFinish(int weekId, int timeMs) {
        // The time is read back rather than using timeMs directly, so the row uses whatever value
        // LocalSimulationData holds, and a non-positive value stops here.
        LocalSimulationData.setWeeklyRaceTimeMs(weekId, timeMs);
        int bestMs = LocalSimulationData.getWeeklyRaceTimeMs(weekId);
        if (bestMs <= 0) return;

        // Without a stored board the finish is kept only in LocalSimulationData, and no new board
        // is created.
        if (!hasStoredBoard(weekId)) return;

        OnlinePlayer player = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (player == null) player = MockPlayerFactory.createLocalPlayer();
        OnlinePlayer local = player;

        // Works on a copy that replaces the week's list wholesale, and drops the local player's
        // old row so they appear once, e.g. a previous 95000 ms row gives way to the new best.
        List<StoredEntry> entries = new ArrayList<>(data.weeks.getOrDefault(String.valueOf(weekId), new ArrayList<>()));
        entries.removeIf(e -> e.uuid.equals(local.getUUID().toString()));
        entries.add(new StoredEntry(
                local.getUUID().toString(),
                local.getNickname(),
                local.getElo(),
                local.getCountry(),
                bestMs,
                true,
                local.getRoleType()
        ));
        // List.sort is stable, so on equal times the earlier rows stay ahead of the freshly
        // appended local row.
        entries.sort(Comparator.comparingInt(e -> e.timeMs));
        // If 50 rows already exist and the local time is slowest, the local row is the one cut off
        // and never reaches the board.
        if (entries.size() > MAX_WEEKLY_RACE_ENTRIES) {
            entries = new ArrayList<>(entries.subList(0, MAX_WEEKLY_RACE_ENTRIES));
        }
        data.weeks.put(String.valueOf(weekId), entries);
        save();
    }

    /**
     * Renumbers the deduplicated board from 1 and picks the row whose player isMe as the user row;
     * if several match, the last one wins, and it stays null when the local player is outside the
     * top 50.
     */
    private static MockWeeklyRaceData.RaceInfo rebuildRaceInfo(MockWeeklyRaceData.RaceInfo base, List<MockWeeklyRaceData.Record> board) {
        List<MockWeeklyRaceData.Record> sorted = normalizeTopEntries(board);

        List<MockWeeklyRaceData.Record> ranked = new ArrayList<>();
        MockWeeklyRaceData.Record user = null;
        for (int i = 0; i < sorted.size(); i++) {
            MockWeeklyRaceData.Record old = sorted.get(i);
            MockWeeklyRaceData.Record row = new MockWeeklyRaceData.Record(i + 1, old.player, old.timeMs, old.replayExist);
            ranked.add(row);
            if (old.player.isMe()) {
                user = row;
            }
        }
        return new MockWeeklyRaceData.RaceInfo(base.id, base.endDate, ranked, user, base.seeds);
    }

    private static List<MockWeeklyRaceData.Record> toRaceRecords(List<StoredEntry> stored) {
        List<MockWeeklyRaceData.Record> out = new ArrayList<>();
        for (StoredEntry e : stored) {
            // Each stored uuid must be in standard UUID text form, otherwise UUID.fromString
            // throws and the read fails.
            UUID uuid = UUID.fromString(e.uuid);
            // Fields the file does not keep are filled with fixed values: 0 for the fourth
            // argument, both flags false, ONLINE status, and a tier derived from the stored elo.
            OnlinePlayer p = new OnlinePlayer(
                    uuid, e.nickname, e.elo, 0, e.country == null ? "xx" : e.country,
                    PlayerTier.fromScore(e.elo), false, false, PlayerStatus.ONLINE, e.roleType
            );
            // Rank 0 is a placeholder that the renumbering loop below replaces once the rows are
            // sorted.
            out.add(new MockWeeklyRaceData.Record(0, p, e.timeMs, e.replayExist));
        }
        out.sort(Comparator.comparingInt(r -> r.timeMs));
        if (out.size() > MAX_WEEKLY_RACE_ENTRIES) {
            out = new ArrayList<>(out.subList(0, MAX_WEEKLY_RACE_ENTRIES));
        }
        for (int i = 0; i < out.size(); i++) {
            MockWeeklyRaceData.Record old = out.get(i);
            out.set(i, new MockWeeklyRaceData.Record(i + 1, old.player, old.timeMs, old.replayExist));
        }
        return out;
    }

    /**
     * Example: A 90000, B 80000, A 85000 gives B rank 1 and A rank 2 at 85000. The strict
     * less-than keeps the earliest record on a tie, and the LinkedHashMap plus stable sort keep
     * first-seen order among equal times.
     */
    static List<MockWeeklyRaceData.Record> normalizeTopEntries(List<MockWeeklyRaceData.Record> records) {
        List<MockWeeklyRaceData.Record> normalized = new ArrayList<>();
        if (records == null || records.isEmpty()) {
            return normalized;
        }

        // Keep only each player's fastest time
        Map<UUID, MockWeeklyRaceData.Record> bestByPlayer = new LinkedHashMap<>();
        for (MockWeeklyRaceData.Record record : records) {
            // Null records, or records without a player, are skipped rather than failing the whole
            // board.
            if (record == null || record.player == null) continue;
            UUID uuid = record.player.getUUID();
            MockWeeklyRaceData.Record existing = bestByPlayer.get(uuid);
            if (existing == null || record.timeMs < existing.timeMs) {
                bestByPlayer.put(uuid, record);
            }
        }

        normalized.addAll(bestByPlayer.values());
        normalized.sort(Comparator.comparingInt(r -> r.timeMs));
        if (normalized.size() > MAX_WEEKLY_RACE_ENTRIES) {
            normalized = new ArrayList<>(normalized.subList(0, MAX_WEEKLY_RACE_ENTRIES));
        }

        for (int i = 0; i < normalized.size(); i++) {
            MockWeeklyRaceData.Record old = normalized.get(i);
            normalized.set(i, new MockWeeklyRaceData.Record(i + 1, old.player, old.timeMs, old.replayExist));
        }
        return normalized;
    }

    private static Path getFile() {
        return FabricLoader.getInstance().getGameDir().resolve("config").resolve(FILE_NAME);
    }

    private static StoreData load() {
        Path file = getFile();
        // A missing file, or a path that is not a regular file, simply means no stored weeks.
        if (!Files.isRegularFile(file)) return new StoreData();
        try {
            JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
            StoreData store = new StoreData();
            if (root.has("weeks") && root.get("weeks").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : root.get("weeks").getAsJsonObject().entrySet()) {
                    List<StoredEntry> list = new ArrayList<>();
                    if (e.getValue().isJsonArray()) {
                        for (JsonElement el : e.getValue().getAsJsonArray()) {
                            // Entries lacking a uuid are skipped because fromJson reads uuid
                            // unconditionally.
                            if (el.isJsonObject() && el.getAsJsonObject().has("uuid")) list.add(StoredEntry.fromJson(el.getAsJsonObject()));
                        }
                    }
                    // A week whose value is not an array is still kept as an empty list, which
                    // hasStoredBoard treats as no board.
                    store.weeks.put(e.getKey(), list);
                }
            }
            return store;
        } catch (Exception ex) {
            return new StoreData();
        }
    }

    private static void save() {
        try {
            Path file = getFile();
            // Creates the config directory on first save so the write below can succeed.
            Files.createDirectories(file.getParent());
            JsonObject root = new JsonObject();
            JsonObject weeks = new JsonObject();
            for (Map.Entry<String, List<StoredEntry>> e : data.weeks.entrySet()) {
                JsonArray arr = new JsonArray();
                for (StoredEntry entry : e.getValue()) arr.add(entry.toJson());
                weeks.add(e.getKey(), arr);
            }
            root.add("weeks", weeks);
            // Files.write with no options creates or truncates the file. Only IOException is
            // caught; on failure the trace is printed and the in-memory data stays as it is.
            Files.write(file, root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static final class StoreData {
        /**
         * Values are plain ArrayLists, so callers replace a week's list with put instead of
         * editing a stored list in place.
         */
        final Map<String, List<StoredEntry>> weeks = new ConcurrentHashMap<>();
    }

    static final class StoredEntry {
        String uuid;
        String nickname;
        int elo;
        String country;
        int timeMs;
        boolean replayExist;
        int roleType;

        /**
         * Defaults roleType to 0, the value toJson omits.
         */
        StoredEntry(String uuid, String nickname, int elo, String country, int timeMs, boolean replayExist) {
            this(uuid, nickname, elo, country, timeMs, replayExist, 0);
        }

        StoredEntry(String uuid, String nickname, int elo, String country, int timeMs, boolean replayExist, int roleType) {
            this.uuid = uuid;
            this.nickname = nickname;
            this.elo = elo;
            // Lowercasing with Locale.ROOT keeps country codes stable regardless of the system
            // locale; null becomes "xx".
            this.country = country == null ? "xx" : country.toLowerCase(Locale.ROOT);
            this.timeMs = timeMs;
            this.replayExist = replayExist;
            // Clamps to 0..3, so 5 is stored as 3 and -1 as 0.
            this.roleType = Math.max(0, Math.min(3, roleType));
        }

        static StoredEntry fromRecord(MockWeeklyRaceData.Record r) {
            return new StoredEntry(r.player.getUUID().toString(), r.player.getNickname(), r.player.getElo(), r.player.getCountry(), r.timeMs, r.replayExist, r.player.getRoleType());
        }

        /**
         * Missing fields fall back to "Player", elo 1000, country "xx", time 0 and no replay; a
         * JSON null roleType is treated as 0.
         */
        static StoredEntry fromJson(JsonObject o) {
            int roleType = 0;
            if (o.has("roleType") && !o.get("roleType").isJsonNull()) {
                roleType = o.get("roleType").getAsInt();
            }
            return new StoredEntry(
                    o.get("uuid").getAsString(),
                    o.has("nickname") ? o.get("nickname").getAsString() : "Player",
                    o.has("elo") ? o.get("elo").getAsInt() : 1000,
                    o.has("country") ? o.get("country").getAsString() : "xx",
                    o.has("timeMs") ? o.get("timeMs").getAsInt() : 0,
                    o.has("replayExist") && o.get("replayExist").getAsBoolean(),
                    roleType
            );
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", uuid);
            o.addProperty("nickname", nickname);
            o.addProperty("elo", elo);
            o.addProperty("country", country);
            o.addProperty("timeMs", timeMs);
            o.addProperty("replayExist", replayExist);
            // roleType 0 is left out of the JSON, and fromJson reads an absent roleType back as 0,
            // so the round trip is preserved.
            if (roleType > 0) {
                o.addProperty("roleType", roleType);
            }
            return o;
        }
    }
}
