/*
 * Drives private rooms end to end through button presses on the running client. A shared EVENTS
 * list records the p$pending and m$init events emitted by the local simulator, so the order of
 * events in the join flow can be checked. The list is cleared together with a state reset before
 * and after each test. createRoom opens the private-room menu, creates a room and waits for the
 * online match to appear. Each test then acts on that room as host: starting and joining, editing
 * the room and handling players, or pausing and ending a running match.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.SimTestSupport;
import com.example.mcsrranked.sim.gui.screen.MatchBattleScreen;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.gui.screen.RankedMainScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchPauseScreen;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_310;
import net.minecraft.class_342;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.example.mcsrranked.sim.SimTestSupport.await;
import static com.example.mcsrranked.sim.SimTestSupport.onClient;
import static com.example.mcsrranked.sim.SimTestSupport.press;
import static com.example.mcsrranked.sim.SimTestSupport.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Private rooms and private matches through their buttons. */
class PrivateRoomTest {
    /**
     * A copy-on-write list lets the listeners add entries while the test thread reads and clears
     * the list.
     */
    private static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startMod() throws Exception {
        SimTestSupport.start();
        // Listeners are registered once for the whole class, and only these two event names are
        // recorded.
        LocalRankedSimulator.getInstance().on("p$pending", p -> EVENTS.add("p$pending"));
        LocalRankedSimulator.getInstance().on("m$init", p -> EVENTS.add("m$init"));
    }

    /**
     * This runs both before and after each test, so no room or recorded event carries over between
     * tests.
     */
    @BeforeEach
    @AfterEach
    void clean() {
        SimTestSupport.reset();
        EVENTS.clear();
    }

    private static OnlineMatch createRoom() {
        QueueFlowTest.openMenuAndPress("projectelo.button.private_room");
        press("projectelo.button.create_room");
        // Creation completes asynchronously, so the test waits up to 2 s for the room to become
        // the online match.
        await("room", 2_000, () -> MCSRRankedSimulatorClient.getOnlineMatch().isPresent());
        return MCSRRankedSimulatorClient.getOnlineMatch().get();
    }

    /** Create (code, local host), Ready, Start → countdown and the room's seeds at START_GEN; join by code; Leave. */
    @Test
    void createStartJoinAndLeave() {
        OnlineMatch room = createRoom();
        OnlinePlayer me = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        assertEquals(MatchType.PRIVATE, room.getType());
        assertTrue(room.getCode().matches("[A-Z2-9]{6}"), room.getCode());
        // The local player hosts the room it created.
        assertEquals(me.getUUID(), room.getHostPlayer().getUUID());
        assertTrue(screen() instanceof MatchRoomScreen);

        press("projectelo.button.ready");
        assertTrue(room.isPlayerReady(me));
        press("projectelo.button.start");
        // The seeds are read right after Start is pressed. Comparing them again at START_GEN shows
        // the countdown keeps the same seeds.
        long overworld = room.getOption().resolveOverworldSeedLong();
        long nether = room.getOption().resolveNetherSeedLong();
        assertTrue(overworld != 0L && nether != 0L && overworld != nether);
        // The status must reach COUNTDOWN within 2 s and then START_GEN within 7 s, which leaves
        // time for the countdown.
        await("m$countdown", 2_000, () -> room.getStatus() == MatchStatus.COUNTDOWN);
        await("m$seed", 7_000, () -> room.getStatus() == MatchStatus.START_GEN);
        assertEquals(overworld, room.getOption().resolveOverworldSeedLong());
        assertEquals(nether, room.getOption().resolveNetherSeedLong());
        // By START_GEN the room's current seed type must be known.
        assertNotEquals(OverworldSeedType.UNKNOWN, room.getCurrentSeedType());
        press("projectelo.button.leave");
        await("menu", 2_000, () -> screen() instanceof RankedMainScreen);
        assertFalse(MCSRRankedSimulatorClient.getOnlineMatch().isPresent());

        // Cleared so that only the join flow's events are compared.
        EVENTS.clear();
        press("projectelo.button.private_room");
        onClient(() -> {
            // Every class_342 on the screen is filled with the room code to join.
            class_310.method_1551().field_1755.method_25396().stream().filter(c -> c instanceof class_342)
                    .forEach(c -> ((class_342) c).method_1852("JOIN42"));
            return null;
        });
        press("projectelo.button.join");
        await("joined room", 4_000, () -> MCSRRankedSimulatorClient.getOnlineMatch().isPresent());
        // Joining must emit p$pending and then m$init, and neither event again.
        assertEquals(List.of("p$pending", "m$init"), EVENTS);
        OnlineMatch joined = MCSRRankedSimulatorClient.getOnlineMatch().get();
        assertEquals("JOIN42", joined.getCode());
        // The joined room holds the local player and a host who is someone else.
        assertEquals(2, joined.getPlayers().size());
        assertTrue(joined.getPlayers().stream().anyMatch(OnlinePlayer::isMe));
        assertFalse(joined.getHostPlayer().isMe());
        press("projectelo.button.leave");
        await("menu", 2_000, () -> screen() instanceof RankedMainScreen);
    }

