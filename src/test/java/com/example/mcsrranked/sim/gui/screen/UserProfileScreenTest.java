/*
 * Tests the profile screen and the local profile store together. setUp keeps the profile file's
 * bytes (or null when the file is absent), the local player and its Elo. tearDown writes the bytes
 * back or deletes the file, then clears the store's cached data field so the next read comes from
 * the restored file. Private screen fields are read by reflection on the client thread. A won
 * ranked match is produced through MatchResultService.emitEnd, so the store, the player's Elo and
 * an open profile screen all see it.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.SimTestSupport;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.local.*;
import com.example.mcsrranked.sim.local.ProfileStatisticsCalculator.DerivedStats;
import com.example.mcsrranked.sim.model.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import net.minecraft.class_310;

import org.junit.jupiter.api.*;

import static org.junit.jupiter.api.Assertions.*;

class UserProfileScreenTest {
    private Path file;
    private byte[] saved;
    private OnlinePlayer me;
    private int elo;

    @BeforeEach
    void setUp() throws Exception {
        SimTestSupport.start();
        SimTestSupport.reset();
        file = SimulatorOptions.get().getConfigDir().resolve("profile.json");
        // A missing file is recorded as null, and tearDown then deletes whatever the tests wrote.
        saved = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        me = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        elo = me.getElo();
    }

    @AfterEach
    void tearDown() throws Exception {
        SimTestSupport.reset();
        // Restored because one test sets LOCAL_PLAYER to null and opening the menu then installs
        // another player.
        MCSRRankedSimulatorClient.LOCAL_PLAYER = me;
        LocalSimulationData.setElo(elo);
        if (saved != null) {
            Files.write(file, saved);
        } else {
            Files.deleteIfExists(file);
        }
        // Without this the cache would still hold the matches won during the test after the file
        // has been restored.
        read(null, LocalProfileStore.class, "data", true);
    }

    /** Reads a private field; with clear, empties it first (emptied, the profile is read again from its file). */
    private static Object read(Object owner, Class<?> type, String name, boolean clear) {
        return SimTestSupport.onClient(() -> {
            try {
                Field f = type.getDeclaredField(name);
                // setAccessible is needed because the fields are private. owner is null for static
                // fields such as LocalProfileStore.data.
                f.setAccessible(true);
                if (clear) {
                    f.set(owner, null);
                }
                return f.get(owner);
            } catch (ReflectiveOperationException e) {
                // Wrapping the exception makes a missing field fail the test without putting a
                // checked exception on every caller.
                throw new AssertionError(e);
            }
        });
    }

    private static Object shown(UserProfileScreen screen, String name) {
        return read(screen, UserProfileScreen.class, name, false);
    }

    /** Ends a won ranked match through the end flow, which stores it in the profile. */
    private void winMatch() {
        List<OnlinePlayer> players = new ArrayList<>(List.of(me, MockPlayerFactory.createOpponent(me)));
        // The match holds the local player and a mock opponent created from it, with the local
        // player passed in the slot after the player list.
        OnlineMatch match = new OnlineMatch(MatchType.RANKED, "", players, me, new HashSet<>(), "", 2, null, new MatchOption(), null);
        // The local player wins with a time of 600_000 ms, ten minutes. The tests later look for
        // this time in the stored match and the best-time stat.
        MatchResultService.emitEnd(LocalRankedSimulator.getInstance(), match, me, 600_000L);
    }

    /** Profile opens UserProfileScreen with the player's Elo, rank, stats and matches; a stored match reloads it; it opens before any local player is set. */
    @Test
    void profileShowsPlayerAndReloadsAfterMatch() {
        SimTestSupport.onClient(() -> {
            MCSRRankedSimulatorClient.openRankedMenu(class_310.method_1551(), false);
            return null;
        });
        SimTestSupport.press("projectelo.button.profile");
        UserProfileScreen profile = (UserProfileScreen) SimTestSupport.screen();
        // elo and rank are the values the screen captured when it opened, compared with the local
        // player's own.
        assertEquals(elo, shown(profile, "elo"));
        assertEquals(me.getEloRank(), shown(profile, "rank"));
        int stored = LocalProfileStore.getMatches().size();
        assertEquals(stored, ((List<?>) shown(profile, "matches")).size());
        int wins = ((DerivedStats) shown(profile, "stats")).wins;

        winMatch();
        // The screen is not reopened. The test waits up to 5 s for the open screen to pick up one
        // more match by itself.
        SimTestSupport.await("profile reload", 5000, () -> ((List<?>) shown(profile, "matches")).size() == stored + 1);
        assertTrue(me.getElo() > elo);
        assertEquals(me.getElo(), shown(profile, "elo"));
        DerivedStats stats = (DerivedStats) shown(profile, "stats");
        assertEquals(wins + 1, stats.wins);
        // The best time must lie in (0, 600000] because this win took 600000 ms. The highest Elo
        // must be at least the new Elo.
        assertTrue(stats.bestTimeMs > 0 && stats.bestTimeMs <= 600_000L && stats.highestElo >= me.getElo());

        // With no local player, opening the menu and the profile must still work. It must also set
        // a player, because LOCAL_PLAYER is dereferenced right after.
        MCSRRankedSimulatorClient.LOCAL_PLAYER = null;
        SimTestSupport.onClient(() -> {
            MCSRRankedSimulatorClient.openRankedMenu(class_310.method_1551(), false);
            return null;
        });
        SimTestSupport.press("projectelo.button.profile");
        assertEquals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getElo(), shown((UserProfileScreen) SimTestSupport.screen(), "elo"));
    }

    /** Rule (LocalProfileStore): a stored match and the Elo survive a reload of the profile from its file; an empty file reads as a new profile. */
    @Test
    void storedMatchAndEloSurviveReload() throws Exception {
        winMatch();
        int next = LocalProfileStore.nextMatchId();
        // Dropping the cache makes the reads below come from profile.json, which shows the match
        // was written to the file and not only kept in memory.
        read(null, LocalProfileStore.class, "data", true);
        List<SimMatchData> matches = LocalProfileStore.getMatches();
        SimMatchData last = matches.get(matches.size() - 1);
        assertEquals(600_000L, last.getTime());
        assertEquals(me.getUUID(), last.getWinner());
        SimEloChange change = last.getChanges().stream().filter(c -> c.getUuid().equals(me.getUUID())).findFirst().orElseThrow();
        // The stored change must add up to the current Elo. For example, an old Elo of 1200 plus a
        // change of 15 must equal 1215.
        assertEquals(me.getElo(), change.getOldElo() + change.getChange());
        // The next match id comes back unchanged after the reload, so ids keep counting instead of
        // restarting.
        assertEquals(next, LocalProfileStore.nextMatchId());
        assertEquals(me.getElo(), LocalProfileStore.get().elo);

        // An empty file must read as a new profile with no matches instead of failing.
        Files.write(file, new byte[0]);
        read(null, LocalProfileStore.class, "data", true);
        assertTrue(LocalProfileStore.getMatches().isEmpty());
    }
}
