package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.model.OnlineMatch;

/** The SpeedRunIGT timer of a match world (through {@link TimerBridge}; nothing happens without the mod). */
public final class SimClientUtils {
    private SimClientUtils() {}

    /** The match world was joined: its timer is started for the world, like any world's. */
    public static void initTimerAtWorldJoin(OnlineMatch match, String worldName) {
        TimerBridge.startTimer(worldName);
    }

    /** The match begins: the timer restarts so the in-game time counts from the match start, not from the join. */
    public static void initTimer(OnlineMatch match, String worldName, long startTimeMillis) {
        TimerBridge.startTimer(worldName);
        MCSRRankedSimulatorMod.LOGGER.info("[Timer] {} match started in '{}'", match.getType(), worldName);
    }
}
