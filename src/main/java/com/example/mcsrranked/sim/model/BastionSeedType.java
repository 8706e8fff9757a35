package com.example.mcsrranked.sim.model;

import java.util.Locale;

/** Bastion type of a ranked seed, as the API names it. */
public enum BastionSeedType {
    BRIDGE,
    HOUSING,
    STABLES,
    TREASURE,
    UNKNOWN;

    public static BastionSeedType fromString(String name) {
        if (name != null) {
            for (BastionSeedType type : values()) {
                if (type.name().equals(name.trim().toUpperCase(Locale.ROOT))) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
