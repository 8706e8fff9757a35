/*
 * Keeps one in-memory LocalSnapshot of the local player's weekly race best, Elo, country code,
 * role type and edit-mode welcome flag. It is loaded once when the class initializes and rewritten
 * in full to config/mcsrranked_sim_local.json by each setter that changes it. Setters also push
 * the new value to MCSRRankedSimulatorClient.LOCAL_PLAYER when it exists, and Elo changes go to
 * LocalProfileStore too. Role type is the stored authority: the legacy sponsor tier id is derived
 * from it on write and read back only when a file has no roleType.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Local simulation parameter persistence, storage path: config/mcsrranked_sim_local.json.
 */
public final class LocalSimulationData {
    public static final int DEFAULT_NEW_PLAYER_ELO = 2000;

    private static final String FILE_NAME = "mcsrranked_sim_local.json";
    /**
     * Assigned before the static block below runs, so the block sees a loaded or default snapshot.
     * A missing or unreadable file yields defaults, not an exception.
     */
    private static LocalSnapshot snapshot = load();

    static {
        // Applies the stored role to the permission service once at class load, so permissions
        // match the file before any setter is called.
        LocalSponsorPermissionService.applyLocalRoleType(snapshot.roleType);
    }

    private LocalSimulationData() {}

    /**
     * Get the timed-race weekly best (ms).
     */
    public static int getWeeklyRaceTimeMs() {
        return snapshot.weeklyRaceTimeMs;
    }

    /**
     * Returns the best only for the matching week. A best stored for week 5 but asked for with
     * week 6 gives 0, as does a non-positive stored time.
     */
    public static int getWeeklyRaceTimeMs(int weekId) {
        if (snapshot.weeklyRaceWeekId != weekId || snapshot.weeklyRaceTimeMs <= 0) {
            return 0;
        }
        return snapshot.weeklyRaceTimeMs;
    }

    /**
     * Checks only the time, not the week, so an entry from an earlier week still counts.
     */
    public static boolean hasWeeklyRaceEntry() {
        return snapshot.weeklyRaceTimeMs > 0;
    }

    /**
     * Set the weekly best to the lower value.
     */
    public static void setWeeklyRaceTimeMs(int timeMs) {
        // Files the time under week id 0, so it is compared only against another week-0 entry.
        setWeeklyRaceTimeMs(0, timeMs);
    }

    /**
     * Keeps the smaller time within one week and replaces it across weeks. With week 5 at 90000,
     * setting (5, 95000) keeps 90000, while (6, 95000) stores 95000 for week 6. Zero or negative
     * times are ignored and nothing is saved.
     */
    public static void setWeeklyRaceTimeMs(int weekId, int timeMs) {
        if (timeMs <= 0) {
            return;
        }
        if (snapshot.weeklyRaceWeekId == weekId && snapshot.weeklyRaceTimeMs > 0) {
            timeMs = Math.min(snapshot.weeklyRaceTimeMs, timeMs);
        }
        snapshot.weeklyRaceWeekId = weekId;
        snapshot.weeklyRaceTimeMs = timeMs;
        save();
    }

    public static void clearWeeklyRaceTime(int weekId) {
        // A week id of 0 or less clears whatever week is stored; a positive id clears only on a
        // match.
        if (weekId <= 0 || snapshot.weeklyRaceWeekId == weekId) {
            snapshot.weeklyRaceWeekId = 0;
            snapshot.weeklyRaceTimeMs = 0;
            save();
        }
    }

    /**
     * Get the persisted Elo.
     */
    public static int getPersistedElo() {
        // Reads only this file's snapshot and ignores the live player and the profile store. A
        // stored Elo of 0 or less reads as 2000.
        return snapshot.elo > 0 ? snapshot.elo : DEFAULT_NEW_PLAYER_ELO;
    }

