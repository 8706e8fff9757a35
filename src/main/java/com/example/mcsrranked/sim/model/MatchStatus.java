package com.example.mcsrranked.sim.model;

/** Match lifecycle: IDLE, COUNTDOWN, START_GEN (worlds generating), RUNNING, END, FINISHED. */
public enum MatchStatus {
    IDLE,
    COUNTDOWN,
    START_GEN,
    RUNNING,
    END,
    FINISHED;

    public boolean isPlaying() {
        return this == RUNNING;
    }

    public boolean isPreparing() {
        return this == COUNTDOWN || this == START_GEN;
    }
}
