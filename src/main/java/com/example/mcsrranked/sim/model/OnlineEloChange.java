/*
 * Fixed record of one player's Elo before and after a match, identified by UUID; OnlineMatchResult
 * holds a list of these, and newElo minus oldElo is the change.
 */
package com.example.mcsrranked.sim.model;

import java.util.UUID;

/** Elo of one player before and after a match. */
public class OnlineEloChange {
    private final UUID uuid;
    private final int oldElo;
    private final int newElo;

    public OnlineEloChange(UUID uuid, int oldElo, int newElo) {
        this.uuid = uuid;
        this.oldElo = oldElo;
        this.newElo = newElo;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public int getOldElo() {
        return this.oldElo;
    }

    public int getNewElo() {
        return this.newElo;
    }
}
