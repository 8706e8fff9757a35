package com.example.mcsrranked.sim.model;

/** Difficulty of the match's fake player; {@link #getLevel()} is its wire value. */
public enum BotDifficulty {
    RANDOM(0),
    EASY(1),
    NORMAL(2),
    HARD(3);

    private final int level;

    BotDifficulty(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }
}
