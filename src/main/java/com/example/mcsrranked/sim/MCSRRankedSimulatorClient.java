/*
 * Keeps the client-side ranked state in volatile static fields and ties it to events of the
 * LocalRankedSimulator singleton. onInitializeClient first makes sure the local player exists,
 * registers the simulator's flow handlers and listeners, then subscribes handlers by event name.
 * m$init builds an OnlineMatch from the payload, binds it and opens the room or battle screen, and
 * p$queue stores the found opponent on the current queue. The cancel, leave and request-cancel
 * events send match screens back to the ranked menu. The getters wrap the fields in Optional, and
 * the setters replace or clear them without locking.
 */
package com.example.mcsrranked.sim;

import com.example.mcsrranked.sim.gui.QueueInfoHud;
import com.example.mcsrranked.sim.gui.RankedTransitionOverlay;
import com.example.mcsrranked.sim.gui.screen.MatchBattleScreen;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.gui.screen.RankedMainScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchWaitingScreen;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.MatchFlowHandlers;
import com.example.mcsrranked.sim.local.MockPlayerFactory;
import com.example.mcsrranked.sim.local.SocketPayload;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchQueue;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerPermission;
import com.example.mcsrranked.sim.model.RunTimer;
import com.example.mcsrranked.sim.model.race.WeeklyRace;
import com.example.mcsrranked.sim.world.MatchCompletionBridge;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_310;

/**
 * Client entrypoint and holder of the client-side ranked state: local player, online match, queue and race.
 */
