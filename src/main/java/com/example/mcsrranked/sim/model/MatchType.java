package com.example.mcsrranked.sim.model;

/** Match types; the ids are the MCSR Ranked API's match {@code type} numbers. */
public enum MatchType {
    CASUAL(1),
    RANKED(2),
    PRIVATE(3);

    private final int id;

    MatchType(int id) {
        this.id = id;
    }

    public int getID() {
        return this.id;
    }

    /** @return the type with this id, or null */
    public static MatchType byID(int id) {
        for (MatchType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
