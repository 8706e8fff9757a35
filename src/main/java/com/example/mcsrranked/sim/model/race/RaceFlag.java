package com.example.mcsrranked.sim.model.race;

/** Rule flags of a weekly race; each type drives the game rule of the same name. */
public class RaceFlag {
    private final long value;

    private RaceFlag(long value) {
        this.value = value;
    }

    /** The ranked standard rules on; the two dragon shortcuts (lower first node, immediate perch) off. */
    public static RaceFlag getDefault() {
        long value = 0L;
        for (Type type : Type.values()) {
            if (type != Type.LOWER_DRAGON_FIRST_NODE && type != Type.IMMEDIATELY_DRAGON_PERCH) {
                value |= 1L << type.ordinal();
            }
        }
        return new RaceFlag(value);
    }

    public boolean isEnableFlag(Type type) {
        return (this.value & 1L << type.ordinal()) != 0L;
    }

    public enum Type {
        CLEAN_SPAWN,
        GENERATE_ARTIFICIAL_LAVA_POOLS,
        NO_MONSTER_SPAWN_IN_BASTION,
        STANDARDIZED_DRAGON_PATH,
        LOWER_DRAGON_FIRST_NODE,
        MODIFIED_LOOT_TABLES,
        IMMEDIATELY_DRAGON_PERCH,
        UPDATED_RNG_VERSION
    }
}
