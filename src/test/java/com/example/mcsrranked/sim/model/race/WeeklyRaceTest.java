/*
 * Tests the weekly race from the menu to a stored and submitted result, plus two rules on their
 * own: the order of submit phases and keeping the best time. Tests write into the real current
 * week and into TEST_WEEK, so setUp records the current week's stored best. tearDown clears both
 * weeks' boards and times, then writes that best back.
 */
package com.example.mcsrranked.sim.model.race;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.SimTestSupport;
import com.example.mcsrranked.sim.gui.screen.race.RaceResultScreen;
import com.example.mcsrranked.sim.local.*;
import com.example.mcsrranked.sim.world.TimerBridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_310;
import net.minecraft.class_435;

import org.junit.jupiter.api.*;

import static org.junit.jupiter.api.Assertions.*;

class WeeklyRaceTest {
    /**
     * A fixed week id apart from the current week, used by the rule tests so they do not disturb
     * it.
     */
    private static final int TEST_WEEK = 4242;
    /**
     * Read when the instance is created, which JUnit does once per test.
     */
    private final int week = MockWeeklyRaceData.currentWeekId();
    private int weekBest;

    @BeforeEach
    void setUp() throws Exception {
        SimTestSupport.start();
        SimTestSupport.reset();
        // Saved before any test writes a time for the current week.
        weekBest = LocalSimulationData.getWeeklyRaceTimeMs(week);
    }

    @AfterEach
    void tearDown() {
        SimTestSupport.reset();
        // Clearing comes first and the saved best is written last; in the other order,
        // clearWeeklyRaceTime would wipe the restored value.
        for (int w : new int[]{week, TEST_WEEK}) {
            WeeklyRaceLeaderboardStore.clearWeek(w);
            LocalSimulationData.clearWeeklyRaceTime(w);
        }
        LocalSimulationData.setWeeklyRaceTimeMs(week, weekBest);
    }

    /** Play installs the race; the timer's completion stores and ranks the time, shows RaceResultScreen, submits. */
    @Test
    void playedRaceIsTimedStoredAndSubmitted() {
        SimTestSupport.onClient(() -> {
            MCSRRankedSimulatorClient.openRankedMenu(class_310.method_1551(), false);
            return null;
        });
        SimTestSupport.press("projectelo.button.weekly_race");
        SimTestSupport.press("projectelo.button.play");
        // After Play the race is running and the current screen is a class_435.
        assertInstanceOf(class_435.class, SimTestSupport.screen());
        WeeklyRace race = MCSRRankedSimulatorClient.getCurrentRace().orElseThrow();
        assertTrue(race.isRunning() && race.getWeekId() == week);

        // Ends the race the way a finished timer would, without the run being played.
        TimerBridge.notifyLocalComplete();
        SimTestSupport.await("race result screen", 5000, () -> SimTestSupport.screen() instanceof RaceResultScreen);
        // Submitting is waited for separately from the result screen, since the time checks below
        // need a finished result.
        SimTestSupport.await("submit phases", 5000, () -> race.getResult().isDone());
        int time = race.getCompletedTimeMs();
        assertTrue(time > 0 && time == race.getResult().getFinalTime());
        assertEquals(time, LocalSimulationData.getWeeklyRaceTimeMs(week));
        MockWeeklyRaceData.RaceInfo info = WeeklyRaceCache.load(week);
        assertEquals(time, info.user.timeMs);
        // rank is 1-based, hence rank - 1 as the list index; the row at the user's rank must be
        // the local player.
        assertTrue(info.leaderboard.get(info.user.rank - 1).player.isMe());
    }

    /** Rule: submit phases follow the simulator's p$race_phase answers 1, 2, 3, then 5; done only at the end. */
    @Test
    void submitPhasesAdvanceUntilDone() {
        WeeklyRace race = new WeeklyRace(TEST_WEEK, null);
        WeeklyRaceResult result = new WeeklyRaceResult(race, 654_321L);
        race.setResult(result);
        MCSRRankedSimulatorClient.setCurrentRace(race);
        List<String> phases = new CopyOnWriteArrayList<>();
        // Each p$race_phase answer is recorded as the submit status, the status key minus its
        // first 22 characters, and isDone, all joined; for example 1, uploading and false give
        // 1uploadingfalse.
        LocalRankedSimulator.getInstance().on("p$race_phase", p -> {
            // Once race.setResult(null) runs after the four answers, this check stops any further
            // recording.
            if (race.getResult() != null) {
                phases.add(result.getSubmitStatus() + result.getStatusKey().substring(22) + result.isDone());
            }
        });
        // submit(0) sets the submitting key at once; the phase answers arrive afterwards.
        result.submit(0);
        assertEquals("projectelo.weeklyrace.submitting", result.getStatusKey());
        SimTestSupport.await("four phase answers", 5000, () -> phases.size() == 4);
        race.setResult(null);
        // The sequence goes 1, 2, 3, then 5, and only the last answer has isDone true.
        assertEquals(List.of("1uploadingfalse", "2uploadingfalse", "3uploadingfalse", "5submitted_without_replaytrue"), phases);
        // The submitted 654_321 is also stored as the week's local time.
        assertEquals(654_321, LocalSimulationData.getWeeklyRaceTimeMs(TEST_WEEK));
    }

    /** Rule: the mock board is ranked by time; the board keeps each player's best; a slower finish or p$race_end does not replace it, a faster one does. */
    @Test
    void slowerTimeDoesNotReplaceBest() {
        List<MockWeeklyRaceData.Record> mock = MockWeeklyRaceData.create(TEST_WEEK).leaderboard;
        for (int i = 0; i < mock.size(); i++) {
            // Ranks must match the index plus one, and times may not decrease, though ties are
            // allowed.
            assertTrue(mock.get(i).rank == i + 1 && (i == 0 || mock.get(i - 1).timeMs <= mock.get(i).timeMs));
        }
        WeeklyRaceCache.load(TEST_WEEK);
        WeeklyRaceLeaderboardStore.recordLocalFinish(TEST_WEEK, 500_000);
        WeeklyRaceLeaderboardStore.recordLocalFinish(TEST_WEEK, 600_000);
        // A p$race_end for TEST_WEEK with 700_000 is slower again and must not replace the best
        // either.
        LocalRankedSimulator.getInstance().emit("p$race_end", TEST_WEEK, 700_000L, 0);
        assertEquals(500_000, LocalSimulationData.getWeeklyRaceTimeMs(TEST_WEEK));
        MockWeeklyRaceData.RaceInfo info = WeeklyRaceCache.load(TEST_WEEK);
        assertEquals(500_000, info.user.timeMs);
        // The local player appears once on the board, despite three finishes.
        assertEquals(1, info.leaderboard.stream().filter(r -> r.player.isMe()).count());
        // A faster time, 400_000, does replace the stored 500_000.
        WeeklyRaceLeaderboardStore.recordLocalFinish(TEST_WEEK, 400_000);
        assertEquals(400_000, WeeklyRaceCache.load(TEST_WEEK).user.timeMs);
    }
}
