/*
 * Fetches an API match's replay JSON and extracts its four long seeds. It returns an empty
 * Optional when the response is missing, is not an object, or lacks a usable seed.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.api.RankedApiClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Optional;

/** Reads the four numeric seeds of an API match from its replay metadata ({@code matches/<id>/replay}). */
public final class ReplayMetaReader {
    private ReplayMetaReader() {
    }

    public static Optional<ReplaySeeds> readSeedsFromMatch(int matchId) {
        JsonElement data = RankedApiClient.get("matches/" + matchId + "/replay");
        if (data == null || !data.isJsonObject()) {
            return Optional.empty();
        }
        JsonObject replay = data.getAsJsonObject();
        // All four fields are required. A missing field makes get return null, which throws a
        // NullPointerException, and a non-numeric or JSON null value throws too. Any
        // RuntimeException yields empty, so partial seeds are never returned.
        try {
            return Optional.of(new ReplaySeeds(
                    replay.get("overworldSeed").getAsLong(),
                    replay.get("netherSeed").getAsLong(),
                    replay.get("theEndSeed").getAsLong(),
                    replay.get("rngSeed").getAsLong()));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    public static class ReplaySeeds {
        public final long overworldSeed;
        public final long netherSeed;
        public final long theEndSeed;
        public final long rngSeed;

        public ReplaySeeds(long overworldSeed, long netherSeed, long theEndSeed, long rngSeed) {
            this.overworldSeed = overworldSeed;
            this.netherSeed = netherSeed;
            this.theEndSeed = theEndSeed;
            this.rngSeed = rngSeed;
        }
    }
}
