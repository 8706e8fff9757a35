/*
 * Holds one API match used as a seed source: its id and seed id, the four numeric world seeds, the
 * overworld and bastion seed types, and the players' timelines and Elo keyed by UUID. All fields
 * are final, set only in the constructor and exposed by getters, and nothing is checked on the way
 * in.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.BastionSeedType;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.SimMatchTimeline;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Seeds of one replayable API match, with the timelines and Elo of its players. Immutable. */
public final class RankedMatchSeed {
    /**
     * Id of the API match these seeds were taken from.
     */
    private final int sourceMatchId;
    private final String seedId;
    private final long overworldSeed;
    private final long netherSeed;
    private final long theEndSeed;
    private final long rngSeed;
    private final OverworldSeedType overworldType;
    private final BastionSeedType bastionType;
    private final List<SimMatchTimeline> timelines;
    /**
     * Elo per player UUID; a player with no entry simply has no key.
     */
    private final Map<UUID, Integer> playerElos;

    /**
     * Stores the timeline list and the Elo map as passed, without copying. The getters return
     * those same objects, so a change made through them or by the caller shows up for every holder
     * of this seed.
     */
    public RankedMatchSeed(int sourceMatchId, String seedId, long overworldSeed, long netherSeed, long theEndSeed,
                           long rngSeed, OverworldSeedType overworldType, BastionSeedType bastionType,
                           List<SimMatchTimeline> timelines, Map<UUID, Integer> playerElos) {
        this.sourceMatchId = sourceMatchId;
        this.seedId = seedId;
        this.overworldSeed = overworldSeed;
        this.netherSeed = netherSeed;
        this.theEndSeed = theEndSeed;
        this.rngSeed = rngSeed;
        this.overworldType = overworldType;
        this.bastionType = bastionType;
        this.timelines = timelines;
        this.playerElos = playerElos;
    }

    public int getSourceMatchId() {
        return this.sourceMatchId;
    }

    public String getSeedId() {
        return this.seedId;
    }

    public long getOverworldSeed() {
        return this.overworldSeed;
    }

    public long getNetherSeed() {
        return this.netherSeed;
    }

    public long getTheEndSeed() {
        return this.theEndSeed;
    }

    public long getRngSeed() {
        return this.rngSeed;
    }

    public OverworldSeedType getOverworldType() {
        return this.overworldType;
    }

    public BastionSeedType getBastionType() {
        return this.bastionType;
    }

    public List<SimMatchTimeline> getTimelines() {
        return this.timelines;
    }

    public Map<UUID, Integer> getPlayerElos() {
        return this.playerElos;
    }
}
