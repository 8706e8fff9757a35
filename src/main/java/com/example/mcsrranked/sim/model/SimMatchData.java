package com.example.mcsrranked.sim.model;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/** A finished match as the local profile stores it. */
public class SimMatchData {
    private final int id;
    private final Date date;
    private final MatchType type;
    private final UUID winner;
    private final long time;
    private final boolean forfeited;
    private final boolean decayed;
    private final List<OnlinePlayer> players;
    private final List<SimEloChange> changes;
    private final OverworldSeedType seedType;
    private final BastionSeedType bastionType;
    private final String tag;
    private final List<SimMatchTimeline> timelines;

    /**
     * @param winner null on a draw
     * @param decayed true for an Elo-decay entry rather than a played match
     * @param tag optional label of the match, or null
     */
    public SimMatchData(int id, Date date, MatchType type, UUID winner, long time, boolean forfeited, boolean decayed,
                        List<OnlinePlayer> players, List<SimEloChange> changes, OverworldSeedType seedType,
                        BastionSeedType bastionType, String tag, List<SimMatchTimeline> timelines) {
        this.id = id;
        this.date = date;
        this.type = type;
        this.winner = winner;
        this.time = time;
        this.forfeited = forfeited;
        this.decayed = decayed;
        this.players = players;
        this.changes = changes;
        this.seedType = seedType;
        this.bastionType = bastionType;
        this.tag = tag;
        this.timelines = timelines;
    }

    public UUID getWinner() {
        return this.winner;
    }

    public long getTime() {
        return this.time;
    }

    public boolean isForfeited() {
        return this.forfeited;
    }

    public List<SimEloChange> getChanges() {
        return this.changes;
    }
}
