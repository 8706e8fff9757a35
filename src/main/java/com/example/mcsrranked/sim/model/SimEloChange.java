package com.example.mcsrranked.sim.model;

import java.util.UUID;

/** A stored match's Elo change of one player: the Elo before and the change. */
public class SimEloChange {
    private final UUID uuid;
    private final int oldElo;
    private final int change;

    public SimEloChange(UUID uuid, int oldElo, int change) {
        this.uuid = uuid;
        this.oldElo = oldElo;
        this.change = change;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public int getOldElo() {
        return this.oldElo;
    }

    public int getChange() {
        return this.change;
    }
}
