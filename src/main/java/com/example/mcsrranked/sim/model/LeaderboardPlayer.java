/*
 * Fixed pairing of an OnlinePlayer with its SimpleSeasonResult, set once in the constructor and
 * read through the two getters; neither value is checked for null.
 */
package com.example.mcsrranked.sim.model;

/** One leaderboard row: the player and their season result. */
public class LeaderboardPlayer {
    private final OnlinePlayer base;
    private final SimpleSeasonResult seasonResult;

    public LeaderboardPlayer(OnlinePlayer base, SimpleSeasonResult seasonResult) {
        this.base = base;
        this.seasonResult = seasonResult;
    }

    public OnlinePlayer getBase() {
        return this.base;
    }

    public SimpleSeasonResult getSeasonResult() {
        return this.seasonResult;
    }
}
