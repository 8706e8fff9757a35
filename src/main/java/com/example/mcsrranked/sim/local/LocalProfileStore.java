/*
 * Stores the local profile and a list of matches in one JSON file under the config dir, with every
 * public method synchronized on the class. The first call loads the file lazily into static
 * StoreData. A missing file, a read or parse failure, or JSON null all start from empty data
 * instead. Each write (replace, addMatch) immediately saves the whole data set; save errors are
 * only logged, and the in-memory change is kept.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.model.SimMatchData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The local player's profile and stored matches, kept in one JSON file ({@code profile.json} in the config dir),
 * loaded on first use.
 */
public final class LocalProfileStore {
    private static final String FILE_NAME = "profile.json";
    /**
     * Both adapters target Date, so dates in the file must be epoch-millisecond numbers. A date
     * stored in any other form fails the whole load, and the data starts empty.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(date.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong()))
            .create();
    private static StoreData data;

    private LocalProfileStore() {
    }

    public static synchronized ProfileSnapshot get() {
        return data().profile;
    }

    public static synchronized void replace(ProfileSnapshot snapshot) {
        data().profile = snapshot;
        save();
    }

    public static synchronized List<SimMatchData> getMatches() {
        // Returns a copy of the list so callers cannot change the stored list without a save; the
        // match objects themselves are shared.
        return new ArrayList<>(data().matches);
    }

    public static synchronized int nextMatchId() {
        // Only peeks at the next id; addMatch is what advances lastMatchId. For example, with
        // lastMatchId 4 this returns 5 until a match is added. The two calls take the lock
        // separately.
        return data().lastMatchId + 1;
    }

    public static synchronized void addMatch(SimMatchData match) {
        data().matches.add(match);
        data().lastMatchId++;
        save();
    }

    /**
     * Called only from synchronized methods, so the lazy load runs once.
     */
    private static StoreData data() {
        if (data == null) {
            data = load();
        }
        return data;
    }

    private static Path getFile() {
        return SimulatorOptions.get().getConfigDir().resolve(FILE_NAME);
    }

    private static StoreData load() {
        Path file = getFile();
        if (!Files.isRegularFile(file)) {
            return new StoreData();
        }
        try {
            StoreData stored = GSON.fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), StoreData.class);
            // Gson returns null for an empty file, which is mapped to fresh data here.
            return stored != null ? stored : new StoreData();
        } catch (IOException | RuntimeException e) {
            MCSRRankedSimulatorMod.LOGGER.error("Failed to read the local profile", e);
            return new StoreData();
        }
    }

    private static void save() {
        try {
            Path file = getFile();
            // Creates the config dir if it is missing before writing.
            Files.createDirectories(file.getParent());
            // Rewrites the whole file each time from the static data, which every caller has
            // loaded through data() before saving.
            Files.write(file, GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.error("Failed to save the local profile", e);
        }
    }

    public static class ProfileSnapshot {
        /** Elo; 0 until set. */
        public int elo;
        public boolean manualHighestEloSet;
        public int manualHighestElo;
    }

    private static final class StoreData {
        /**
         * Gson keeps these initial values for keys missing from the JSON, so a fresh or partial
         * file yields an empty profile and an empty match list.
         */
        private ProfileSnapshot profile = new ProfileSnapshot();
        private List<SimMatchData> matches = new ArrayList<>();
        private int lastMatchId;
    }
}
