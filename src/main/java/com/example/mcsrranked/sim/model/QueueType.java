package com.example.mcsrranked.sim.model;

/** Opponent search of the queue: MATCHMAKING keeps a tight Elo spread, CASUAL a wide one. */
public enum QueueType {
    MATCHMAKING,
    CASUAL;

    public QueueType next() {
        QueueType[] values = QueueType.values();
        return values[(this.ordinal() + 1) % values.length];
    }
}
