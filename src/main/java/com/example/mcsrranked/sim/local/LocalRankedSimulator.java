/*
 * Simulates a ranked-match socket server inside the client, without any network traffic. Client
 * events go through emit to handleClientEmit, which routes each event name to a handler. The
 * handlers change the current OnlineMatch and answer through reply, which passes a payload to
 * every global listener and then to every listener for that event name. Delayed work runs on one
 * daemon scheduler thread. Each queue start or cancel raises operationGeneration, and tasks
 * scheduled under an older generation skip themselves. Seeds are drawn from a pending, staged,
 * pool or fallback source before "m$seed" is sent, and buildResult works out Elo changes with a
 * logistic formula and a factor of 32.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.gui.QueueInfoHud;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.model.BastionSeedType;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineEloChange;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlineMatchResult;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.world.TimerBridge;
import com.example.mcsrranked.sim.world.WorldCreator;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_310;

/**
 * Fully local socket simulator. No remote network calls.
 */
public final class LocalRankedSimulator {
    /**
     * The single instance; getInstance and asSocket both return it.
     */
    private static final LocalRankedSimulator INSTANCE = new LocalRankedSimulator();

    /**
     * Global listeners get every dispatched event before the listeners for that event name.
     * Copy-on-write lists let a dispatch iterate while another thread registers a listener.
     */
    private final CopyOnWriteArrayList<SocketEventListener> globalListeners = new CopyOnWriteArrayList<>();
    /**
     * Per-event listener lists are keyed by the exact event string and are created the first time
     * on() is called with that name.
     */
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<SocketEventListener>> listeners
            = new ConcurrentHashMap<>();

    /**
     * A single daemon thread, so the simulator's delayed tasks never run at the same time as each
     * other and never keep the JVM alive on their own.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "mcsrranked-simulator");
        t.setDaemon(true);
        return t;
    });

    /**
     * In this class only the initializer and connect() assign status, both to CONNECTED.
     */
    private volatile SocketStatus status = SocketStatus.CONNECTED;
    /**
     * Set to true by a non-private handleQueue. Cleared by cancelQueueInternal, resetMatch and
     * onMatchInitialized.
     */
    private final AtomicBoolean queueActive = new AtomicBoolean(false);
    /**
     * A task captures this counter when it is scheduled and runs only if the value is still the
     * same. invalidatePendingTasks raises it, which makes every older task stale.
     */
    private final AtomicInteger operationGeneration = new AtomicInteger(0);
    /**
     * Futures from scheduleWhen and handleRaceEnd are kept here so that invalidatePendingTasks can
     * cancel them. The list is emptied only by that method.
     */
    private final CopyOnWriteArrayList<ScheduledFuture<?>> pendingTasks = new CopyOnWriteArrayList<>();
    /**
     * Set by handleQueue, including for private rooms. Cleared by cancelQueueInternal, and by
     * onMatchInitialized for private matches.
     */
    private MatchType queuedType;
    /**
     * Set by bindMatch and cleared by resetMatch. handleEditRoom and handleReady use it before the
     * client's online match, and cancelQueueInternal falls back to it.
     */
    private OnlineMatch activeMatch;
    /**
     * The async seed resolve started by beginQueueSeedResolve. It is volatile because
     * resolveQueuedSeed may read it from another thread than the one that set it.
     */
    private volatile CompletableFuture<RankedMatchSeed> queueSeedFuture;
    /**
     * Filled by the completion callback of queueSeedFuture or by setPendingRankedSeed.
     * takePendingRankedSeed reads it once and clears it.
     */
    private volatile RankedMatchSeed pendingRankedSeed;
    /**
     * The one pending simulated-opponent vote response. It is cancelled through
     * cancelVoteResolutionTask rather than through pendingTasks.
     */
    private volatile ScheduledFuture<?> voteResolutionTask;

    /** Simulated opponent vote response window (ms). */
    private static final long VOTE_RESPONSE_TIMEOUT_MS = 30_000L;

    /** Simulated opponent accept chance for non-draw votes. */
    private static final double OPPONENT_VOTE_ACCEPT_CHANCE = 0.20D;

    /** Draw vote accept chance bounds (linear by opponent Elo). */
    private static final double DRAW_VOTE_ACCEPT_MAX = 0.50D;

    private static final double DRAW_VOTE_ACCEPT_MIN = 0.01D;
    /**
     * The clamp range for the opponent Elo used in the draw-chance interpolation. At the ceiling
     * the chance is DRAW_VOTE_ACCEPT_MIN.
     */
    private static final int DRAW_VOTE_ELO_FLOOR = 0;
    private static final int DRAW_VOTE_ELO_CEILING = 3500;

    /**
     * The constructor is private, so INSTANCE is the only object of this class.
     */
    private LocalRankedSimulator() {
    }

    public static LocalRankedSimulator getInstance() {
        return INSTANCE;
    }

    public static LocalRankedSimulator asSocket() {
        return INSTANCE;
    }

    public void connect() {
        status = SocketStatus.CONNECTED;
    }

    /**
     * Cancels the queue first, which resets the match only in IDLE or COUNTDOWN. It then calls
     * resetMatch unconditionally, which also drops a match that is being played.
     */
    public void close() {
        cancelQueueInternal();
        resetMatch();
    }

    public boolean isConnected() {
        return status == SocketStatus.CONNECTED;
    }

    public boolean isQueueActive() {
        return queueActive.get();
    }

    public MatchType getQueuedMatchType() {
        return queuedType;
    }

    public SocketStatus getStatus() {
        return status;
    }

