package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.SimTestSupport;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.gui.screen.RankedMainScreen;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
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

/** Job 13: private rooms through the Private room button and the room's p$ events. */
class PrivateRoomTest {
    private static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startMod() throws Exception {
        SimTestSupport.start();
        LocalRankedSimulator.getInstance().on("p$pending", p -> EVENTS.add("p$pending"));
        LocalRankedSimulator.getInstance().on("m$init", p -> EVENTS.add("m$init"));
    }

    @BeforeEach
    @AfterEach
    void clean() {
        SimTestSupport.reset();
        EVENTS.clear();
    }

    private static OnlineMatch createRoom() {
        QueueFlowTest.openMenuAndPress("projectelo.button.private_room");
        press("projectelo.button.create_room");
        await("room", 2_000, () -> MCSRRankedSimulatorClient.getOnlineMatch().isPresent());
        return MCSRRankedSimulatorClient.getOnlineMatch().get();
    }

    /** Job 13: create (code, local host), Ready, Start → countdown and the room's seeds at START_GEN; join by code; Leave. */
    @Test
    void createStartJoinAndLeave() {
        OnlineMatch room = createRoom();
        OnlinePlayer me = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        assertEquals(MatchType.PRIVATE, room.getType());
        assertTrue(room.getCode().matches("[A-Z2-9]{6}"), room.getCode());
        assertEquals(me.getUUID(), room.getHostPlayer().getUUID());
        assertTrue(screen() instanceof MatchRoomScreen);

        press("projectelo.button.ready");
        assertTrue(room.isPlayerReady(me));
        press("projectelo.button.start");
        long overworld = room.getOption().resolveOverworldSeedLong();
        long nether = room.getOption().resolveNetherSeedLong();
        assertTrue(overworld != 0L && nether != 0L && overworld != nether);
        await("m$countdown", 2_000, () -> room.getStatus() == MatchStatus.COUNTDOWN);
        await("m$seed", 7_000, () -> room.getStatus() == MatchStatus.START_GEN);
        assertEquals(overworld, room.getOption().resolveOverworldSeedLong());
        assertEquals(nether, room.getOption().resolveNetherSeedLong());
        assertNotEquals(OverworldSeedType.UNKNOWN, room.getCurrentSeedType());
        press("projectelo.button.leave");
        await("menu", 2_000, () -> screen() instanceof RankedMainScreen);
        assertFalse(MCSRRankedSimulatorClient.getOnlineMatch().isPresent());

        EVENTS.clear();
        press("projectelo.button.private_room");
        onClient(() -> {
            class_310.method_1551().field_1755.method_25396().stream().filter(c -> c instanceof class_342)
                    .forEach(c -> ((class_342) c).method_1852("JOIN42"));
            return null;
        });
        press("projectelo.button.join");
        await("joined room", 4_000, () -> MCSRRankedSimulatorClient.getOnlineMatch().isPresent());
        assertEquals(List.of("p$pending", "m$init"), EVENTS);
        OnlineMatch joined = MCSRRankedSimulatorClient.getOnlineMatch().get();
        assertEquals("JOIN42", joined.getCode());
        assertEquals(2, joined.getPlayers().size());
        assertTrue(joined.getPlayers().stream().anyMatch(OnlinePlayer::isMe));
        assertFalse(joined.getHostPlayer().isMe());
        press("projectelo.button.leave");
        await("menu", 2_000, () -> screen() instanceof RankedMainScreen);
    }

    /** Job 13: p$edit_room changes the option and clears ready; p$request, p$req_result and p$kick manage the players. */
    @Test
    void roomEventsEditRequestAndKick() {
        OnlineMatch room = createRoom();
        LocalRankedSimulator sim = LocalRankedSimulator.getInstance();
        press("projectelo.button.ready");

        MatchOption edit = room.getOption().copy();
        edit.setRoomName("Edited room");
        edit.setTimeLimit(900);
        List<Object> args = new ArrayList<>();
        RankedMatchInitBuilder.appendMatchOption(args, edit);
        sim.emit("p$edit_room", args.toArray());
        onClient(() -> null);
        assertEquals("Edited room", room.getOption().getRoomName());
        assertEquals(900, room.getOption().getTimeLimit());
        assertFalse(room.isPlayerReady(MCSRRankedSimulatorClient.LOCAL_PLAYER));

        sim.emit("p$request", "Joiner");
        onClient(() -> null);
        assertEquals(1, room.getPendingPlayers().size(), "one join request, pending " + room.getPendingPlayers());
        UUID joiner = room.getPendingPlayers().get(0).getUUID();
        sim.emit("p$req_result", joiner.toString(), true);
        onClient(() -> null);
        assertTrue(room.getPlayers().stream().anyMatch(p -> p.getUUID().equals(joiner)));
        assertTrue(room.getPendingPlayers().isEmpty(), "still pending after accept: " + room.getPendingPlayers());

        sim.emit("p$kick", joiner.toString());
        onClient(() -> null);
        assertFalse(room.getPlayers().stream().anyMatch(p -> p.getUUID().equals(joiner)));
    }
}
