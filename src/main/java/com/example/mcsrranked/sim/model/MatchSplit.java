package com.example.mcsrranked.sim.model;

/** Timeline nodes of a run; {@link #getType()} is the MCSR Ranked timeline id sent on the wire. */
public enum MatchSplit {
    STARTED("projectelo.timeline.started", false),
    ENTER_NETHER("story.enter_the_nether", true),
    ENTER_BASTION("nether.find_bastion", true),
    ENTER_FORTRESS("nether.find_fortress", true),
    BLINDED("projectelo.timeline.blind_travel", true),
    EYE_SPY("story.follow_ender_eye", true),
    ENTER_END("story.enter_the_end", true),
    COMPLETE_MATCH("projectelo.timeline.complete", false),
    FORFEIT_MATCH("projectelo.timeline.forfeit", true),
    LEAVE_MATCH("projectelo.timeline.leave", true),
    SCOUTING("projectelo.timeline.scouting", true);

    private final String type;
    private final boolean display;

    MatchSplit(String type, boolean display) {
        this.type = type;
        this.display = display;
    }

    public String getType() {
        return this.type;
    }

    /** @return false for the start and completion nodes, which the match flow handles itself */
    public boolean shouldDisplay() {
        return this.display;
    }

    /** @return the split with this timeline id, or null */
    public static MatchSplit fromString(String type) {
        for (MatchSplit split : values()) {
            if (split.type.equals(type)) {
                return split;
            }
        }
        return null;
    }

    /** @throws IllegalArgumentException when no split has this enum name */
    public static MatchSplit byName(String name) {
        return valueOf(name);
    }
}