    /**
     * Adds the listener at the end of the list for this event. Registering the same listener twice
     * means it is called twice.
     */
    public void on(String event, SocketEventListener listener) {
        listeners.computeIfAbsent(event, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void onGlobal(SocketEventListener listener) {
        globalListeners.add(listener);
    }

    /**
     * Events from the client are handled at once on the caller's thread, and no listeners are
     * notified directly.
     */
    public void emit(String event, Object... args) {
        handleClientEmit(event, args);
    }

    /**
     * Sends to the listeners only and skips handleClientEmit, so a reply never triggers another
     * handler.
     */
    public void reply(String event, Object... args) {
        dispatchOnly(event, args);
    }

    /**
     * The payload is built inside the task, and each listener gets payload.copy() rather than the
     * shared instance. Global listeners always run before the listeners for this event name.
     */
    private void dispatchOnly(String event, Object... args) {
        class_310 client = class_310.method_1551();
        Runnable task = () -> {
            SocketPayload payload = new SocketPayload(args);
            for (SocketEventListener listener : globalListeners) {
                safeListen(listener, payload.copy());
            }
            CopyOnWriteArrayList<SocketEventListener> eventListeners = listeners.get(event);
            if (eventListeners != null) {
                for (SocketEventListener listener : eventListeners) {
                    safeListen(listener, payload.copy());
                }
            }
        };
        // While field_1755 is a MatchRoomScreen, "m$init" and "p$pending" run inline on the
        // caller's thread. Every other event is passed to the client's execute method.
        if (client != null) {
            boolean syncPrivateRoomSetup = client.field_1755 instanceof MatchRoomScreen
                    && ("m$init".equals(event) || "p$pending".equals(event));
            if (syncPrivateRoomSetup) {
                task.run();
            } else {
                client.execute(task);
            }
        } else {
            // When class_310.method_1551() returns null, listeners run inline on the calling
            // thread.
            task.run();
        }
    }

    /**
     * Only Exception is caught, so a failing listener is logged and the remaining listeners still
     * run. An Error still propagates.
     */
    private void safeListen(SocketEventListener listener, SocketPayload payload) {
        try {
            listener.onEvent(payload);
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.error("Failed to handle socket event", e);
        }
    }

    /**
     * Routes events by exact name. Unknown names are dropped without a reply, and
     * "p$country_update" is sent back to the listeners unchanged.
     */
    private void handleClientEmit(String event, Object... args) {
        switch (event) {
            case "p$queue" -> handleQueue(args);
            case "p$queue_cancel" -> {
                cancelQueueInternal();
                reply("p$queue_cancel");
            }
            // Unlike "p$queue_cancel", this also clears the private room and resets the match
            // whatever its status.
            case "p$req_cancel" -> {
                cancelQueueInternal();
                LocalPrivateRoom.clear();
                resetMatch();
                reply("p$req_cancel");
            }
            case "p$edit_room" -> handleEditRoom(args);
            case "p$start" -> handleStart();
            case "p$ready" -> handleReady(args);
            case "p$country_update" -> dispatchOnly("p$country_update", args);
            case "p$leave" -> handleLeave();
            case "p$chat" -> handleChat(args);
            case "p$pause" -> handlePause(args);
            case "p$kick" -> handleKick(args);
            case "p$req_toggle" -> handleJoinRequestToggle(args);
            case "p$req_result" -> handleJoinRequestResult(args);
            case "p$req_result_all" -> handleJoinRequestResultAll(args);
            case "p$promote" -> handlePromote(args, true);
            case "p$demote" -> handlePromote(args, false);
            case "p$request" -> handleJoinRequest(args);
            case "p$forfeit" -> handleForfeit();
            case "p$complete" -> handleComplete(args);
            case "p$race_end" -> handleRaceEnd(args);
            case "p$force_end" -> handleForceEnd();
            case "p$vote" -> handleVote(args);
            case "p$seed_rate" -> handleSeedRate(args);
            case "p$timeline" -> handleTimeline(args);
            case "p$refresh" -> {
                // No-op for simulator
            }
            default -> {
                // Ignore unhandled events
            }
        }
    }

    /**
     * The payload is an integer type id followed by an optional room code. For a private type, an
     * empty code creates a room and any other code joins it. In both cases it returns before
     * queueActive is set or any task is invalidated.
     */
    private void handleQueue(Object... args) {
        // Ensure the local player is initialized
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER == null) {
            MCSRRankedSimulatorClient.onInitializeMod();
        }

        SocketPayload payload = new SocketPayload(args);
        int typeId = payload.getNextInteger();
        // The code defaults to "" when no second argument is present, and the null check below
        // also covers getNextString returning null.
        String code = payload.hasNext() ? payload.getNextString() : "";
        MatchType type = MatchType.byID(typeId);
        queuedType = type;

        if (type == MatchType.PRIVATE) {
            if (code != null && !code.isEmpty()) {
                LocalPrivateRoom.joinRoom(this, code);
            } else {
                LocalPrivateRoom.createRoom(this);
            }
            return;
        }

        // Invalidates first so that timers from an earlier queue cannot fire into this one. The
        // generation is then read after the increment, so new tasks carry the new value.
        invalidatePendingTasks();
        int generation = operationGeneration.get();
        queueActive.set(true);
        queuedType = type;

        // Refresh the local player's matchmaking Elo at queue time.
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            // Refreshes matchmaking Elo before prepareFreshQueue and the matchmaker read it.
            MatchmakingEloResolver.applyToLocalPlayer(MCSRRankedSimulatorClient.LOCAL_PLAYER);
        }

        MCSRRankedSimulatorClient.prepareFreshQueue(type);

        QueueInfoHud.getInstance().onUpdate();
        // The seed prefetch and resource prewarm start before matchmaking, so they overlap with
        // the wait. The matchmaker gets the captured generation so that isOperationActive can be
        // checked later.
        RankedSeedPoolService.prefetchAsync();
        WorldCreator.prewarmClientResourcesAsync();
        LocalMatchmaker.scheduleQueueMatch(this, type, generation);
    }

    /**
     * After applying the room edit, every ready flag is cleared, so players have to ready up
     * again. The original arguments are echoed as "m$update".
     */
    private void handleEditRoom(Object... args) {
        OnlineMatch match = activeMatch != null ? activeMatch : MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null) {
            return;
        }

