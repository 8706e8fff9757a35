package com.example.mcsrranked.sim.config;

import net.minecraft.class_1928;

/**
 * Game rules of the weekly-race worlds. They are registered when this class loads, so {@link #register()}
 * must run before any race world's {@code class_1928} is created.
 */
public final class RankedGameRules {
    public static final class_1928.class_4313<class_1928.class_4310> CLEAN_SPAWN_BLOCK_ENTITIES = register("cleanSpawnBlockEntities");
    public static final class_1928.class_4313<class_1928.class_4310> GENERATE_ARTIFICIAL_LAVA_POOLS = register("generateArtificialLavaPools");
    public static final class_1928.class_4313<class_1928.class_4310> NO_MONSTER_SPAWN_IN_BASTION = register("noMonsterSpawnInBastion");
    public static final class_1928.class_4313<class_1928.class_4310> STANDARDIZED_DRAGON_PATH = register("standardizedDragonPath");
    public static final class_1928.class_4313<class_1928.class_4310> LOWER_DRAGON_FIRST_NODE = register("lowerDragonFirstNode");
    public static final class_1928.class_4313<class_1928.class_4310> MODIFIED_LOOT_TABLES = register("modifiedLootTables");
    public static final class_1928.class_4313<class_1928.class_4310> IMMEDIATELY_DRAGON_PERCH = register("immediatelyDragonPerch");
    public static final class_1928.class_4313<class_1928.class_4310> UPDATED_RNG_VERSION = register("updatedRngVersion");
    public static final class_1928.class_4313<class_1928.class_4310> STANDARDIZED_FORTRESS_SPAWN = register("standardizedFortressSpawn");

    private RankedGameRules() {
    }

    /** Loads the class, which registers the keys above. */
    public static void register() {
    }

    private static class_1928.class_4313<class_1928.class_4310> register(String name) {
        return class_1928.method_8359(name, class_1928.class_5198.field_24099, class_1928.class_4310.method_20759(false));
    }
}