    /** The host's buttons: Save (p$edit_room: name set, ready cleared), Accept, Reject all, Promote, Demote and Kick. */
    @Test
    void hostButtonsEditRequestsAndPlayers() {
        OnlineMatch room = createRoom();
        LocalRankedSimulator sim = LocalRankedSimulator.getInstance();
        press("projectelo.button.ready");
        onClient(() -> {
            // This uses an exact class match, unlike the instanceof filter in the join flow, so
            // only fields of class_342 itself receive the new name.
            class_310.method_1551().field_1755.method_25396().stream().filter(c -> c.getClass() == class_342.class)
                    .forEach(c -> ((class_342) c).method_1852("Edited room"));
            return null;
        });
        press("projectelo.button.save");
        // Running an empty task on the client waits for work queued before it, such as the save.
        onClient(() -> null);
        assertEquals("Edited room", room.getOption().getRoomName());
        // Ready was pressed before the edit so that this check shows the save clearing it.
        assertFalse(room.isPlayerReady(MCSRRankedSimulatorClient.LOCAL_PLAYER));

        // Each p$request carrying a name adds one pending join request.
        sim.emit("p$request", "Joiner");
        onClient(() -> null);
        assertEquals(1, room.getPendingPlayers().size(), "one join request, pending " + room.getPendingPlayers());
        OnlinePlayer joiner = room.getPendingPlayers().get(0);
        // Accept acts on the single pending player and moves that player into the room's players.
        press("projectelo.button.accept");
        assertTrue(room.getPlayers().stream().anyMatch(p -> p.getUUID().equals(joiner.getUUID())));
        assertTrue(room.getPendingPlayers().isEmpty(), "still pending after accept: " + room.getPendingPlayers());
        sim.emit("p$request", "Second");
        sim.emit("p$request", "Third");
        onClient(() -> null);
        // Reject all removes both requests, leaving only the host and the accepted joiner.
        press("projectelo.button.reject_all");
        assertTrue(room.getPendingPlayers().isEmpty());
        assertEquals(2, room.getPlayers().size());

        // Promote, Demote and Kick act on the joiner, the only other player in the room.
        press("projectelo.button.promote");
        assertTrue(room.isCoHost(joiner));
        press("projectelo.button.demote");
        assertFalse(room.isCoHost(joiner));
        press("projectelo.button.kick");
        assertFalse(room.getPlayers().stream().anyMatch(p -> p.getUUID().equals(joiner.getUUID())));
    }

    /** The private match's host pauses from the match screen, resumes from the pause screen, then ends the match. */
    @Test
    void hostPausesResumesAndEndsMatch() {
        OnlineMatch room = createRoom();
        onClient(() -> {
            // The status is set to RUNNING and the battle screen is opened directly, which skips
            // the countdown and generation.
            room.setStatus(MatchStatus.RUNNING);
            class_310.method_1551().method_1507(new MatchBattleScreen(null, MatchType.PRIVATE, null, null));
            return null;
        });
        press("projectelo.button.pause");
        await("pause screen", 2_000, () -> screen() instanceof MatchPauseScreen);
        press("projectelo.button.resume");
        await("match screen", 2_000, () -> screen() instanceof MatchBattleScreen);
        press("projectelo.button.end_match");
        await("match result", 2_000, () -> room.getResult() != null);
        // Ending the match as host records the local player as the winner.
        assertEquals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID(), room.getResult().getWinner());
    }
}
