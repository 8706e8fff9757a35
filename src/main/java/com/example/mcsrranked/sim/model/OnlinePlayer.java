/*
 * A network player has a uuid, tier, bot flag and spectator flag that are fixed, while nickname,
 * Elo, rank, country, status and role can change after creation. of and toJson convert to and from
 * the JSON form. Because equals is not overridden, matches compare players by getUUID.
 * BOT_PLAYER's UUID comes from nameUUIDFromBytes on a fixed string, so it is the same on every
 * run.
 */
package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.util.UuidUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

/**
 * A player of the simulated ranked network. Its JSON form ({@link #toJson()}, {@link #toString()}) uses the
 * API user keys {@code uuid, nickname, eloRate, eloRank, country, roleType} plus {@code tier, bot, spectator,
 * status}, and is read back by {@link #of(String)}.
 */
public class OnlinePlayer {
    /** The match's fake player (its Elo is only shown; the bot's pace comes from the chosen difficulty). */
    public static final OnlinePlayer BOT_PLAYER = new OnlinePlayer(
            UUID.nameUUIDFromBytes("mcsrranked_bot_player".getBytes()), "[Ranked Bot]",
            1000, 0, "xx", PlayerTier.fromScore(1000), true, false, PlayerStatus.ONLINE, 0);

    /**
     * These four are set only by the constructor, so a player's tier does not follow later setElo
     * calls.
     */
    private final UUID uuid;
    private final PlayerTier tier;
    private final boolean bot;
    private final boolean spectator;
    /**
     * These are volatile so that a setter's write on one thread is seen by readers on another
     * without locking. Each field is written on its own, so a reader may see a new Elo alongside
     * an old rank.
     */
    private volatile String nickname;
    private volatile int elo;
    private volatile int eloRank;
    private volatile String country;
    private volatile PlayerStatus status;
    private volatile int roleType;

    /**
     * The shorter constructors pass 0 for eloRank and roleType, meaning an unknown rank and a
     * plain player.
     */
    public OnlinePlayer(UUID uuid, String nickname, int elo, String country, PlayerTier tier,
                        boolean bot, boolean spectator, PlayerStatus status) {
        this(uuid, nickname, elo, 0, country, tier, bot, spectator, status, 0);
    }

    public OnlinePlayer(UUID uuid, String nickname, int elo, int eloRank, String country, PlayerTier tier,
                        boolean bot, boolean spectator, PlayerStatus status) {
        this(uuid, nickname, elo, eloRank, country, tier, bot, spectator, status, 0);
    }

    /**
     * @param eloRank leaderboard rank, 0 when unknown
     * @param roleType 0 player, 1 coal, 2 iron, 3 diamond sponsor
     */
    public OnlinePlayer(UUID uuid, String nickname, int elo, int eloRank, String country, PlayerTier tier,
                        boolean bot, boolean spectator, PlayerStatus status, int roleType) {
        this.uuid = uuid;
        this.nickname = nickname;
        this.elo = elo;
        this.eloRank = eloRank;
        this.country = country;
        this.tier = tier;
        this.bot = bot;
        this.spectator = spectator;
        this.status = status;
        this.roleType = roleType;
    }

    /** Reads the JSON form; the uuid may be dashed or not. Throws on malformed input. */
    public static OnlinePlayer of(String json) {
        // Only uuid, nickname and eloRate are required; if one is missing, get returns null and
        // the next call throws. The defaults are eloRank 0, country "xx" when absent or JSON null,
        // tier from the Elo, bot and spectator false, status ONLINE and roleType 0. An unknown
        // status name makes valueOf throw. For example,
        // {"uuid":"<id>","nickname":"A","eloRate":1500} gives an ONLINE non-bot player in country
        // xx with PlayerTier.fromScore(1500).
        JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
        int elo = obj.get("eloRate").getAsInt();
        return new OnlinePlayer(
                UuidUtils.parse(obj.get("uuid").getAsString()),
                obj.get("nickname").getAsString(),
                elo,
                obj.has("eloRank") ? obj.get("eloRank").getAsInt() : 0,
                obj.has("country") && !obj.get("country").isJsonNull() ? obj.get("country").getAsString() : "xx",
                obj.has("tier") ? PlayerTier.fromId(obj.get("tier").getAsString()) : PlayerTier.fromScore(elo),
                obj.has("bot") && obj.get("bot").getAsBoolean(),
                obj.has("spectator") && obj.get("spectator").getAsBoolean(),
                obj.has("status") ? PlayerStatus.valueOf(obj.get("status").getAsString()) : PlayerStatus.ONLINE,
                obj.has("roleType") ? obj.get("roleType").getAsInt() : 0);
    }

    /**
     * Writes every field that of reads, with status as its enum name to match valueOf. A null
     * country becomes JSON null, which of reads back as "xx".
     */
    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("uuid", this.uuid.toString());
        obj.addProperty("nickname", this.nickname);
        obj.addProperty("eloRate", this.elo);
        obj.addProperty("eloRank", this.eloRank);
        obj.addProperty("country", this.country);
        obj.addProperty("roleType", this.roleType);
        obj.addProperty("tier", this.tier.getId());
        obj.addProperty("bot", this.bot);
        obj.addProperty("spectator", this.spectator);
        obj.addProperty("status", this.status.name());
        return obj;
    }

    public String toJsonString() {
        return this.toJson().toString();
    }

    @Override
    public String toString() {
        return this.toJsonString();
    }

    /**
     * This is the identity used wherever players are compared; OnlineMatch adds, removes and finds
     * players by it.
     */
    public UUID getUUID() {
        return this.uuid;
    }

    /** The UUID whose skin is drawn for this player. */
    public UUID getDisplayUUID() {
        return this.uuid;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getElo() {
        return this.elo;
    }

    public void setElo(int elo) {
        this.elo = elo;
    }

    public int getEloRank() {
        return this.eloRank;
    }

    public void setEloRank(int eloRank) {
        this.eloRank = eloRank;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getRoleType() {
        return this.roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public PlayerStatus getStatus() {
        return this.status;
    }

    public void setStatus(PlayerStatus status) {
        this.status = status;
    }

    /** @return true for the local player (same UUID as {@link MCSRRankedSimulatorClient#LOCAL_PLAYER}) */
    public boolean isMe() {
        // When LOCAL_PLAYER is null, no player counts as local. Comparing by UUID means a separate
        // copy of the local player with an older Elo still counts as local.
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        return local != null && local.uuid.equals(this.uuid);
    }

    public boolean isBot() {
        return this.bot;
    }

    public boolean isSpectator() {
        return this.spectator;
    }
}
