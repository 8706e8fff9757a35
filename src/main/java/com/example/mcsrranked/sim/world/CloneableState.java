package com.example.mcsrranked.sim.world;

import net.minecraft.class_18;

/** A persistent state that can be copied into a later world of the same seed. */
public interface CloneableState<T extends class_18> {
    T copy();
}
