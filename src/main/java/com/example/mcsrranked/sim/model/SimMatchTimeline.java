package com.example.mcsrranked.sim.model;

import java.util.UUID;

/** One timeline row of a match: who reached which node ({@link MatchSplit#getType()} id) after how many ms. */
public class SimMatchTimeline {
    private final UUID uuid;
    private final String type;
    private final long time;

    public SimMatchTimeline(UUID uuid, String type, long time) {
        this.uuid = uuid;
        this.type = type;
        this.time = time;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public String getType() {
        return this.type;
    }

    public long getTime() {
        return this.time;
    }
}
