package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.race.WeeklyRace;

/** Installs the weekly race being played as the client's current race. */
public final class WeeklyRaceRuntime {
    private WeeklyRaceRuntime() {
    }

    /** Starts a race run (or a practice); without race info the week's info is loaded. */
    public static void begin(int raceId, boolean practice, MockWeeklyRaceData.RaceInfo requestedRaceInfo,
                             MockWeeklyRaceData.Record ghostTarget) {
        MockWeeklyRaceData.RaceInfo raceInfo = requestedRaceInfo != null ? requestedRaceInfo : WeeklyRaceCache.load(raceId);
        WeeklyRace race = install(raceId, practice, raceInfo, ghostTarget);
        race.setRunning(!practice);
        race.setPracticing(practice);
    }

    /** Installs the race; the world starter sets running or practice itself. */
    public static void beginForWorldStart(int raceId, MockWeeklyRaceData.RaceInfo raceInfo,
                                          MockWeeklyRaceData.Record ghostTarget) {
        install(raceId, false, raceInfo, ghostTarget);
    }

    private static WeeklyRace install(int raceId, boolean practice, MockWeeklyRaceData.RaceInfo raceInfo,
                                      MockWeeklyRaceData.Record ghostTarget) {
        WeeklyRace race = new WeeklyRace(raceId, practice, raceInfo);
        race.setSelectedGhost(ghostTarget);
        MCSRRankedSimulatorClient.setCurrentRace(race);
        return race;
    }
}
