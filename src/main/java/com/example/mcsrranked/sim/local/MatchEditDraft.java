package com.example.mcsrranked.sim.local;

/** Choices of the match edit draft. */
public final class MatchEditDraft {
    private MatchEditDraft() {
    }

    public enum WinnerChoice {
        LOCAL,
        OPPONENT,
        DRAW
    }
}
