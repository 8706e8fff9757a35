package com.example.mcsrranked.sim.world;

/** Client-side steps of leaving a world (mixin on {@code class_310}). */
public interface ClientLeaveHelper {
    /** Drops the client's pending tasks, as vanilla does before clearing the world. */
    void mcsrranked$cancelClientTasks();

    /** Clears the client's references to the world it left. */
    void mcsrranked$resetWorldCache();
}
