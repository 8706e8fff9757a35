/*
 * Simulates private rooms by replying to the local simulator with match events. createRoom and
 * joinRoom both record the room code in one shared volatile field. A delayed join checks that the
 * field still holds its code, so a later create, join with another code, or clear makes the
 * pending join do nothing. onHostStart fills in any missing seeds and seed type on the match
 * before sending ready and a countdown.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/**
 * Private rooms of the simulator: creating one hosted by the local player, joining one by code (a simulated host
 * lets the local player in after a short wait) and starting it.
 */
public final class LocalPrivateRoom {
    private static final long JOIN_DELAY_MS = 1500L;
    /**
     * Holds the current room code, or null after clear; the delayed join task reads it later.
     */
    private static volatile String roomCode;

    private LocalPrivateRoom() {
    }

    public static void createRoom(LocalRankedSimulator sim) {
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        String code = MockPlayerFactory.randomRoomCode();
        roomCode = code;
        // The local player is both the only member and the host.
        sim.reply("m$init", RankedMatchInitBuilder.buildInit(MatchType.PRIVATE, code, List.of(local), local,
                LocalSponsorPermissionService.getLocalPermission(),
                RankedMatchInitBuilder.defaultQueueOption(MatchType.PRIVATE)));
    }

    public static void joinRoom(LocalRankedSimulator sim, String code) {
        roomCode = code;
        sim.reply("p$pending", code);
        sim.scheduleWhen(sim.getOperationGeneration(), () -> {
            // A different code means the room changed during the 1.5 s wait, so the stale join is
            // dropped.
            if (!code.equals(roomCode)) {
                return;
            }
            OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
            // The host is a generated opponent built from the local player, listed before the
            // local player.
            OnlinePlayer host = MockPlayerFactory.createOpponent(local);
            sim.reply("m$init", RankedMatchInitBuilder.buildInit(MatchType.PRIVATE, code, List.of(host, local), host,
                    LocalSponsorPermissionService.getLocalPermission(),
                    RankedMatchInitBuilder.defaultQueueOption(MatchType.PRIVATE)));
        }, JOIN_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /** Gives the room random seeds and a seed type when it has none, then starts the countdown. */
    public static void onHostStart(LocalRankedSimulator sim, OnlineMatch match) {
        MatchOption option = match.getOption();
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        // Without a set seed, all four seeds are replaced by random longs; a set seed is kept as
        // given.
        if (!option.isSetSeed()) {
            option.setOverworldSeed(rng.nextLong());
            option.setNetherSeed(rng.nextLong());
            option.setTheEndSeed(rng.nextLong());
            option.setRngSeed(rng.nextLong());
        }
        if (match.getCurrentSeedType() == null || match.getCurrentSeedType() == OverworldSeedType.UNKNOWN) {
            OverworldSeedType[] types = OverworldSeedType.values();
            OverworldSeedType type;
            // Draws again until a type other than UNKNOWN comes up, which needs at least one other
            // constant to end.
            do {
                type = types[rng.nextInt(types.length)];
            } while (type == OverworldSeedType.UNKNOWN);
            match.setCurrentSeedType(type);
        }
        sim.reply("m$ready", true);
        // The countdown arguments 5 and 0 are passed to the simulator unchanged.
        sim.reply("m$countdown", 5, 0);
    }

    public static void clear() {
        roomCode = null;
    }
}
