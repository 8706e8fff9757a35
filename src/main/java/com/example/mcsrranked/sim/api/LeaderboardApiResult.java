/*
 * Holds the leaderboard rows of one API result in a public final list, stored exactly as passed
 * in, without copying.
 */
package com.example.mcsrranked.sim.api;

import com.example.mcsrranked.sim.model.LeaderboardPlayer;

import java.util.List;

/** Rows of the API leaderboard. */
public class LeaderboardApiResult {
    public final List<LeaderboardPlayer> players;

    public LeaderboardApiResult(List<LeaderboardPlayer> players) {
        this.players = players;
    }
}