        match.getOption().applyEditPayload(new SocketPayload(args));
        match.clearPlayerReady();
        match.updateReadyState();
        reply("m$update", args);
    }

    /**
     * A private room is handed to LocalPrivateRoom. For any other match, every non-spectator is
     * marked ready before "m$ready" and the countdown reply are sent.
     */
    private void handleStart() {
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null) {
            return;
        }

        if (match.getType() == MatchType.PRIVATE) {
            LocalPrivateRoom.onHostStart(this, match);
            return;
        }

        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            match.setPlayerReady(player, true);
        }
        match.updateReadyState();

        reply("m$ready", true);
        reply("m$countdown", MatchFlowHandlers.RANKED_MATCH_FOUND_COUNTDOWN_SEC, 0);
    }

    /**
     * Schedules the seed emission for the match after the given delay.
     */
    public void scheduleMatchStart(OnlineMatch match, long delayMs) {
        // The generation is captured now, so a queue cancelled before delayMs has passed makes
        // both scheduleWhen and emitSeedForMatch skip the seed.
        int generation = operationGeneration.get();
        scheduleWhen(generation, () -> emitSeedForMatch(match, generation), delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the scheduler thread. If no seed can be applied, the match is reset instead of being
     * started. The seeds are read back after applyRankedSeedToMatch has written them, and are sent
     * as four encoded seeds, the seed type name and two false flags.
     */
    private void emitSeedForMatch(OnlineMatch match, int generation) {
        if (!isOperationActive(generation) || match == null) {
            return;
        }
        if (!applyRankedSeedToMatch(match)) {
            resetMatch();
            return;
        }
        MatchOption opt = match.getOption();
        long ow = opt.resolveOverworldSeedLong();
        long nether = opt.resolveNetherSeedLong();
        long end = opt.resolveTheEndSeedLong();
        long rng = opt.resolveRngSeedLong();
        reply("m$seed",
                encodeSeed(ow),
                encodeSeed(nether),
                encodeSeed(end),
                encodeSeed(rng),
                match.getCurrentSeedType().name(),
                false,
                false
        );
    }

    /**
     * Applies a matched ranked seed to the match option when the queue left seeds unset.
     *
     * @return false when no seed could be resolved (caller should abort match start).
     */
    public boolean applyRankedSeedToMatch(OnlineMatch match) {
        // Source order for ranked and casual matches is: the pending seed, then
        // consumeStagedOrFallback, then pickForMatch, then createFallbackSeed. The first non-null
        // result wins.
        if (match == null) return false;
        MatchOption opt = match.getOption();
        long ow = opt.resolveOverworldSeedLong();
        long nether = opt.resolveNetherSeedLong();
        long end = opt.resolveTheEndSeedLong();
        long rng = opt.resolveRngSeedLong();
        OverworldSeedType seedType = match.getCurrentSeedType();
        BastionSeedType bastionType = match.getCurrentBastionType();

        // A match that already has a non-zero overworld seed and a known type keeps its seeds
        // unchanged.
        if (ow != 0L && seedType != null && seedType != OverworldSeedType.UNKNOWN) {
            return true;
        }

        if (match.getType() == MatchType.RANKED || match.getType() == MatchType.CASUAL) {
            RankedMatchSeed rankedSeed = takePendingRankedSeed();
            if (rankedSeed == null) {
                rankedSeed = RankedSeedPoolService.consumeStagedOrFallback(match.getType());
            }

            if (rankedSeed == null) {
                rankedSeed = RankedSeedPoolService.pickForMatch(match.getType());
            }

            if (rankedSeed == null) {
                rankedSeed = RankedSeedPoolService.createFallbackSeed(match.getType());
            }

            // The chosen seed's context is recorded on the match and passed to markConsumed.
            // Warmup for the next match of the same type then starts in the background.
            if (rankedSeed != null) {
                ow = rankedSeed.getOverworldSeed();
                nether = rankedSeed.getNetherSeed();
                end = rankedSeed.getTheEndSeed();
                rng = rankedSeed.getRngSeed();
                seedType = rankedSeed.getOverworldType();
                bastionType = rankedSeed.getBastionType();
                match.setRankedSeedContext(
                        rankedSeed.getSeedId(),
                        rankedSeed.getSourceMatchId(),
                        seedType,
                        bastionType,
                        rankedSeed.getTimelines(),
                        rankedSeed.getPlayerElos()
                );
                RankedSeedPoolService.markConsumed(rankedSeed);
                RankedSeedPoolService.warmupResolveAsync(match.getType());
            }
        } else if (match.getType() != MatchType.PRIVATE && ow == 0L) {
            RankedMatchSeed fallback = takePendingRankedSeed();
            if (fallback == null) {
                fallback = RankedSeedPoolService.consumeStagedOrFallback(match.getType());
            }
            if (fallback != null) {
                ow = fallback.getOverworldSeed();
                nether = fallback.getNetherSeed();
                end = fallback.getTheEndSeed();
                rng = fallback.getRngSeed();
                seedType = fallback.getOverworldType();
                bastionType = fallback.getBastionType();
                match.setRankedSeedContext(
                        fallback.getSeedId(),
                        fallback.getSourceMatchId(),
                        seedType,
                        bastionType,
                        fallback.getTimelines(),
                        fallback.getPlayerElos()
                );
                RankedSeedPoolService.markConsumed(fallback);
            }
        }

        // An overworld seed of zero means no source produced a seed. The option's seed setters run
        // only after every check passes, so a false return leaves them unchanged, although
        // setRankedSeedContext may already have run.
        if (ow == 0L) {
            MCSRRankedSimulatorMod.LOGGER.warn("Ranked seed pool unavailable; cancelling match start");
            return false;
        }
        boolean rankedQueue = match.getType() == MatchType.RANKED || match.getType() == MatchType.CASUAL;
        // Ranked and casual matches need their own nether seed. For other types, a zero nether,
        // end or RNG seed is replaced by the overworld seed. For example, with ow=123 and all
        // others 0, all four become 123.
        if (rankedQueue && nether == 0L) {
            MCSRRankedSimulatorMod.LOGGER.warn(
                    "Ranked nether seed missing for overworld {}; cancelling match start",
                    ow
            );
            return false;
        }
        if (nether == 0L) nether = ow;
        if (end == 0L) end = ow;
        if (rng == 0L) rng = ow;

        if (seedType == null || seedType == OverworldSeedType.UNKNOWN) {
            MCSRRankedSimulatorMod.LOGGER.warn("Ranked seed type unknown for seed {}; cancelling match start", ow);
            return false;
        }

        opt.setOverworldSeed(ow);
        opt.setNetherSeed(nether);
        opt.setTheEndSeed(end);
        opt.setRngSeed(rng);
        match.setCurrentSeedType(seedType);
        match.setCurrentBastionType(bastionType);
        return true;
    }

    /**
     * Resolves a matched-seed snapshot off the render thread while the queue spins up.
     */
    public void beginQueueSeedResolve(MatchType type) {
        // Any earlier future, pending seed and staged seed are cleared first. A private type stops
        // after that clearing.
        clearQueueSeedResolve();
        if (type == MatchType.PRIVATE) {
            return;
        }
        int generation = operationGeneration.get();
        queueSeedFuture = CompletableFuture.supplyAsync(
                () -> RankedSeedPoolService.resolveOneForQueue(type),
                MCSRRankedSimulatorClient.THREAD_EXECUTOR
        );
        // Results that arrive after the generation has changed are dropped. A null seed, including
        // the case where the future failed and seed is null, stores createFallbackSeed(type)
        // instead.
        queueSeedFuture.whenComplete((seed, err) -> {
            if (!isOperationActive(generation)) {
                return;
            }
            pendingRankedSeed = seed != null ? seed : RankedSeedPoolService.createFallbackSeed(type);
        });
    }

    /**
     * Waits up to timeoutMs for the queued seed. If that yields null, it uses createFallbackSeed.
     */
    public RankedMatchSeed awaitQueueSeed(MatchType type, long timeoutMs) {
        RankedMatchSeed seed = resolveQueuedSeed(type, timeoutMs);
        if (seed != null) {
            return seed;
        }
        return RankedSeedPoolService.createFallbackSeed(type);
    }

    public void clearQueueSeedResolve() {
        // The future is read into a local before the field is nulled so that the cancel targets
        // it. cancel(false) does not interrupt a resolve that is already running.
        CompletableFuture<RankedMatchSeed> future = queueSeedFuture;
        queueSeedFuture = null;
        pendingRankedSeed = null;
        RankedSeedPoolService.clearStaged();
        if (future != null) {
            future.cancel(false);
        }
    }

    public void setPendingRankedSeed(RankedMatchSeed seed) {
        this.pendingRankedSeed = seed;
    }

    /**
     * Reading and then clearing means each pending seed is handed out at most once through this
     * method.
     */
    public RankedMatchSeed takePendingRankedSeed() {
        RankedMatchSeed seed = pendingRankedSeed;
        pendingRankedSeed = null;
        return seed;
    }

    /**
     * Blocks the caller up to timeoutMs. A timeout, a cancellation, a failure or a null result all
     * fall through to pickForMatch.
     */
    public RankedMatchSeed resolveQueuedSeed(MatchType type, long timeoutMs) {
        if (type == MatchType.PRIVATE) {
            return null;
        }
        CompletableFuture<RankedMatchSeed> future = queueSeedFuture;
        if (future != null) {
            try {
                RankedMatchSeed seed = future.get(timeoutMs, TimeUnit.MILLISECONDS);
                if (seed != null) {
                    return seed;
                }
            } catch (Exception ignored) {
                // fall through
            }
        }
        return RankedSeedPoolService.pickForMatch(type);
    }

    /**
     * Base64 of the seed's decimal text in UTF-8. For example, 42 becomes "42", which becomes
     * "NDI=", and a negative seed keeps its minus sign in the text.
     */
    private static String encodeSeed(long seed) {
        return Base64.getEncoder().encodeToString(Long.toString(seed).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * There are three argument forms. A single Boolean sets the local player's ready flag and
     * replies with its UUID. Two or more arguments are echoed as-is with no change to the match.
     * Anything else replies that the local player is ready, also with no state change.
     */
    private void handleReady(Object... args) {
        OnlineMatch match = activeMatch != null ? activeMatch : MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null || MCSRRankedSimulatorClient.LOCAL_PLAYER == null) {
            return;
        }

        if (args.length == 1 && args[0] instanceof Boolean ready) {
            match.setPlayerReady(MCSRRankedSimulatorClient.LOCAL_PLAYER, ready);
            match.updateReadyState();
            reply("p$ready", MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID().toString(), ready);
        } else if (args.length >= 2) {
            reply("p$ready", args[0], args[1]);
        } else {
            reply("p$ready", MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID().toString(), true);
        }
    }

    /**
     * "m$leave" is sent only when a local player exists, while "p$leave" is always sent. After
     * that the room is cleared and the match is reset.
     */
    private void handleLeave() {
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            reply("m$leave", MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID().toString());
        }
        reply("p$leave");
        LocalPrivateRoom.clear();
        resetMatch();
    }

    /**
     * Echoes the message tagged with the local player's UUID. If a match exists, the opponent chat
     * simulators also get the message.
     */
    private void handleChat(Object... args) {
        SocketPayload payload = new SocketPayload(args);
        if (payload.hasNext()) {
            String message = payload.getNextString();
            reply("p$chat", MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID().toString(), message);
            MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
                OpponentPreMatchChatSimulator.onPlayerGlChat(this, match, message);
                OpponentPreMatchChatSimulator.onPlayerEasterEggChat(this, match, message);
            });
        }
    }

    /**
     * The forfeit is refused with "p$forfeit" false if there is no local player, the player is a
     * spectator, the match is not playing, or the player has already completed or forfeited.
     */
    private void handleForfeit() {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
            if (local == null || local.isSpectator()
                    || !match.getStatus().isPlaying()
                    || match.hasLocalCompleted()
                    || match.hasLocalForfeited()) {
                reply("p$forfeit", false);
                return;
            }

            // The winner is the first non-spectator whose UUID differs from the local player. If
            // no such player exists, the local player is the winner.
            OnlinePlayer winner = match.getPlayersExcludeSpectator().stream()
                    .filter(p -> !p.getUUID().equals(local.getUUID()))
                    .findFirst()
                    .orElse(local);

            match.setLocalForfeited(true);
            match.updateSplit(local.getUUID(), MatchSplit.FORFEIT_MATCH, 0L);
            local.setStatus(PlayerStatus.FORFEIT);
            reply("m$timeline", local.getUUID().toString(), MatchSplit.FORFEIT_MATCH.getType(), 0L, -1);

            reply("p$forfeit", true);
            // The elapsed time is raised to at least 1 ms before the end is sent with the trailing
            // true flag.
            long timeMs = Math.max(1L, TimerBridge.getElapsedMs());
            MatchResultService.emitEnd(this, match, winner, timeMs, true);
        });
    }

    /**
     * The time comes from args[0] parsed as a long, or else from the timer. A result of zero or
     * less becomes 1 ms. The isLocalCompleted guard stops a second completion.
     */
    private void handleComplete(Object... args) {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
            if (local == null || !match.getStatus().isPlaying() || match.isLocalCompleted()) {
                return;
            }

            long time = args.length > 0 ? Long.parseLong(String.valueOf(args[0])) : TimerBridge.getElapsedMs();
            if (time <= 0L) {
                time = 1L;
            }

            match.setLocalCompleted(true);
            match.updateSplit(local.getUUID(), MatchSplit.COMPLETE_MATCH, time);
            local.setStatus(PlayerStatus.COMPLETE);
            reply("m$timeline", local.getUUID().toString(), MatchSplit.COMPLETE_MATCH.getType(), time, -1);
            ActiveMatchSession.finishMatch(this, true, time);
        });
    }

    /**
     * The arguments are (weekId, finalTimeMs, phase), and only the phase is required. If weekId
     * fails to parse, the time is left at 0 too. If only the time fails, weekId is kept and the
     * time stays 0.
     */
    private void handleRaceEnd(Object... args) {
        if (args.length < 3) {
            return;
        }

        int phase;
        int weekId = 0;
        long finalTimeMs = 0L;

        try {
            phase = Integer.parseInt(String.valueOf(args[2]));
            try {
                weekId = Integer.parseInt(String.valueOf(args[0]));
                finalTimeMs = Long.parseLong(String.valueOf(args[1]));
            } catch (NumberFormatException ignored) {
                // Week id and time are optional.
            }
        } catch (NumberFormatException e) {
            return;
        }

        // A weekly time is stored only for phase 0 with a positive week and time. The time is
        // capped at Integer.MAX_VALUE before being narrowed to int.
        if (phase == 0 && weekId > 0 && finalTimeMs > 0L) {
            LocalSimulationData.setWeeklyRaceTimeMs(weekId, (int) Math.min(Integer.MAX_VALUE, finalTimeMs));
        }

        int nextPhase;
        // Phases 0 to 2 go on to the next phase, phase 3 jumps to 5, and phase 4 or above ends the
        // chain. A negative phase such as -1 becomes 0.
        if (phase == 3) {
            nextPhase = 5;
        } else if (phase < 3) {
            nextPhase = phase + 1;
        } else {
            return;
        }

        // The next phase is replied after 80 ms. The task goes into pendingTasks so that
        // invalidation cancels it, but it has no generation check.
        ScheduledFuture<?> task = scheduler.schedule(() -> {
            reply("p$race_phase", nextPhase);
        }, 80L, TimeUnit.MILLISECONDS);
        pendingTasks.add(task);
    }

    /**
     * Passes LOCAL_PLAYER as the winner argument, and the elapsed time raised to at least 1 ms.
     */
    private void handleForceEnd() {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
            long timeMs = Math.max(1L, TimerBridge.getElapsedMs());
            MatchResultService.emitEnd(this, match, local, timeMs);
        });
    }

    private void handlePause(Object... args) {
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null) {
            return;
        }

        // Only text that Boolean.parseBoolean reads as true, in any case, pauses. No arguments, or
        // any other value, unpauses.
        boolean paused = args.length > 0 && Boolean.parseBoolean(String.valueOf(args[0]));
        match.setPaused(paused);
        if (paused) {
            reply("m$pause", true);
        } else {
            reply("m$unpause");
        }
    }

    /**
     * Vote type 1 is the draw vote, and it is ignored once anyone has forfeited. A "p$vote" while
     * a vote is already open counts as agreement. Otherwise a new vote opens and "m$draw_time"
     * announces 30 seconds.
     */
    private void handleVote(Object... args) {
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null || args.length < 1 || !match.getStatus().isPlaying()) {
            return;
        }

        int type = Integer.parseInt(String.valueOf(args[0]));
        if (type == 1 && match.hasAnyForfeit()) {
            return;
        }

        if (match.isVoteStarted()) {
            resolveVoteAgreement(match, type);
            return;
        }

        match.setVoteType(type);
        match.setVoteStarted(true);
        match.setVoteWaitingOpponent(true);
        reply("m$vote", type);
        reply("m$draw_time", (int) (VOTE_RESPONSE_TIMEOUT_MS / 1000L));
        scheduleSimulatedOpponentVoteResponse(match, type);
    }

    /**
     * The pending opponent response is cancelled and the vote state is cleared before replying. A
     * draw is checked again because a forfeit may have happened while the vote was open. Only type
     * 1 ends the match; other types are only confirmed.
     */
    private void resolveVoteAgreement(OnlineMatch match, int type) {
        cancelVoteResolutionTask();
        match.setVoteWaitingOpponent(false);
        match.setVoteStarted(false);
        match.setVoteType(-1);

        boolean blockedDraw = type == 1 && match.hasAnyForfeit();
        if (blockedDraw) {
            match.setLastVoteTime(System.currentTimeMillis());
            match.addVoteTryCount();
            reply("m$vote_cancel", type);
            return;
        }

        reply("m$vote_confirm", type);
        if (type == 1) {
            finishDrawVote(match);
        }
    }

    /**
     * Skips matches that have already ended or have a forfeit. The bot and the opponent timeline
     * are stopped before the end is sent with a null winner.
     */
    private void finishDrawVote(OnlineMatch match) {
        if (match.getStatus() == MatchStatus.END || match.getStatus() == MatchStatus.FINISHED) {
            return;
        }
        if (match.hasAnyForfeit()) {
            return;
        }

        BotPlayerRuntime.cancel();
        OpponentTimelineSimulator.cancel();

        // The time falls back from the timeline time, to the timer, and then to 7 minutes, which
        // is 420000 ms.
        long time = resolveTimelineTime();
        if (time <= 0L) {
            time = TimerBridge.getElapsedMs();
        }
        if (time <= 0L) {
            time = 7L * 60L * 1000L;
        }
        MatchResultService.emitEnd(this, match, null, time);
    }

    /**
     * Simulates the opponent's answer to a vote; an unanswered vote is cancelled after the response window.
     */
    private void scheduleSimulatedOpponentVoteResponse(OnlineMatch match, int type) {
        // Without a non-local opponent, no response task is scheduled here.
        if (!hasSimulatedOpponent(match)) {
            return;
        }

        cancelVoteResolutionTask();
        // Acceptance is decided when the vote opens. For a draw, an opponent at 1750 Elo gives a
        // ratio of 0.5 and a chance of 0.255. Any other vote type uses a flat 0.20.
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        double acceptChance;
        if (type == 1) {
            acceptChance = match.hasAnyForfeit()
                    ? 0.0D
                    : computeDrawVoteAcceptChance(resolveSimulatedOpponentElo(match));
        } else {
            acceptChance = OPPONENT_VOTE_ACCEPT_CHANCE;
        }
        boolean accept = !match.hasAnyForfeit()
                && rng.nextDouble() < acceptChance;
        // An accepted vote answers after a random delay from 1 s up to, but not including, 30 s. A
        // refused vote waits the full 30 s and then cancels.
        long delayMs = accept
                ? rng.nextLong(1_000L, VOTE_RESPONSE_TIMEOUT_MS)
                : VOTE_RESPONSE_TIMEOUT_MS;

        voteResolutionTask = scheduler.schedule(() -> {
            // The task checks again that the vote is still waiting, since the local player may
            // have resolved it already. It also checks for a forfeit again before accepting a
            // draw.
            if (!match.isVoteStarted() || !match.isVoteWaitingOpponent()) {
                return;
            }

            if (accept && !(type == 1 && match.hasAnyForfeit())) {
                resolveVoteAgreement(match, type);
            } else {
                match.setVoteWaitingOpponent(false);
                match.setVoteStarted(false);
                match.setVoteType(-1);
                match.setLastVoteTime(System.currentTimeMillis());
                match.addVoteTryCount();
                reply("m$vote_cancel", type);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * True if any non-spectator's UUID differs from the local player's. If LOCAL_PLAYER is null,
     * any non-spectator counts.
     */
    private static boolean hasSimulatedOpponent(OnlineMatch match) {
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        return match.getPlayersExcludeSpectator().stream()
                .anyMatch(p -> local == null || !p.getUUID().equals(local.getUUID()));
    }

    /**
     * Uses the Elo of the first non-spectator other than the local player, or 1000 when there is
     * none.
     */
    private static int resolveSimulatedOpponentElo(OnlineMatch match) {
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        return match.getPlayersExcludeSpectator().stream()
                .filter(p -> local == null || !p.getUUID().equals(local.getUUID()))
                .findFirst()
                .map(OnlinePlayer::getElo)
                .orElse(1000);
    }

    /**
     * Linear decay from 50% (Elo 0) to 1% (Elo 3500); clamped outside [0, 3500].
     */
    private static double computeDrawVoteAcceptChance(int opponentElo) {
        // The Elo is clamped to 0 to 3500 and interpolated linearly. For example, Elo 1000 gives a
        // ratio of about 0.2857 and a chance of 0.5 − 0.49·0.2857 ≈ 0.36. Elo 4000 gives 0.01.
        int elo = Math.max(DRAW_VOTE_ELO_FLOOR, Math.min(DRAW_VOTE_ELO_CEILING, opponentElo));
        double ratio = (double) (elo - DRAW_VOTE_ELO_FLOOR)
                / (DRAW_VOTE_ELO_CEILING - DRAW_VOTE_ELO_FLOOR);
        return DRAW_VOTE_ACCEPT_MAX
                + (DRAW_VOTE_ACCEPT_MIN - DRAW_VOTE_ACCEPT_MAX) * ratio;
    }

    private void cancelVoteResolutionTask() {
        // The volatile field is read once, so the null check and the cancel act on the same task.
        // cancel(false) lets a response that is already running finish.
        ScheduledFuture<?> task = voteResolutionTask;
        if (task != null) {
            task.cancel(false);
            voteResolutionTask = null;
        }
    }

    private void handleSeedRate(Object... args) {
        // Seed ratings are ignored by the simulator
    }

    /**
     * Accepts either the full form ({@code uuid, split, time, progress}) or a short form whose
     * first argument is the split type.
     */
    private void handleTimeline(Object... args) {
        // Any first argument that is not shaped like a UUID is taken as the split type, with the
        // resolved time and progress -1. The full form needs at least two arguments; a missing
        // time becomes 0 and a missing progress becomes -1.
        if (args == null || args.length < 1) {
            return;
        }
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local == null) {
            return;
        }

        String first = String.valueOf(args[0]);
        if (!looksLikeUuid(first)) {
            String splitType = first;
            long time = resolveTimelineTime();
            reply("m$timeline", local.getUUID().toString(), splitType, time, -1);
            return;
        }

        if (args.length < 2) {
            return;
        }
        String uuid = first;
        String split = String.valueOf(args[1]);
        long time = args.length > 2 ? Long.parseLong(String.valueOf(args[2])) : 0L;
        int progress = args.length > 3 ? Integer.parseInt(String.valueOf(args[3])) : -1;
        reply("m$timeline", uuid, split, time, progress);
    }

    /**
     * Checks only the length of 36 and the hyphens at indexes 8 and 13. The other characters are
     * not checked.
     */
    private static boolean looksLikeUuid(String value) {
        return value != null && value.length() == 36
                && value.charAt(8) == '-'
                && value.charAt(13) == '-';
    }

    /**
     * Uses the timer's elapsed ms if it is positive. Otherwise it uses wall-clock time since the
     * match start, never below 0. It returns 0 when neither source is available.
     */
    private static long resolveTimelineTime() {
        long igt = TimerBridge.getElapsedMs();
        if (igt > 0L) {
            return igt;
        }
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match != null && match.getStartTimeMs() > 0L) {
            return Math.max(0L, System.currentTimeMillis() - match.getStartTimeMs());
        }
        return 0L;
    }

    /**
     * Removes the first player with the given UUID and recomputes readiness. "m$update" is sent
     * even if no player matched.
     */
    private void handleKick(Object... args) {
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null || args.length < 1) {
            return;
        }

        UUID target = UUID.fromString(String.valueOf(args[0]));
        match.getPlayers().stream()
                .filter(p -> p.getUUID().equals(target))
                .findFirst()
                .ifPresent(match::removePlayer);
        match.updateReadyState();
        reply("m$update");
    }

    private void handleJoinRequestToggle(Object... args) {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            boolean on = args.length > 0 && Boolean.parseBoolean(String.valueOf(args[0]));
            match.setJoinRequest(on);
            reply("p$req_toggle", on);
        });
    }

    /**
     * A matching pending player is always removed from the pending list and is added to the match
     * only when accepted. The reply is echoed whether or not a pending player was found.
     */
    private void handleJoinRequestResult(Object... args) {
        if (args.length < 2) {
            return;
        }

        UUID uuid = UUID.fromString(String.valueOf(args[0]));
        boolean accept = Boolean.parseBoolean(String.valueOf(args[1]));
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            OnlinePlayer pending = null;
            for (OnlinePlayer p : match.getPendingPlayers()) {
                if (p.getUUID().equals(uuid)) {
                    pending = p;
                    break;
                }
            }
            if (pending != null) {
                match.getPendingPlayers().remove(pending);
                if (accept) {
                    match.addPlayer(pending);
                }
                match.updateReadyState();
            }
            reply("p$req_result", uuid.toString(), accept);
        });
    }

    private void handleJoinRequestResultAll(Object... args) {
        boolean accept = args.length > 0 && Boolean.parseBoolean(String.valueOf(args[0]));
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (accept) {
                // Iterates over a copy because each pass removes from the pending list itself.
                for (OnlinePlayer p : new ArrayList<>(match.getPendingPlayers())) {
                    match.getPendingPlayers().remove(p);
                    match.addPlayer(p);
                }
            } else {
                match.getPendingPlayers().clear();
            }
            match.updateReadyState();
            reply("p$req_result_all", accept);
        });
    }

    /**
     * The matching player is added to or removed from the co-hosts and the match is marked
     * updated. Both replies are sent even when there is no match or no matching player.
     */
    private void handlePromote(Object[] args, boolean promote) {
        if (args.length < 1) {
            return;
        }
        String uuid = String.valueOf(args[0]);
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match != null) {
            match.getPlayers().stream()
                    .filter(player -> player.getUUID().toString().equals(uuid))
                    .findFirst()
                    .ifPresent(player -> {
                        if (promote) {
                            match.addCoHost(player);
                        } else {
                            match.removeCoHost(player);
                        }
                        match.markAsUpdate(true);
                    });
        }
        reply(promote ? "m$promote" : "m$demote", uuid);
        reply("m$update");
    }

    /**
     * Needs at least one argument. It builds a mock opponent from the local player and uses
     * args[0] as its nickname unless that is empty. The player's toString is sent as "m$request",
     * and the pending list is not touched here.
     */
    private void handleJoinRequest(Object[] args) {
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null) {
            return;
        }

        if (args.length >= 1) {
            String name = String.valueOf(args[0]);
            OnlinePlayer pending = MockPlayerFactory.createOpponent(MCSRRankedSimulatorClient.LOCAL_PLAYER);
            pending.setNickname(name != null && !name.isEmpty() ? name : pending.getNickname());
            reply("m$request", pending.toString());
        }
    }

    /**
     * The order is: invalidate tasks, clear seeds, drop the queue flags and the client queue, then
     * reset the match only in IDLE or COUNTDOWN. A match already being played survives a queue
     * cancel. The HUD is notified last.
     */
    private void cancelQueueInternal() {
        invalidatePendingTasks();
        clearQueueSeedResolve();
        queueActive.set(false);
        queuedType = null;
        MCSRRankedSimulatorClient.clearCurrentQueue();
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(activeMatch);
        if (match != null) {
            MatchStatus status = match.getStatus();
            if (status == MatchStatus.IDLE || status == MatchStatus.COUNTDOWN) {
                resetMatch();
            }
        }
        QueueInfoHud.getInstance().onQueueCancelled();
    }

    /**
     * The generation is raised before the cancels, so a task that has started but not yet checked
     * the generation still sees itself as stale. cancel(false) lets tasks that are already running
     * finish.
     */
    private void invalidatePendingTasks() {
        operationGeneration.incrementAndGet();
        cancelVoteResolutionTask();
        OpponentPreMatchChatSimulator.cancel();
        for (ScheduledFuture<?> task : pendingTasks) {
            task.cancel(false);
        }
        pendingTasks.clear();
    }

    public int getOperationGeneration() {
        return operationGeneration.get();
    }

    public boolean isOperationActive(int generation) {
        return generation == operationGeneration.get();
    }

    /**
     * The generation is checked when the task runs, not when it is scheduled. The future is also
     * tracked, so invalidation can cancel it before it runs.
     */
    public void scheduleWhen(int generation, Runnable task, long delay, TimeUnit unit) {
        ScheduledFuture<?> future = scheduler.schedule(() -> {
            if (!isOperationActive(generation)) {
                return;
            }
            task.run();
        }, delay, unit);
        pendingTasks.add(future);
    }

    /**
     * Does not raise the generation or clear queuedType. Only cancelQueueInternal and
     * invalidatePendingTasks do that.
     */
    private void resetMatch() {
        clearQueueSeedResolve();
        queueActive.set(false);
        activeMatch = null;
        MCSRRankedSimulatorClient.resetOnlinePlay();
    }

    public void bindMatch(OnlineMatch match) {
        this.activeMatch = match;
    }

    /**
     * Any queue ends when a match initializes. queuedType and the HUD refresh are cleared only for
     * private matches, so other types keep their queued type.
     */
    public void onMatchInitialized() {
        queueActive.set(false);
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match != null && match.getType() == MatchType.PRIVATE) {
            queuedType = null;
            QueueInfoHud.getInstance().onUpdate();
        }
    }

    public int calculateEloChange(int playerElo, int opponentElo, boolean win) {
        return calculateEloChange(playerElo, opponentElo, win ? 1.0D : 0.0D);
    }

    /**
     * @param score 1 = win, 0.5 = draw, 0 = loss
     */
    public int calculateEloChange(int playerElo, int opponentElo, double score) {
        // expected = 1/(1+10^((opp−player)/400)) and delta = round(32·(score−expected)). For a
        // 1200 player against 1400, expected ≈ 0.2403, so a win gives 24, a draw gives 8 and a
        // loss gives −8.
        double expected = 1.0D / (1.0D + Math.pow(10.0D, (opponentElo - playerElo) / 400.0D));
        return (int) Math.round(32.0D * (score - expected));
    }

    /**
     * Only RANKED matches change Elo; other types still get entries with a delta of 0. Bots are
     * skipped, and a null winner scores 0.5 for everyone. Each player is rated against the first
     * other non-bot, so a single human facing only bots is rated against their own Elo, giving +16
     * for a win or −16 for a loss.
     */
    public OnlineMatchResult buildResult(OnlineMatch match, long timeMs, OnlinePlayer winner) {
        boolean ranked = match.getType() == MatchType.RANKED;
        // Pre-match Elo is taken before applyEloChanges changes any player, so every delta uses
        // values from before the match whatever the loop order.
        Map<UUID, Integer> preMatchElo = snapshotPreMatchElos(match);
        List<OnlineEloChange> changes = new ArrayList<>();

        int beforePeak = -1;
        int afterPeak = -1;
        int beforeRank = -1;
        int afterRank = -1;

        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            if (player.isBot()) {
                continue;
            }

            UUID uuid = player.getUUID();
            int oldElo = preMatchElo.getOrDefault(uuid, player.getElo());
            int oppElo = resolveOpponentPreMatchElo(match, uuid, preMatchElo, oldElo);
            boolean win = winner != null && uuid.equals(winner.getUUID());
            boolean draw = winner == null;
            int delta = 0;
            if (ranked) {
                delta = calculateEloChange(oldElo, oppElo, draw ? 0.5D : (win ? 1.0D : 0.0D));
            }
            // New Elo is floored at 0, so a 5-Elo player losing 8 ends at 0.
            int newElo = Math.max(0, oldElo + delta);
            changes.add(new OnlineEloChange(uuid, oldElo, newElo));

            if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null
                    && uuid.equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())) {
                // The stored rank is used if it is positive. Otherwise the rank is derived from
                // the old Elo.
                int oldRank = player.getEloRank() > 0 ? player.getEloRank() : LeaderboardRankService.resolveRank(oldElo);
                int newRank = LeaderboardRankService.resolveRank(newElo);
                int historicalPeak = resolveHistoricalPeak(uuid, oldElo);
                beforePeak = historicalPeak;
                afterPeak = Math.max(historicalPeak, newElo);
                beforeRank = oldRank;
                afterRank = newRank > 0 ? newRank : LeaderboardRankService.resolveRank(newElo);
            }
        }

        // Changes are applied only after every delta has been worked out.
        applyEloChanges(match, changes);

        UUID winnerUuid = winner != null ? winner.getUUID() : null;
        OnlineMatchResult result = new OnlineMatchResult(UUID.randomUUID(), winnerUuid, timeMs, changes);
        // The -1 sentinels stay in place unless the local player was among the rated players, so
        // the peak and rank updates are added only for them.
        if (beforePeak >= 0 && afterPeak >= 0) {
            result.setUpdatedPeak(beforePeak, afterPeak);
        }
        if (beforeRank > 0 && afterRank > 0) {
            result.setUpdatedRank(beforeRank, afterRank);
        }
        return result;
    }

    /**
     * The local player's Elo comes from resolveAuthoritativeElo instead of the stored player
     * value. Every snapshot value is floored at 0, and bots are left out.
     */
    private static Map<UUID, Integer> snapshotPreMatchElos(OnlineMatch match) {
        Map<UUID, Integer> preMatchElo = new HashMap<>();
        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            if (player.isBot()) {
                continue;
            }
            int elo = player.getElo();
            if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null
                    && player.getUUID().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())) {
                elo = MatchmakingEloResolver.resolveAuthoritativeElo();
            }
            preMatchElo.put(player.getUUID(), Math.max(0, elo));
        }
        return preMatchElo;
    }

    /**
     * Returns the snapshot Elo of the first non-bot, non-spectator other player. It falls back to
     * the caller's own Elo when there is none.
     */
    private static int resolveOpponentPreMatchElo(OnlineMatch match,
                                                  UUID playerUuid,
                                                  Map<UUID, Integer> preMatchElo,
                                                  int fallback) {
        for (OnlinePlayer other : match.getPlayersExcludeSpectator()) {
            if (!other.isBot() && !other.getUUID().equals(playerUuid)) {
                return preMatchElo.getOrDefault(other.getUUID(), other.getElo());
            }
        }
        return fallback;
    }

    /**
     * Updates the match's entry for each change and also updates LOCAL_PLAYER directly. A rank is
     * written only when resolveRank returns a positive value, so otherwise the previous rank
     * stays.
     */
    private static void applyEloChanges(OnlineMatch match, List<OnlineEloChange> changes) {
        for (OnlineEloChange change : changes) {
            for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
                if (!player.getUUID().equals(change.getUuid())) {
                    continue;
                }
                player.setElo(change.getNewElo());
                int newRank = LeaderboardRankService.resolveRank(change.getNewElo());
                if (newRank > 0) {
                    player.setEloRank(newRank);
                }
                break;
            }
            if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null
                    && change.getUuid().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())) {
                MCSRRankedSimulatorClient.LOCAL_PLAYER.setElo(change.getNewElo());
                int newRank = LeaderboardRankService.resolveRank(change.getNewElo());
                if (newRank > 0) {
                    MCSRRankedSimulatorClient.LOCAL_PLAYER.setEloRank(newRank);
                }
            }
        }
    }

    /**
     * A manual highest Elo wins when it is set and positive. Otherwise the peak is computed from
     * the stored matches. Either way it is never below currentElo, and a null UUID returns
     * currentElo.
     */
    private static int resolveHistoricalPeak(UUID playerUuid, int currentElo) {
        LocalProfileStore.ProfileSnapshot snap = LocalProfileStore.get();
        if (snap.manualHighestEloSet && snap.manualHighestElo > 0) {
            return Math.max(snap.manualHighestElo, currentElo);
        }
        if (playerUuid != null) {
            ProfileStatisticsCalculator.DerivedStats stats =
                    ProfileStatisticsCalculator.compute(
                            playerUuid,
                            LocalProfileStore.getMatches(),
                            currentElo
                    );
            return Math.max(stats.highestElo, currentElo);
        }
        return currentElo;
    }

    /**
     * Tasks submitted straight to this scheduler are not tracked in pendingTasks and have no
     * generation check.
     */
    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    /**
     * Same as cancelQueueInternal, so a match in IDLE or COUNTDOWN is reset but a match in any
     * other status is left alone.
     */
    public void clearQueueAfterMatch() {
        cancelQueueInternal();
    }
}
