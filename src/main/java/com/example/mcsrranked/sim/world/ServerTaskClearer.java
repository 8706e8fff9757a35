package com.example.mcsrranked.sim.world;

/** Drops the server's pending tasks before it is stopped (mixin on MinecraftServer). */
public interface ServerTaskClearer {
    void ranked$stopAllTasks();
}
