package com.example.mcsrranked.sim.model.race;

/** One timeline node of a weekly race run. */
public class RaceTimeline {
    private final String type;
    private final long time;

    public RaceTimeline(String type, long time) {
        this.type = type;
        this.time = time;
    }

    /** One line of the {@code p$race_end} timeline list: {@code type:timeMs}. */
    @Override
    public String toString() {
        return this.type + ":" + this.time;
    }
}
