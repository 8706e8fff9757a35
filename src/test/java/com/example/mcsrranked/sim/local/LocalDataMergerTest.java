/*
 * Checks three parts of the local data layer. A p$country_update event changes the stored country
 * code and the local player's country. mergeLeaderboard inserts the local player into the API
 * leaderboard rows in Elo order. The easter-egg search toggle puts its player first on a weekly
 * race board. setUp keeps the country code and the player's country, and tearDown restores both,
 * switches the easter egg off if a test left it on and clears the stored board of the test week.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.SimTestSupport;
import com.example.mcsrranked.sim.api.RankedApiClient;
import com.example.mcsrranked.sim.model.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.*;

import static org.junit.jupiter.api.Assertions.*;

class LocalDataMergerTest {
    /**
     * Week id used only by these tests; tearDown clears its stored board so it is built again next
     * time.
     */
    private static final int WEEK = 4243;
    private OnlinePlayer me;
    private String code;
    private String country;

    @BeforeEach
    void setUp() throws Exception {
        SimTestSupport.start();
        SimTestSupport.reset();
        me = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        code = LocalSimulationData.getCountryCode();
        country = me.getCountry();
    }

    @AfterEach
    void tearDown() {
        LocalSimulationData.setCountryCode(code);
        me.setCountry(country);
        if (XiamoysEasterEgg.isActive()) {
            XiamoysEasterEgg.toggleFromSearch(XiamoysEasterEgg.NICKNAME);
        }
        WeeklyRaceLeaderboardStore.clearWeek(WEEK);
    }

    /** p$country_update saves the country in LocalSimulationData and sets it on the local player. */
    @Test
    void countryUpdateIsSaved() {
        // A code different from the current one is chosen so the await can pass only if the update
        // took effect. It is sent in lower case but read back from getCountryCode in upper case.
        String next = "JP".equals(code) ? "KR" : "JP";
        LocalRankedSimulator.getInstance().emit("p$country_update", next.toLowerCase());
        SimTestSupport.await("country saved", 5000, () -> next.equals(LocalSimulationData.getCountryCode()));
        assertTrue(next.equalsIgnoreCase(me.getCountry()));
    }

    /** mergeLeaderboard places the local player once, by the local Elo, among the API's rows. */
    @Test
    void localPlayerRankedAmongApiRows() {
        List<LeaderboardPlayer> api = RankedApiClient.fetchLeaderboard(0, null).players;
        List<LeaderboardPlayer> rows = new ArrayList<>(api);
        // This is an extra row for the local player with an Elo of 9999. The merged list may only
        // be one row longer than the API rows, so this row and the local player's entry collapse
        // into one.
        rows.add(new LeaderboardPlayer(me, new SimpleSeasonResult(9999, 1, 0)));
        List<LeaderboardPlayer> merged = LocalDataMerger.mergeLeaderboard(rows);
        assertEquals(api.size() + 1, merged.size());
        int elo = LocalSimulationData.getElo();
        int place = -1;
        for (int i = 0; i < merged.size(); i++) {
            SimpleSeasonResult row = merged.get(i).getSeasonResult();
            // Rows must be in non-increasing Elo. The local player must appear exactly once, with
            // LocalSimulationData's Elo rather than the 9999 given.
            assertTrue(i == 0 || merged.get(i - 1).getSeasonResult().getEloRate() >= row.getEloRate());
            if (merged.get(i).getBase().getUUID().equals(me.getUUID())) {
                assertEquals(-1, place);
                assertEquals(elo, row.getEloRate());
                place = i;
            }
        }
        assertTrue(place >= 0);
    }

    /** Searching the easter-egg name puts its player first on the weekly board; searching again ends it. */
    @Test
    void easterEggPlayerLeadsWeeklyBoard() {
        // The surrounding spaces in the search text must not stop the toggle from turning the
        // easter egg on.
        XiamoysEasterEgg.toggleFromSearch("  QuillFern ");
        List<MockWeeklyRaceData.Record> board = WeeklyRaceCache.load(WEEK).leaderboard;
        assertTrue(XiamoysEasterEgg.isXiamoys(board.get(0).player));
        // The easter-egg player holds rank 1 with a strictly faster time than the rank 2 record.
        assertTrue(board.get(0).rank == 1 && board.get(1).rank == 2 && board.get(0).timeMs < board.get(1).timeMs);
        // Searching the nickname a second time switches the easter egg off.
        XiamoysEasterEgg.toggleFromSearch(XiamoysEasterEgg.NICKNAME);
        assertFalse(XiamoysEasterEgg.isActive());
    }
}
