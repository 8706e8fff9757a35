/*
 * Bundles a generated world's level name with the integrated server running it and its
 * generation-progress tracker. All three are set once in the constructor and never changed.
 */
package com.example.mcsrranked.sim.world;

import net.minecraft.class_1132;
import net.minecraft.class_3953;

/** One generated world: its level name, integrated server and generation progress tracker. */
public class WorldServerInfo {
    private final String worldName;
    private final class_1132 server;
    private final class_3953 tracker;

    public WorldServerInfo(String worldName, class_1132 server, class_3953 tracker) {
        this.worldName = worldName;
        this.server = server;
        this.tracker = tracker;
    }

    public String getWorldName() {
        return this.worldName;
    }

    public class_1132 getServer() {
        return this.server;
    }

    public class_3953 getTracker() {
        return this.tracker;
    }
}
