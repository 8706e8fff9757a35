package com.example.mcsrranked.sim.model;

/** A player's season standing: Elo, leaderboard rank (0 = unknown) and phase points. */
public class SimpleSeasonResult {
    private final int eloRate;
    private final int eloRank;
    private final int phasePoint;

    public SimpleSeasonResult(int eloRate, int eloRank, int phasePoint) {
        this.eloRate = eloRate;
        this.eloRank = eloRank;
        this.phasePoint = phasePoint;
    }

    public int getEloRate() {
        return this.eloRate;
    }

    public int getPhasePoint() {
        return this.phasePoint;
    }
}
