package com.example.mcsrranked.sim.model;

/**
 * In-game time of a run, counted from the timer's creation (the world join). The world loads allowed by
 * {@link #setWorldLoadPauseLimit} pause it, each for the limit at most; they are taken at the full limit.
 */
public class RunTimer {
    private final long startTime = System.currentTimeMillis();
    private volatile long worldLoadPauseLimitMs;
    private volatile int worldLoadPauseCount;

    public void setWorldLoadPauseLimit(long limitMs, int count) {
        this.worldLoadPauseLimitMs = limitMs;
        this.worldLoadPauseCount = count;
    }

    /** @return elapsed in-game ms */
    public long getIGT() {
        long elapsed = System.currentTimeMillis() - this.startTime;
        return Math.max(0L, elapsed - this.worldLoadPauseLimitMs * this.worldLoadPauseCount);
    }
}