    /**
     * Get the Elo. Prefer the current session object; the profile store is only used as a fallback.
     */
    public static int getElo() {
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            return MCSRRankedSimulatorClient.LOCAL_PLAYER.getElo();
        }
        // ExceptionInInitializerError is an Error, not an Exception, so it is listed separately.
        // This lets a failed LocalProfileStore class load fall through to the snapshot value.
        try {
            LocalProfileStore.ProfileSnapshot p = LocalProfileStore.get();
            if (p != null && p.elo > 0) {
                return p.elo;
            }
        } catch (ExceptionInInitializerError | Exception ignored) {
        }
        return snapshot.elo > 0 ? snapshot.elo : DEFAULT_NEW_PLAYER_ELO;
    }

    /**
     * Set the Elo.
     */
    public static void setElo(int elo) {
        // Writes the same value to the snapshot, the profile store, the live player and the file,
        // in that order, so all three sources getElo consults agree. A failure in the profile
        // store is swallowed and does not stop the rest.
        snapshot.elo = elo;
        try {
            LocalProfileStore.ProfileSnapshot s = LocalProfileStore.get();
            if (s != null) {
                s.elo = elo;
                LocalProfileStore.replace(s);
            }
        } catch (ExceptionInInitializerError | Exception ignored) {
        }
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            MCSRRankedSimulatorClient.LOCAL_PLAYER.setElo(elo);
        }
        save();
        LeaderboardRankService.invalidate();
    }

    /**
     * Get the country code.
     */
    public static String getCountryCode() {
        return snapshot.countryCode;
    }

    /**
     * Set the country code.
     */
    public static void setCountryCode(String code) {
        // Upper-cases with Locale.ROOT so the result does not depend on the default locale ("gb"
        // becomes "GB"). Null or empty stores null, which save then leaves out of the file.
        snapshot.countryCode = (code != null && !code.isEmpty())
            ? code.toUpperCase(Locale.ROOT) : null;
        save();
    }

    /**
     * Get the legacy rank tier (mapped by roleType).
     */
    public static PlayerTier getSponsorTier() {
        return mapRoleTypeToLegacyTier(snapshot.roleType);
    }

    /**
     * Set the legacy rank tier (also writes roleType).
     */
    public static void setSponsorTier(PlayerTier tier) {
        // The mapping is lossy: IRON_3 becomes role 2, and reading it back gives IRON_1. Null and
        // tiers outside the coal, iron and diamond groups become role 0.
        setRoleType(mapLegacyTierToRoleType(tier));
    }

    /**
     * Get the current roleType (0 player / 1 coal sponsor / 2 iron sponsor / 3 diamond sponsor).
     */
    public static int getRoleType() {
        return normalizeRoleType(snapshot.roleType);
    }

    /**
     * Set roleType and apply it to the local permissions and player.
     */
    public static void setRoleType(int roleType) {
        // Clamps first, so 7 becomes 3 and -2 becomes 0. sponsorTierId is then rewritten from the
        // clamped role to keep the two fields in step.
        int resolved = normalizeRoleType(roleType);
        snapshot.roleType = resolved;
        snapshot.sponsorTierId = mapRoleTypeToLegacyTier(resolved).getId();
        LocalSponsorPermissionService.applyLocalRoleType(resolved);
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            MCSRRankedSimulatorClient.LOCAL_PLAYER.setRoleType(resolved);
        }
        save();
    }

    /**
     * Whether the map editing-mode welcome page has already been dismissed on this save.
     */
    public static boolean isEditModeWelcomeDismissed() {
        return snapshot.editModeWelcomeDismissed;
    }

    /**
     * Mark the map editing-mode welcome page as already viewed.
     */
    public static void dismissEditModeWelcome() {
        // Saves only on the first call, so repeat dismissals do not rewrite the file.
        if (!snapshot.editModeWelcomeDismissed) {
            snapshot.editModeWelcomeDismissed = true;
            save();
        }
    }

    /**
     * Reset to a new-player state.
     */
    public static void resetForNewPlayer() {
        // Mirrors LocalSnapshot.defaults, except that the live player gets country "xx" while the
        // snapshot stores null.
        snapshot.weeklyRaceWeekId = 0;
        snapshot.weeklyRaceTimeMs = 0;
        snapshot.elo = DEFAULT_NEW_PLAYER_ELO;
        snapshot.countryCode = null;
        snapshot.roleType = 0;
        snapshot.sponsorTierId = PlayerTier.UNRATED.getId();
        snapshot.editModeWelcomeDismissed = false;
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            MCSRRankedSimulatorClient.LOCAL_PLAYER.setElo(DEFAULT_NEW_PLAYER_ELO);
            MCSRRankedSimulatorClient.LOCAL_PLAYER.setCountry("xx");
            MCSRRankedSimulatorClient.LOCAL_PLAYER.setRoleType(0);
        }
        save();
        LeaderboardRankService.invalidate();
    }

    // ---- Internal implementation ----

    private static Path getFile() {
        return FabricLoader.getInstance().getGameDir()
            .resolve("config").resolve(FILE_NAME);
    }

    /**
     * Each key falls back on its own when absent, so older files still load, but any parse or type
     * error discards the whole file for defaults. A file lacking editModeWelcomeDismissed counts
     * as dismissed, unlike the no-file default of false.
     */
    private static LocalSnapshot load() {
        Path file = getFile();
        if (!Files.isRegularFile(file)) {
            return LocalSnapshot.defaults();
        }
        try {
            JsonObject obj = new JsonParser().parse(
                new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
            LocalSnapshot s = new LocalSnapshot();
            s.weeklyRaceTimeMs = obj.has("weeklyRaceTimeMs")
                ? obj.get("weeklyRaceTimeMs").getAsInt() : 0;
            s.weeklyRaceWeekId = obj.has("weeklyRaceWeekId")
                ? obj.get("weeklyRaceWeekId").getAsInt() : 0;
            s.elo = obj.has("elo") ? obj.get("elo").getAsInt() : DEFAULT_NEW_PLAYER_ELO;
            if (obj.has("countryCode") && !obj.get("countryCode").isJsonNull()) {
                s.countryCode = obj.get("countryCode").getAsString();
            }
            if (obj.has("sponsorTierId") && !obj.get("sponsorTierId").isJsonNull()) {
                s.sponsorTierId = obj.get("sponsorTierId").getAsString();
            }
            if (obj.has("roleType") && !obj.get("roleType").isJsonNull()) {
                s.roleType = normalizeRoleType(obj.get("roleType").getAsInt());
            } else {
                // Files with no roleType take it from the legacy tier id; for example, a DIAMOND_2
                // id gives role 3.
                s.roleType = mapLegacyTierToRoleType(PlayerTier.fromId(s.sponsorTierId));
            }
            s.editModeWelcomeDismissed = obj.has("editModeWelcomeDismissed")
                ? obj.get("editModeWelcomeDismissed").getAsBoolean() : true;
            return s;
        } catch (Exception e) {
            return LocalSnapshot.defaults();
        }
    }

    /**
     * Rewrites the whole file from the snapshot on every call. Only I/O errors are caught and
     * printed, and the in-memory values stay changed even if the write fails.
     */
    private static void save() {
        try {
            Path file = getFile();
            // Creates the config directory when absent, since Files.write does not create parent
            // directories.
            Files.createDirectories(file.getParent());
            JsonObject obj = new JsonObject();
            obj.addProperty("weeklyRaceTimeMs", snapshot.weeklyRaceTimeMs);
            obj.addProperty("weeklyRaceWeekId", snapshot.weeklyRaceWeekId);
            obj.addProperty("elo", snapshot.elo);
            if (snapshot.countryCode != null) {
                obj.addProperty("countryCode", snapshot.countryCode);
            }
            obj.addProperty("roleType", snapshot.roleType);
            obj.addProperty("sponsorTierId", snapshot.sponsorTierId);
            obj.addProperty("editModeWelcomeDismissed", snapshot.editModeWelcomeDismissed);
            Files.write(file, obj.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps to the 0..3 range that every role mapping in this class relies on.
     */
    private static int normalizeRoleType(int roleType) {
        if (roleType < 0) {
            return 0;
        }
        if (roleType > 3) {
            return 3;
        }
        return roleType;
    }

    private static int mapLegacyTierToRoleType(PlayerTier tier) {
        if (tier == null) {
            return 0;
        }
        switch (tier) {
            case COAL_1:
            case COAL_2:
            case COAL_3:
                return 1;
            case IRON_1:
            case IRON_2:
            case IRON_3:
                return 2;
            case DIAMOND_1:
            case DIAMOND_2:
            case DIAMOND_3:
                return 3;
            default:
                return 0;
        }
    }

    private static PlayerTier mapRoleTypeToLegacyTier(int roleType) {
        switch (normalizeRoleType(roleType)) {
            case 1:
                return PlayerTier.COAL_1;
            case 2:
                return PlayerTier.IRON_1;
            case 3:
                return PlayerTier.DIAMOND_1;
            default:
                return PlayerTier.UNRATED;
        }
    }

    /**
     * Mutable holder for everything persisted. It is shared through the static snapshot field and
     * changed in place by the setters.
     */
    private static final class LocalSnapshot {
        int weeklyRaceWeekId;
        int weeklyRaceTimeMs;
        int elo;
        String countryCode;
        int roleType;
        String sponsorTierId;
        boolean editModeWelcomeDismissed;

        static LocalSnapshot defaults() {
            LocalSnapshot s = new LocalSnapshot();
            s.weeklyRaceWeekId = 0;
            s.weeklyRaceTimeMs = 0;
            s.elo = DEFAULT_NEW_PLAYER_ELO;
            s.countryCode = null;
            s.roleType = 0;
            s.sponsorTierId = PlayerTier.UNRATED.getId();
            s.editModeWelcomeDismissed = false;
            return s;
        }
    }
}
