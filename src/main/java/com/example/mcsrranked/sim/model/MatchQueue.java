package com.example.mcsrranked.sim.model;

/** The current matchmaking queue: its type, when it began (epoch ms) and the opponent once found. */
public class MatchQueue {
    private final MatchType type;
    private final long startTime;
    private volatile OnlinePlayer opponent;

    public MatchQueue(MatchType type) {
        this.type = type;
        this.startTime = System.currentTimeMillis();
    }

    public MatchType getType() {
        return this.type;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public OnlinePlayer getOpponent() {
        return this.opponent;
    }

    public void setOpponent(OnlinePlayer opponent) {
        this.opponent = opponent;
    }
}