public class MCSRRankedSimulatorClient implements ClientModInitializer {
    /**
     * Filled by onInitializeMod only while it is still null.
     */
    public static volatile OnlinePlayer LOCAL_PLAYER;
    public static volatile MatchOption LAST_MATCH_OPTION;
    public static volatile boolean AVAILABLE_TELEPORT;
    /** Worker pool for blocking background work (several tasks sleep or wait for seconds). */
    public static final ExecutorService THREAD_EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "mcsrranked-worker");
        // Daemon workers never keep the JVM running after the main thread ends.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Replaced by onMatchInit and cleared by resetOnlinePlay.
     */
    private static volatile OnlineMatch onlineMatch;
    /**
     * Replaced by prepareFreshQueue and cleared by clearCurrentQueue; onMatchInit attaches it to
     * every non-private match.
     */
    private static volatile MatchQueue currentQueue;
    private static volatile WeeklyRace currentRace;

    @Override
    public void onInitializeClient() {
        // Runs before any listener is registered, so LOCAL_PLAYER is set before the first event
        // handler can fire.
        onInitializeMod();
        LocalRankedSimulator sim = LocalRankedSimulator.getInstance();
        MatchFlowHandlers.register(sim);
        MatchWaitingScreen.initListener();
        MatchCompletionBridge.register();
        sim.on("m$init", MCSRRankedSimulatorClient::onMatchInit);
        sim.on("p$queue", MCSRRankedSimulatorClient::onQueueMatched);
        sim.on("p$queue_cancel", payload -> backToMainScreen());
        sim.on("p$req_cancel", payload -> backToMainScreen());
        sim.on("p$leave", payload -> backToMainScreen());
        sim.on("p$pending", MCSRRankedSimulatorClient::onPending);
    }

    /**
     * synchronized, so two concurrent first calls create one local player; any later call finds
     * the field set and does nothing.
     */
    public static synchronized void onInitializeMod() {
        if (LOCAL_PLAYER == null) {
            LOCAL_PLAYER = MockPlayerFactory.createLocalPlayer();
        }
    }

    /** m$init — layout of {@code RankedMatchInitBuilder.buildInit}. */
    private static void onMatchInit(SocketPayload payload) {
        // Fields must be read in the order the payload holds them, because each getNext call
        // advances a shared cursor; one read out of order shifts every later field.
        MatchType type = MatchType.byID(payload.getNextInteger());
        String code = payload.getNextString();
        List<OnlinePlayer> players = new ArrayList<>();
        payload.getNextJsonArray().forEach(element -> players.add(OnlinePlayer.of(element.toString())));
        UUID hostUuid = UUID.fromString(payload.getNextString());
        String description = payload.getNextString();
        // This string is consumed but unused, which keeps the cursor aligned for maxPlayers.
        payload.getNextString();
        int maxPlayers = payload.getNextInteger();
        PlayerPermission permission = PlayerPermission.valueOf(payload.getNextString());
        JsonArray ready = payload.getNextJsonArray();
        // MatchOption reads the remaining fields from the same payload, so it has to be built
        // last.
        MatchOption option = new MatchOption(payload);

        OnlinePlayer host = null;
        Set<UUID> readyPlayers = new HashSet<>();
        // ready is indexed in step with players: players [A, B] with ready [true, false] gives
        // readyPlayers {A}. A hostUuid that matches no player leaves host null.
        for (int i = 0; i < players.size(); i++) {
            OnlinePlayer player = players.get(i);
            if (player.getUUID().equals(hostUuid)) {
                host = player;
            }
            if (ready.get(i).getAsBoolean()) {
                readyPlayers.add(player.getUUID());
            }
        }
        // Private matches carry no queue; every other type takes the current queue, which may be
        // null.
        MatchQueue queue = type == MatchType.PRIVATE ? null : currentQueue;
        OnlineMatch match = new OnlineMatch(type, code, players, host, readyPlayers, description, maxPlayers, permission, option, queue);
        onlineMatch = match;
        LocalRankedSimulator sim = LocalRankedSimulator.getInstance();
        // onlineMatch is published before binding, so getOnlineMatch already returns this match
        // while the simulator initializes.
        sim.bindMatch(match);
        sim.onMatchInitialized();

        class_310 client = class_310.method_1551();
        if (type == MatchType.PRIVATE) {
            if (client != null) {
                // An open room screen is refreshed in place instead of being replaced.
                if (client.field_1755 instanceof MatchRoomScreen) {
                    ((MatchRoomScreen) client.field_1755).refreshFromMatch();
                } else {
                    client.method_1507(new MatchRoomScreen(new RankedMainScreen(), code, false));
                }
            }
            // Private matches stop here, without emitting p$start.
            return;
        }
        if (client != null) {
            client.method_1507(new MatchBattleScreen(new RankedMainScreen(), type, null, queue));
        }
        // Queue matches start right away: p$start readies both players and starts the countdown.
        sim.emit("p$start");
    }

    /** p$queue — an opponent was found for the current queue. */
    private static void onQueueMatched(SocketPayload payload) {
        // The leading integer is skipped; the opponent follows as a JSON string.
        payload.getNextInteger();
        OnlinePlayer opponent = OnlinePlayer.of(payload.getNextString());
        // With no current queue the opponent is dropped, but the HUD update still runs.
        getCurrentQueue().ifPresent(queue -> queue.setOpponent(opponent));
        QueueInfoHud.getInstance().onUpdate();
    }

    /** p$pending — the join request of a private room waits for the host. */
    private static void onPending(SocketPayload payload) {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1755 instanceof MatchRoomScreen) {
            ((MatchRoomScreen) client.field_1755).onPending(payload.getNextString());
        }
    }

    /** The simulator has already dropped the match and queue; a screen showing them goes back to the menu. */
    private static void backToMainScreen() {
        class_310 client = class_310.method_1551();
        // Only the battle and room screens are replaced; any other open screen stays.
        if (client != null && (client.field_1755 instanceof MatchBattleScreen || client.field_1755 instanceof MatchRoomScreen)) {
            client.method_1507(new RankedMainScreen());
        }
    }

    /** Opens the ranked menu; with {@code transition} it appears behind the transition overlay. */
    public static void openRankedMenu(class_310 client, boolean transition) {
        if (!transition) {
            client.method_1507(new RankedMainScreen());
            return;
        }
        // The RankedMainScreen is created inside the overlay's callback, so it opens only when the
        // overlay calls back.
        RankedTransitionOverlay overlay = new RankedTransitionOverlay(o -> client.method_1507(new RankedMainScreen()), true);
        client.method_18502(overlay);
        // The fade starts only after the overlay has been installed through method_18502.
        overlay.fadeIn();
    }

    public static Optional<OnlineMatch> getOnlineMatch() {
        return Optional.ofNullable(onlineMatch);
    }

    /**
     * Clears only the match; the queue and race keep their values.
     */
    public static void resetOnlinePlay() {
        onlineMatch = null;
    }

    public static Optional<MatchQueue> getCurrentQueue() {
        return Optional.ofNullable(currentQueue);
    }

    /**
     * Replaces any earlier queue; a match that already took the old queue keeps that one.
     */
    public static void prepareFreshQueue(MatchType type) {
        currentQueue = new MatchQueue(type);
    }

    public static void clearCurrentQueue() {
        currentQueue = null;
    }

    public static Optional<WeeklyRace> getCurrentRace() {
        return Optional.ofNullable(currentRace);
    }

    public static void setCurrentRace(WeeklyRace race) {
        currentRace = race;
    }

    /** The run timer of the current weekly race. */
    public static Optional<RunTimer> getCurrentTimer() {
        // Empty when no race is set, and also when the race's timer is null, since map turns a
        // null result into empty.
        return getCurrentRace().map(WeeklyRace::getRunTimer);
    }

    /** Replays are not recorded by the simulator, so there is nothing to leave. */
    public static void exitReplay() {
    }
}
