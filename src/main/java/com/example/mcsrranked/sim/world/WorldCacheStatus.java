package com.example.mcsrranked.sim.world;

/** Chunk cache state of a {@link WorldCreator}: generated chunks are stored while CACHING and served to later worlds when READY. */
public enum WorldCacheStatus {
    NONE,
    CACHING,
    READY
}
