package com.example.mcsrranked.sim.world;

/** Separate nether, end and RNG seeds carried by the generator options (mixin on {@code class_5285}). */
public interface SeedSeparateHelper {
    void ss$setNetherSeed(long seed);

    void ss$setTheEndSeed(long seed);

    void ss$setRNGSeed(long seed);

    long ss$getNetherSeed();

    long ss$getTheEndSeed();
}
