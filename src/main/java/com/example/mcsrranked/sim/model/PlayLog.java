package com.example.mcsrranked.sim.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** What one player did in a match: the time of each split reached and the world generation progress. */
public class PlayLog {
    private final Map<MatchSplit, Long> splits = new ConcurrentHashMap<>();
    private volatile int worldGenProgress = -1;

    void putSplit(MatchSplit split, long time) {
        this.splits.put(split, time);
    }

    void setWorldGenProgress(int progress) {
        this.worldGenProgress = progress;
    }

    /** Split → ms since the run start. */
    public Map<MatchSplit, Long> getSplits() {
        return this.splits;
    }

    /** @return percent done, or -1 before any report */
    public int getWorldGenProgress() {
        return this.worldGenProgress;
    }
}
