package com.example.mcsrranked.sim.standardrng;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_3218;

/** Spawn-area facts recorded for one world while it generates: the artificial lava lakes placed near spawn. */
public class WorldSpawnState {
    private static final Map<class_3218, WorldSpawnState> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private final List<LavaLakeInfo> lavaLakeList = new CopyOnWriteArrayList<>();

    public static WorldSpawnState fromWorld(class_3218 world) {
        return STATES.computeIfAbsent(world, w -> new WorldSpawnState());
    }

    public List<LavaLakeInfo> getLavaLakeList() {
        return this.lavaLakeList;
    }
}
