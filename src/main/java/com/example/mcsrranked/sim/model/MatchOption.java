/*
 * Holds the editable settings of one match: flags, seed type, category, room details, player and
 * time limits, per-dimension and RNG seeds, bot options and a game mode. Values come in through
 * the payload constructor or applyEditPayload, which pass decoding to MatchOptionWireCodec, or
 * through setters. The setters clamp numbers and normalise strings, so these fields stay non-null
 * except roomName. Seeds are stored as plain text, with "" meaning unset. The setters accept wire
 * forms and decode them, and the static helpers Base64-encode seeds for sending. copy and copyFrom
 * rebuild the game mode by its concrete type, and any other mode becomes a fresh DefaultGameMode.
 */
package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.local.MatchOptionWireCodec;
import com.example.mcsrranked.sim.local.SocketPayload;
import com.example.mcsrranked.sim.model.gamemode.DefaultGameMode;
import com.example.mcsrranked.sim.model.gamemode.GameMode;
import com.example.mcsrranked.sim.model.gamemode.MostPercentGameMode;
import com.example.mcsrranked.sim.model.gamemode.ScoutRouteGameMode;
import com.example.mcsrranked.sim.util.EasyBitFlag;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class MatchOption {
    /**
     * Final, so copyFrom writes the values into this same object, and references returned by
     * getFlag stay valid after a copy.
     */
    private final MatchFlag flag = MatchFlag.empty();
    private final EasyBitFlag seedType = new EasyBitFlag(0);
    /**
     * "any" is the fallback that setCategoryId uses for null or empty input. canActiveFakePlayer
     * compares this field against it, ignoring case.
     */
    private String categoryId = "any";
    private String command = "";
    /**
     * null means no name. The setter stores trimmed text or null.
     */
    private String roomName;
    private String waitingImageUrl = "";
    private int manualMaxPlayers = 2;
    private int completions;
    private int timeLimit = 0;
    private int timeAttack = 0;
    /**
     * The seed fields hold decoded plain text, and "" means unset. isSetSeed reads only the three
     * dimension seeds and never rngSeed.
     */
    private String overworldSeed = "";
    private String netherSeed = "";
    private String theEndSeed = "";
    private String rngSeed = "";
    private boolean availableFakePlayer;
    private BotDifficulty fakePlayerLevel = BotDifficulty.RANDOM;
    private GameMode gameMode = new DefaultGameMode();

    public MatchOption() {
    }

    public MatchOption(SocketPayload payload) {
        // A null or already-read payload leaves every field at its default.
        if (payload == null || !payload.hasNext()) {
            return;
        }
        this.applyEditPayload(payload);
    }

    public void applyEditPayload(SocketPayload payload) {
        MatchOptionWireCodec.decodeInto(this, payload);
    }

    public MatchFlag getFlag() {
        return this.flag;
    }

    public EasyBitFlag getSeedType() {
        return this.seedType;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId == null || categoryId.isEmpty() ? "any" : categoryId;
    }

    public String getCommand() {
        return this.command;
    }

    public void setCommand(String command) {
        this.command = command == null ? "" : command;
    }

    public String getRoomName() {
        // Treats blank text as absent as well as null, so callers get either a real name or null.
        return this.roomName == null || this.roomName.trim().isEmpty() ? null : this.roomName;
    }

    public void setRoomName(String roomName) {
        if (roomName == null) {
            this.roomName = null;
            return;
        }
        String normalized = roomName.trim();
        this.roomName = normalized.isEmpty() ? null : normalized;
    }

    public String getWaitingImageUrl() {
        return this.waitingImageUrl;
    }

    public void setWaitingImageUrl(String waitingImageUrl) {
        this.waitingImageUrl = waitingImageUrl != null ? waitingImageUrl : "";
    }

    public int getManualMaxPlayers() {
        return this.manualMaxPlayers;
    }

    public void setManualMaxPlayers(int manualMaxPlayers) {
        // Negative counts become 0. There is no upper bound here.
        this.manualMaxPlayers = Math.max(0, manualMaxPlayers);
    }

    public int getCompletions() {
        return this.completions;
    }

    public void setCompletions(int completions) {
        // Clamped to 0..100, so 150 becomes 100 and -3 becomes 0.
        this.completions = Math.max(0, Math.min(100, completions));
    }

    public int getTimeLimit() {
        return this.timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = Math.max(0, timeLimit);
    }

    public int getTimeAttack() {
        return this.timeAttack;
    }

    public void setTimeAttack(int timeAttack) {
        this.timeAttack = Math.max(0, timeAttack);
    }

    public boolean isSetSeed() {
        return !this.overworldSeed.isEmpty() || !this.netherSeed.isEmpty() || !this.theEndSeed.isEmpty();
    }

    /**
     * Also clears rngSeed, even though isSetSeed ignores it.
     */
    public void clearPresetSeeds() {
        this.overworldSeed = "";
        this.netherSeed = "";
        this.theEndSeed = "";
        this.rngSeed = "";
    }

    public String getOverworldSeed() {
        return this.overworldSeed;
    }

    public void setOverworldSeed(String overworldSeed) {
        this.overworldSeed = normalizeSeed(overworldSeed);
    }

    public void setOverworldSeed(long seed) {
        // A seed of 0 is stored as "", so the long overloads cannot mark 0 as a set seed. The
        // other long setters follow the same rule.
        this.overworldSeed = seed == 0L ? "" : String.valueOf(seed);
    }

    public String getNetherSeed() {
        return this.netherSeed;
    }

    public void setNetherSeed(String netherSeed) {
        this.netherSeed = normalizeSeed(netherSeed);
    }

    public void setNetherSeed(long seed) {
        this.netherSeed = seed == 0L ? "" : String.valueOf(seed);
    }

    public String getTheEndSeed() {
        return this.theEndSeed;
    }

    public void setTheEndSeed(String theEndSeed) {
        this.theEndSeed = normalizeSeed(theEndSeed);
    }

    public void setTheEndSeed(long seed) {
        this.theEndSeed = seed == 0L ? "" : String.valueOf(seed);
    }

    public String getRngSeed() {
        return this.rngSeed;
    }

    public void setRngSeed(String rngSeed) {
        this.rngSeed = normalizeSeed(rngSeed);
    }

    public void setRngSeed(long seed) {
        this.rngSeed = seed == 0L ? "" : String.valueOf(seed);
    }

    /**
     * Each resolver turns the stored text into a number through resolveSeedLong. An unset seed
     * gives 0L.
     */
    public long resolveOverworldSeedLong() {
        return resolveSeedLong(this.overworldSeed);
    }

    public long resolveNetherSeedLong() {
        return resolveSeedLong(this.netherSeed);
    }

    public long resolveTheEndSeedLong() {
        return resolveSeedLong(this.theEndSeed);
    }

    public long resolveRngSeedLong() {
        return resolveSeedLong(this.rngSeed);
    }

    public GameMode getGameMode() {
        return this.gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode != null ? gameMode : new DefaultGameMode();
    }

    /**
     * Produces "type:data". parseGameModePayload splits only at the first colon, so the data part
     * may itself contain colons.
     */
    public String getGameModePayload() {
        return this.gameMode.getType() + ":" + this.gameMode.toDataString();
    }

    public boolean canActiveFakePlayer() {
        // Needs all four conditions: the FILTERED_SEED flag on, no dimension seed set, category
        // "any", and a plain DefaultGameMode. Any preset seed, a custom category or a most or
        // scout mode rules it out.
        return this.getFlag().isEnableFlag(MatchFlag.Type.FILTERED_SEED)
                && !this.isSetSeed()
                && "any".equalsIgnoreCase(this.categoryId)
                && this.gameMode instanceof DefaultGameMode;
    }

    public boolean isAvailableFakePlayer() {
        return this.availableFakePlayer;
    }

    public void setAvailableFakePlayer(boolean availableFakePlayer) {
        this.availableFakePlayer = availableFakePlayer;
        if (availableFakePlayer && this.fakePlayerLevel == null) {
            this.fakePlayerLevel = BotDifficulty.RANDOM;
        }
    }

    public BotDifficulty getFakePlayerLevel() {
        // Falls back to RANDOM, so callers never see null.
        return this.fakePlayerLevel != null ? this.fakePlayerLevel : BotDifficulty.RANDOM;
    }

    public void setFakePlayerLevel(BotDifficulty fakePlayerLevel) {
        this.fakePlayerLevel = fakePlayerLevel != null ? fakePlayerLevel : BotDifficulty.RANDOM;
    }

    public MatchOption copy() {
        MatchOption copy = new MatchOption();
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(MatchOption other) {
        if (other == null) {
            return;
        }
        // Copies the flag values at indices 0 and 1 into this instance's own flag object instead
        // of sharing the other's.
        this.flag.setFlagValue(other.flag.getFlagValue(0), other.flag.getFlagValue(1));
        this.seedType.setFlagValue(other.seedType.getFlagValue());
        this.categoryId = other.categoryId;
        this.command = other.command;
        this.roomName = other.roomName;
        this.waitingImageUrl = other.waitingImageUrl;
        this.manualMaxPlayers = other.manualMaxPlayers;
        this.completions = other.completions;
        this.timeLimit = other.timeLimit;
        this.timeAttack = other.timeAttack;
        this.overworldSeed = other.overworldSeed;
        this.netherSeed = other.netherSeed;
        this.theEndSeed = other.theEndSeed;
        this.rngSeed = other.rngSeed;
        this.availableFakePlayer = other.availableFakePlayer;
        this.fakePlayerLevel = other.fakePlayerLevel;
        // The mode is rebuilt so the two options do not share one mutable mode. A DefaultGameMode
        // or an unrecognised mode comes back as a new DefaultGameMode.
        this.gameMode = cloneGameMode(other.gameMode);
    }

    private static GameMode cloneGameMode(GameMode mode) {
        // Copies each known setting field by field. Any setting not listed here keeps the new
        // instance's default.
        if (mode instanceof ScoutRouteGameMode) {
            ScoutRouteGameMode s = (ScoutRouteGameMode) mode;
            ScoutRouteGameMode copy = new ScoutRouteGameMode();
            copy.setScoutTime(s.getScoutTime());
            copy.setEnableFreeScout(s.isEnableFreeScout());
            copy.setEnableCheat(s.isEnableCheat());
            copy.setEnableSeed(s.isEnableSeed());
            copy.setAllowMultipleCompletions(s.isAllowMultipleCompletions());
            copy.setResetTimer(s.shouldResetTimer());
            return copy;
        }
        if (mode instanceof MostPercentGameMode) {
            MostPercentGameMode m = (MostPercentGameMode) mode;
            MostPercentGameMode copy = new MostPercentGameMode();
            copy.setEliminationTime(m.getEliminationTime());
            copy.setEliminationPlayers(m.getEliminationPlayers());
            copy.setEnableResetScore(m.isEnableResetScore());
            copy.setEnableDisplayScore(m.isEnableDisplayScore());
            return copy;
        }
        return new DefaultGameMode();
    }

    public void applyGameModePayload(String raw) {
        this.parseGameModePayload(raw);
    }

    private void parseGameModePayload(String raw) {
        if (raw == null || raw.isEmpty()) {
            this.gameMode = new DefaultGameMode();
            return;
        }
        // For "most:5:2" the type is "most" and the data is "5:2". For "scout" with no colon the
        // data is "" and the payload is empty. An unknown type falls back to DefaultGameMode.
        int sep = raw.indexOf(':');
        String type = sep < 0 ? raw : raw.substring(0, sep);
        String data = sep < 0 ? "" : raw.substring(sep + 1);
        SocketPayload payload = payloadFromData(data);
        if ("most".equals(type)) {
            this.gameMode = new MostPercentGameMode(payload);
        } else if ("scout".equals(type)) {
            this.gameMode = new ScoutRouteGameMode(payload);
        } else {
            this.gameMode = new DefaultGameMode();
        }
    }

    private static SocketPayload payloadFromData(String data) {
        if (data == null || data.isEmpty()) {
            return new SocketPayload();
        }
        // A limit of -1 keeps trailing empty pieces, so "5::" yields "5", "" and "".
        return new SocketPayload((Object[]) data.split(":", -1));
    }

    public static String decodeWireSeed(String wire) {
        // Null, empty or the literal text null in any case all count as unset.
        if (wire == null || wire.isEmpty() || "null".equalsIgnoreCase(wire)) {
            return "";
        }
        // Plain integers pass through trimmed, so " -42 " becomes "-42". Other text is tried as
        // Base64. If decoding throws, the trimmed input is returned unchanged.
        if (wire.trim().matches("-?\\d+")) {
            return wire.trim();
        }
        try {
            return new String(Base64.getDecoder().decode(wire), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return wire.trim();
        }
    }

    public static String encodeWireSeed(String internal) {
        if (internal == null || internal.isEmpty()) {
            // Returns null, not "", for an unset seed. The long overload does the same for 0.
            return null;
        }
        return Base64.getEncoder().encodeToString(internal.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeWireSeedLong(long seed) {
        if (seed == 0L) {
            return null;
        }
        return encodeWireSeed(Long.toString(seed));
    }

    /**
     * Tries a plain long first, then a Base64-encoded long. If both fail, the seed is the string's
     * hashCode, so the text seed "abc" resolves to 96354. The text "0" also resolves to 0, the
     * same as unset.
     */
    public static long resolveSeedLong(String raw) {
        if (raw == null || raw.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(raw.trim());
        } catch (NumberFormatException e) {
            try {
                byte[] decoded = Base64.getDecoder().decode(raw);
                return Long.parseLong(new String(decoded, StandardCharsets.UTF_8).trim());
            } catch (Exception ignored) {
                return raw.hashCode();
            }
        }
    }

    private static String normalizeSeed(String seed) {
        // nullToEmpty catches text that decodes to the word null, which decodeWireSeed would
        // otherwise return as is.
        return nullToEmpty(decodeWireSeed(seed));
    }

    private static String nullToEmpty(String s) {
        return s == null || "null".equalsIgnoreCase(s) ? "" : s;
    }
}
