/*
 * Fixed at construction are the id, winner, time and Elo change list. The forfeit flag and the
 * local peak and rank pairs are set afterwards through their setters. The list is stored as passed
 * without copying, so later changes the caller makes to it show through getEloChanges.
 */
package com.example.mcsrranked.sim.model;

import java.util.List;
import java.util.UUID;

/** Outcome of a match: winner (null on a draw), time, Elo changes, and the local peak/rank change (-1 when unset). */
public class OnlineMatchResult {
    private final UUID id;
    private final UUID winner;
    private final long time;
    private final List<OnlineEloChange> eloChanges;
    private boolean forfeited;
    /**
     * Each before/after pair stays at -1 until setUpdatedPeak or setUpdatedRank writes both halves
     * together, so testing one value against -1 tells whether that pair was set.
     */
    private int beforePeak = -1;
    private int afterPeak = -1;
    private int beforeRank = -1;
    private int afterRank = -1;

    public OnlineMatchResult(UUID id, UUID winner, long time, List<OnlineEloChange> eloChanges) {
        this.id = id;
        this.winner = winner;
        this.time = time;
        this.eloChanges = eloChanges;
    }

    public void setForfeited(boolean forfeited) {
        this.forfeited = forfeited;
    }

    public void setUpdatedPeak(int before, int after) {
        this.beforePeak = before;
        this.afterPeak = after;
    }

    public void setUpdatedRank(int before, int after) {
        this.beforeRank = before;
        this.afterRank = after;
    }

    public int getBeforePeak() {
        return this.beforePeak;
    }

    public int getAfterPeak() {
        return this.afterPeak;
    }

    public int getBeforeRank() {
        return this.beforeRank;
    }

    public int getAfterRank() {
        return this.afterRank;
    }

    public List<OnlineEloChange> getEloChanges() {
        return this.eloChanges;
    }

    public UUID getWinner() {
        return this.winner;
    }

    /** The match time shown to the players, in ms. */
    public long getFinalTime() {
        return this.time;
    }

    /**
     * Returns the same field as getFinalTime.
     */
    public long getTime() {
        return this.time;
    }
}
