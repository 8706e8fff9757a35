/*
 * Turns match events from the local ranked simulator into match-state changes and client UI.
 * register binds each event name to a handler, and each handler reads its SocketPayload fields in
 * a fixed order. Most handlers then act on the match from getOnlineMatch() and do nothing if there
 * is none. Work that touches screens, sounds or chat is queued through client.execute, so handlers
 * never change the UI directly. The main path runs from m$countdown to m$seed, which starts world
 * generation, then m$start, and finally m$end or m$result, which both end in applyMatchEnd.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.client.RankedClientSounds;
import com.example.mcsrranked.sim.client.RankedClientUtils;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.QueueInfoHud;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.screen.MatchBattleScreen;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.gui.screen.RankedMainScreen;
import com.example.mcsrranked.sim.gui.screen.match.EmptyRankedScreen;
import com.example.mcsrranked.sim.gui.screen.match.ForfeitMatchConfirmScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchPauseScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchRankUpScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchResultScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchWaitingScreen;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchTimelineNodes;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineEloChange;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlineMatchResult;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.gamemode.ScoutRouteGameMode;
import com.example.mcsrranked.sim.util.UuidUtils;
import com.example.mcsrranked.sim.world.SimWorldStarter;
import com.example.mcsrranked.sim.world.TimerBridge;
import com.example.mcsrranked.sim.world.WorldCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1659;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_370;
import net.minecraft.class_437;

public final class MatchFlowHandlers {

    /**
     * Default countdown length used by startMatchCountdownIfNeeded when no m$start event supplies
     * one.
     */
    public static final int SEED_TYPE_COUNTDOWN_SEC = 10;
    public static final int RANKED_MATCH_FOUND_COUNTDOWN_SEC = 5;

    private MatchFlowHandlers() {}

    /**
     * Recomputes the displayed elo rank for every player in the match and then for LOCAL_PLAYER,
     * so rank badges reflect current elo before the countdown or seed screens render; a null match
     * is ignored.
     */
    public static void refreshMatchPlayerEloRanks(OnlineMatch match) {
        if (match == null) return;
        for (OnlinePlayer p : match.getPlayers()) {
            com.example.mcsrranked.sim.gui.util.BasePlayerRender.refreshDisplayEloRank(p);
        }
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            com.example.mcsrranked.sim.gui.util.BasePlayerRender.refreshDisplayEloRank(
                    MCSRRankedSimulatorClient.LOCAL_PLAYER);
        }
    }

    /**
     * Binds every match and player event name to its handler; handler names alone fix which
     * payload layout each event must carry, so renaming an event here silently drops it.
     */
    public static void register(LocalRankedSimulator sim) {
        sim.on("m$ready", MatchFlowHandlers::onMatchReady);
        sim.on("m$countdown", MatchFlowHandlers::onCountdown);
        sim.on("m$seed", MatchFlowHandlers::onSeed);
        sim.on("m$start", MatchFlowHandlers::onStart);
        sim.on("m$end", MatchFlowHandlers::onEnd);
        sim.on("m$result", MatchFlowHandlers::onLegacyResult);
        sim.on("m$pause", MatchFlowHandlers::onPause);
        // The unpause event carries no fields, so the payload is ignored.
        sim.on("m$unpause", p -> onUnpause());
        sim.on("m$vote", MatchFlowHandlers::onVoteStart);
        sim.on("m$vote_cancel", MatchFlowHandlers::onVoteCancel);
        sim.on("m$vote_confirm", MatchFlowHandlers::onVoteConfirm);
        sim.on("m$draw_time", MatchFlowHandlers::onDrawVoteTime);
        sim.on("m$forfeit", MatchFlowHandlers::onForfeitTimer);
        sim.on("m$join", MatchFlowHandlers::onMemberJoin);
        sim.on("m$leave", MatchFlowHandlers::onMemberLeave);
        sim.on("m$request", MatchFlowHandlers::onJoinRequest);
        // Promotion and demotion change nothing locally; only the room screen is redrawn.
        sim.on("m$promote", p -> refreshRoomScreen());
        sim.on("m$demote", p -> refreshRoomScreen());
        sim.on("m$timeline", MatchFlowHandlers::onTimeline);
        sim.on("p$ready", MatchFlowHandlers::onPlayerReady);
        // Chat messages also refresh the room screen after onChat has queued the message, so room
        // views that show chat stay current.
        sim.on("p$chat", p -> {
            onChat(p);
            refreshRoomScreen();
        });
        sim.on("p$country_update", MatchFlowHandlers::onCountryUpdate);
        sim.on("p$forfeit", MatchFlowHandlers::onForfeitAck);
        // An option edit always resets every player's ready flag and recomputes the ready state,
        // even when the payload is empty; so any change, however small, forces players to ready up
        // again.
        sim.on("m$update", p -> MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (p != null && p.hasNext()) {
                match.getOption().applyEditPayload(p);
            }
            match.clearPlayerReady();
            match.updateReadyState();
            refreshRoomScreen();
        }));
    }

    /** m$ready — payload is the ready-to-start flag. */
    private static void onMatchReady(SocketPayload payload) {
        // Reads one boolean with no hasNext check, so an empty payload fails inside SocketPayload
        // rather than being ignored.
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(m -> m.setReadyToStart(payload.getNextBoolean()));
    }

    /** m$countdown — schedules the match start after the given cooldown in seconds. */
    private static void onCountdown(SocketPayload payload) {
        // The first integer is the cooldown in seconds; a second integer, when present, is only
        // read so the payload cursor moves past it.
        int cooldown = payload.getNextInteger();
        if (payload.hasNext()) {
            payload.getNextInteger();
        }
        RankedClientSounds.playMatchFoundSound();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            refreshMatchPlayerEloRanks(match);
            // Stores the absolute world-generation start time; for a cooldown of 5 this is now
            // plus 5000 ms, and the multiplication is done in long to avoid int overflow.
            match.setEachTime(MatchStatus.START_GEN, System.currentTimeMillis() + cooldown * 1000L);
            match.setStatus(MatchStatus.COUNTDOWN);
            // Private rooms have no queue opponent, so the HUD update and opponent assignment only
            // run for queued matches; the opponent is the first player who is not the local one.
            if (match.getType() != MatchType.PRIVATE) {
                QueueInfoHud.getInstance().onUpdate();
                MCSRRankedSimulatorClient.getCurrentQueue()
                        .ifPresent(q -> match.getPlayers().stream()
                                .filter(p -> !p.isMe())
                                .findFirst()
                                .ifPresent(q::setOpponent));
            }
            // When the room allows a fake player, the shared bot is added and replaces any
            // opponent set just above, because this assignment runs second.
            if (match.getOption().isAvailableFakePlayer()) {
                OnlinePlayer fakePlayer = OnlinePlayer.BOT_PLAYER;
                match.addPlayer(fakePlayer);
                MCSRRankedSimulatorClient.getCurrentQueue().ifPresent(q -> q.setOpponent(fakePlayer));
            }
            // Hands the same cooldown to the simulator so its scheduled start matches the
            // START_GEN time stored above.
            LocalRankedSimulator.getInstance().scheduleMatchStart(match, cooldown * 1000L);
        });
        // Runs after the match update so the background check sees the new COUNTDOWN status; the
        // battle-screen countdown hook is queued separately afterwards.
        openMatchRoomIfBackground();
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.execute(() -> {
                MatchBattleScreen.onMatchCountdown(client);
            });
        }
    }

    /** Opens the battle screen unless a match or main ranked screen is already shown. */
    public static void openMatchRoomIfBackground() {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        // Both a queue and a match must exist; otherwise there is nothing to show and the method
        // returns before queueing any work.
        if (!MCSRRankedSimulatorClient.getCurrentQueue().isPresent()
                || !MCSRRankedSimulatorClient.getOnlineMatch().isPresent()) return;
        client.execute(() -> {
            class_437 current = client.field_1755;
            // The screen check is done inside the queued task so it reads the screen current at
            // that time, not when the event arrived; any of these four screens already covers the
            // match, so nothing is reopened.
            if (current instanceof MatchBattleScreen
                    || current instanceof MatchWaitingScreen
                    || current instanceof MatchRankUpScreen
                    || current instanceof RankedMainScreen) {
                return;
            }
            MatchBattleScreen.openFromBackground(current);
        });
    }

    /**
     * m$seed — Base64-encoded overworld, nether, end and RNG seeds, then the overworld seed type.
     */
    private static void onSeed(SocketPayload payload) {
        // The four seeds are read strictly in this order, and decodeSeed never returns a failure,
        // so a bad entry yields a time-based value rather than stopping the handler.
        long overworld = decodeSeed(payload.getNextString());
        long nether = decodeSeed(payload.getNextString());
        long theEnd = decodeSeed(payload.getNextString());
        long rng = decodeSeed(payload.getNextString());
        String seedTypeRaw = payload.getNextString();
        // The trailing boolean and an optional second boolean are only consumed to advance the
        // payload.
        payload.getNextBoolean();
        if (payload.hasNext()) payload.getNextBoolean();

        class_310 client = class_310.method_1551();

        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            refreshMatchPlayerEloRanks(match);

            // The HUD and opponent update is queued before the seed checks below, so it still
            // happens even when a ranked match is rejected for a missing nether seed.
            if (client != null && match.getType() != MatchType.PRIVATE) {
                client.execute(() -> {
                    QueueInfoHud.getInstance().onUpdate();
                    MCSRRankedSimulatorClient.getCurrentQueue()
                            .ifPresent(q -> match.getPlayers().stream()
                                    .filter(p -> !p.isMe())
                                    .findFirst()
                                    .ifPresent(q::setOpponent));
                });
            }

            // A zero overworld seed is replaced by System.nanoTime(), and any zero secondary seed
            // falls back to the final overworld seed; for example overworld 42 with nether 0 gives
            // nether 42 in a private match.
            long finalOw = overworld != 0 ? overworld : System.nanoTime();
            long finalNe = nether != 0 ? nether : finalOw;
            long finalEnd = theEnd != 0 ? theEnd : finalOw;
            long finalRng = rng != 0 ? rng : finalOw;
            // Ranked and casual matches must receive a real nether seed; with nether 0 the handler
            // logs and returns before any seed is stored or any world starts, and the match stays
            // in its earlier status.
            if (match.getType() == MatchType.RANKED || match.getType() == MatchType.CASUAL) {
                if (nether == 0) {
                    MCSRRankedSimulatorMod.LOGGER.warn("[MatchFlow] m$seed missing nether seed for ranked match");
                    return;
                }
            }
            match.getOption().setOverworldSeed(finalOw);
            match.getOption().setNetherSeed(finalNe);
            match.getOption().setTheEndSeed(finalEnd);
            match.getOption().setRngSeed(finalRng);

            OverworldSeedType seedType = OverworldSeedType.fromString(seedTypeRaw);
            match.setCurrentSeedType(seedType);
            if (match.getType() != MatchType.PRIVATE) {
                // Non-private matches always display the seed type; private rooms keep whatever
                // their flags already say.
                match.getOption().getFlag().set(MatchFlag.Type.DISPLAY_SEED_TYPE, true);
            }

            // Clearing the RUNNING time lets startMatchCountdownIfNeeded start a fresh countdown
            // for this seed, and resetting the timer flag keeps the old timer from carrying over.
            match.clearEachTime(MatchStatus.RUNNING);
            match.setTimerStarted(false);
            match.setStatus(MatchStatus.START_GEN);

            if (match.getType() == MatchType.PRIVATE) {
                SimulatorOptions opt = SimulatorOptions.get();
                // With pre-generation on, the queue size is at least 1 (a configured size of 0
                // becomes 1); with it off the size is 0. The priority falls back to 3 when the
                // configured match queue size is not positive.
                int queueSize = opt.isPreGenerateAllDim()
                        ? Math.max(1, opt.getWorldQueueSizeMatch())
                        : 0;
                int priority = opt.getWorldQueueSizeMatch() > 0 ? opt.getWorldQueuePriorityMatch() : 3;
                // Private matches start their worlds directly, while other match types go through
                // the transition-based starter; both receive the same seeds and queue settings.
                SimWorldStarter.startMatchWithOption(match, finalOw, finalNe, finalEnd, finalRng, queueSize, priority);
            } else {
                SimulatorOptions opt = SimulatorOptions.get();
                int queueSize = opt.isPreGenerateAllDim()
                        ? Math.max(1, opt.getWorldQueueSizeMatch())
                        : 0;
                int priority = opt.getWorldQueueSizeMatch() > 0 ? opt.getWorldQueuePriorityMatch() : 3;
                SimWorldStarter.startRankedMatchAfterTransition(match, finalOw, finalNe, finalEnd, finalRng, queueSize, priority);
            }
        });
    }

    /** m$start — starts the match countdown. */
    private static void onStart(SocketPayload payload) {
        int cooldown = payload.getNextInteger();
        // A countdown only starts when a match exists; startMatchCountdown itself ignores a
        // cooldown of zero or less.
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> startMatchCountdown(match, cooldown));
    }

    /** Starts the default countdown when none is running yet. */
    public static void startMatchCountdownIfNeeded(OnlineMatch match) {
        // A RUNNING time that is already set means a countdown is running or done, so no second
        // default countdown is started.
        if (match == null || match.getEachTime(MatchStatus.RUNNING) != null) return;
        startMatchCountdown(match, SEED_TYPE_COUNTDOWN_SEC);
    }

    public static void startMatchCountdown(OnlineMatch match, int cooldownSec) {
        // A non-positive cooldown does nothing at all, not even the start sound.
        if (match == null || cooldownSec <= 0) return;
        RankedClientSounds.playStartSound();
        // The RUNNING time is absolute; for a 10 second cooldown it is now plus 10000 ms, and the
        // opponent chat simulator is told the same length.
        match.setEachTime(MatchStatus.RUNNING, System.currentTimeMillis() + cooldownSec * 1000L);
        OpponentPreMatchChatSimulator.onCountdownStarted(LocalRankedSimulator.getInstance(), match, cooldownSec);
    }

    private static void onTimeline(SocketPayload payload) {
        // Fields are read in order (uuid, split, time, progress) and each missing trailing field
        // takes a default: the STARTED split, time 0, and progress -1, which means no progress
        // update.
        if (payload == null || !payload.hasNext()) return;
        String uuidStr = payload.getNextString();
        String splitName = payload.hasNext() ? payload.getNextString() : MatchSplit.STARTED.name();
        long time = payload.hasNext() ? payload.getNextLong() : 0L;
        int progress = payload.hasNext() ? payload.getNextInteger() : -1;
        try {
            // A split name containing a dot is parsed with fromString, any other with byName; a
            // null result drops the event.
            MatchSplit split = splitName != null && splitName.contains(".")
                    ? MatchSplit.fromString(splitName)
                    : MatchSplit.byName(splitName);
            if (split == null) return;
            // Hidden splits are dropped, except COMPLETE_MATCH, which must still arrive so the
            // player's status can change.
            if (!split.shouldDisplay() && split != MatchSplit.COMPLETE_MATCH) return;
            UUID playerUuid = UUID.fromString(uuidStr);
            MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
                // Scouting nodes only apply to the scout route game mode.
                if (split == MatchSplit.SCOUTING && !(match.getOption().getGameMode() instanceof ScoutRouteGameMode)) {
                    return;
                }
                // Only nodes whose type belongs to this match's timeline are recorded.
                if (!MatchTimelineNodes.isTimelineNodeForMatch(split.getType(), match)) {
                    return;
                }
                match.updateSplit(playerUuid, split, time);
                // A negative progress means the field was absent, so world-generation progress is
                // left unchanged.
                if (progress >= 0) {
                    match.updateWorldGenProgress(playerUuid, progress);
                }
                match.getPlayers().stream()
                        .filter(p -> p.getUUID().equals(playerUuid))
                        .findFirst()
                        .ifPresent(p -> {
                            // Finishing, forfeit and leave splits set a final status; any other
                            // split only brings an OFFLINE player back to ONLINE, so final
                            // statuses are never overwritten by later normal splits.
                            if (split == MatchSplit.COMPLETE_MATCH) {
                                p.setStatus(PlayerStatus.COMPLETE);
                            } else if (split == MatchSplit.FORFEIT_MATCH) {
                                p.setStatus(PlayerStatus.FORFEIT);
                            } else if (split == MatchSplit.LEAVE_MATCH) {
                                p.setStatus(PlayerStatus.LEAVE);
                            } else if (p.getStatus() == PlayerStatus.OFFLINE) {
                                p.setStatus(PlayerStatus.ONLINE);
                            }
                        });
            });
        } catch (Exception ignored) {
        }
    }

    /** m$end — match result and elo changes. */
    private static void onEnd(SocketPayload payload) {
        // The first field is the result object; the elo change array is optional and defaults to
        // empty.
        JsonObject resultData = payload.getNextJsonObject();
        JsonArray changeData = payload.hasNext() ? payload.getNextJsonArray() : new JsonArray();

        UUID winnerUuid = null;
        // A missing or JSON-null uuid leaves the winner null, which later code treats as a draw.
        if (resultData.has("uuid") && !resultData.get("uuid").isJsonNull()) {
            winnerUuid = UUID.fromString(resultData.get("uuid").getAsString());
        }
        long time = resultData.has("time") ? resultData.get("time").getAsLong() : 0L;
        // Absent peak and rank values become -1 so the checks below can tell them apart from real
        // values.
        int beforePeak = resultData.has("beforePeak") ? resultData.get("beforePeak").getAsInt() : -1;
        int afterPeak = resultData.has("afterPeak") ? resultData.get("afterPeak").getAsInt() : -1;
        int beforeRank = resultData.has("beforeRank") ? resultData.get("beforeRank").getAsInt() : -1;
        int afterRank = resultData.has("afterRank") ? resultData.get("afterRank").getAsInt() : -1;
        boolean forfeited = resultData.has("forfeited") && resultData.get("forfeited").getAsBoolean();

        List<OnlineEloChange> changes = new ArrayList<>();
        // Each change entry must carry uuid, oldElo and newElo; the list is built before the match
        // lookup, so the JSON is parsed even when no match exists.
        for (JsonElement element : changeData) {
            JsonObject o = element.getAsJsonObject();
            UUID uuid = UUID.fromString(o.get("uuid").getAsString());
            int oldElo = o.get("oldElo").getAsInt();
            int newElo = o.get("newElo").getAsInt();
            changes.add(new OnlineEloChange(uuid, oldElo, newElo));
        }

        UUID finalWinner = winnerUuid;
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // The result gets a fresh random id, since the payload carries none.
            OnlineMatchResult result = new OnlineMatchResult(UUID.randomUUID(), finalWinner, time, changes);
            result.setForfeited(forfeited);
            // Peaks are applied when both are zero or more, but ranks only when both are above
            // zero, so a rank of 0 counts as missing.
            if (beforePeak >= 0 && afterPeak >= 0) {
                result.setUpdatedPeak(beforePeak, afterPeak);
            }
            if (beforeRank > 0 && afterRank > 0) {
                result.setUpdatedRank(beforeRank, afterRank);
            }
            // A forfeited result marks the local player as FORFEIT, not the winner.
            if (forfeited && MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
                match.getPlayers().stream()
                        .filter(p -> p.getUUID().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID()))
                        .findFirst()
                        .ifPresent(p -> p.setStatus(PlayerStatus.FORFEIT));
            }
            applyMatchEnd(match, result);
        });
    }

    /**
     * Builds a result from the older result format when no m$end has been applied.
     */
    private static void onLegacyResult(SocketPayload payload) {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // Skips a match that already has a result or has ended, so this format can never
            // override a result from onEnd.
            if (match.getResult() != null || match.getStatus() == MatchStatus.END
                    || match.getStatus() == MatchStatus.FINISHED) {
                return;
            }
            OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
            // Default match time in milliseconds, used when the payload gives none.
            long timeMs = 420_000L;
            // The first string is read only to move the cursor; the second field, when present, is
            // the time.
            if (payload.hasNext()) payload.getNextString();
            if (payload.hasNext()) timeMs = payload.getNextLong();
            // The winner defaults to the local player, and a winner uuid matching no non-spectator
            // also falls back to the local player.
            OnlinePlayer winner = local;
            if (payload.hasNext()) {
                String winnerUuid = payload.getNextString();
                if (local != null && !local.getUUID().toString().equals(winnerUuid)) {
                    winner = match.getPlayersExcludeSpectator().stream()
                            .filter(p -> p.getUUID().toString().equals(winnerUuid))
                            .findFirst()
                            .orElse(local);
                }
            }
            // The simulator builds the elo changes and result for this winner and time, and it
            // then goes through the same end path as m$end.
            OnlineMatchResult result = LocalRankedSimulator.getInstance().buildResult(match, timeMs, winner);
            applyMatchEnd(match, result);
        });
    }

    private static void onPause(SocketPayload payload) {
        // A missing field counts as not paused, so an empty payload only clears the paused flag.
        boolean paused = payload.hasNext() && payload.getNextBoolean();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            match.setPaused(paused);
            class_310 client = class_310.method_1551();
            if (client != null && paused) {
                client.execute(() -> {
                    // The pause screen wraps the current screen as its parent so onUnpause can
                    // return to it, and is not stacked twice.
                    if (!(client.field_1755 instanceof MatchPauseScreen)) {
                        client.method_1507(new MatchPauseScreen(client.field_1755));
                    }
                });
            }
        });
    }

    /**
     * Clears the paused flag, then returns to the screen that was shown before the pause screen,
     * but only if the pause screen is still on top.
     */
    private static void onUnpause() {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> match.setPaused(false));
        class_310 client = class_310.method_1551();
        if (client == null) return;
        client.execute(() -> {
            if (client.field_1755 instanceof MatchPauseScreen) {
                class_437 parent = ((MatchPauseScreen) client.field_1755).getParent();
                client.method_1507(parent);
            }
        });
    }

    /**
     * Vote type 0 is a seed-change vote and any other value a draw vote, as the message keys below
     * show.
     */
    private static void onVoteStart(SocketPayload payload) {
        if (!payload.hasNext()) return;
        int voteType = payload.getNextInteger();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // Read before setVoteStarted; a true value means the local player asked for the vote
            // and is waiting for the opponent, which picks the toast text instead of the
            // opponent-started text.
            boolean localInitiated = match.isVoteWaitingOpponent();
            match.setVoteStarted(true);
            match.setVoteType(voteType);
            notifyVoteStarted(voteType, localInitiated);
        });
    }

    /**
     * A rejected vote counts against the local player only if they started it, recording the time
     * and one more try; in every case the vote state is then fully reset.
     */
    private static void onVoteCancel(SocketPayload payload) {
        if (!payload.hasNext()) return;
        int voteType = payload.getNextInteger();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            notifyVoteRejected(voteType);
            if (match.isVoteWaitingOpponent()) {
                match.setLastVoteTime(System.currentTimeMillis());
                match.addVoteTryCount();
            }
            match.setVoteType(-1);
            match.setVoteWaitingOpponent(false);
            match.setVoteStarted(false);
        });
    }

    /**
     * An approved vote clears the waiting and started flags but keeps the vote type, and blocks
     * player behaviors for the rest of the match.
     */
    private static void onVoteConfirm(SocketPayload payload) {
        if (!payload.hasNext()) return;
        int voteType = payload.getNextInteger();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            notifyVoteApproved(voteType);
            match.setVoteType(voteType);
            match.setVoteWaitingOpponent(false);
            match.setVoteStarted(false);
            match.setBlockBehaviors(true);
        });
    }

    /**
     * Stores the remaining draw-vote time in seconds as sent.
     */
    private static void onDrawVoteTime(SocketPayload payload) {
        if (!payload.hasNext()) return;
        int seconds = payload.getNextInteger();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> match.setDrawVoteTimer(seconds));
    }

    /**
     * Plays a sound and posts a chat message on the client thread; the local initiator sees the
     * toast keys, and others see a seed-change or draw message.
     */
    private static void notifyVoteStarted(int voteType, boolean localInitiated) {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        client.execute(() -> {
            RankedClientSounds.playSound(class_3417.field_14622, 1.0f, 0.8f);
            if (localInitiated) {
                String key = voteType == 0
                        ? "projectelo.toast.start_seed_change_vote"
                        : "projectelo.toast.start_draw_vote";
                RankedClientUtils.addMessage(new class_2588(key).method_27692(class_124.field_1054));
            } else if (voteType == 0) {
                RankedClientUtils.addMessage(new class_2588("projectelo.text.started_seed_change_vote")
                        .method_27692(class_124.field_1054));
            } else {
                RankedClientUtils.addMessage(new class_2588("projectelo.text.started_draw_vote")
                        .method_27695(class_124.field_1054, class_124.field_1056));
            }
        });
    }

    /**
     * Plays a sound and posts the rejected message for either vote type.
     */
    private static void notifyVoteRejected(int voteType) {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        client.execute(() -> {
            RankedClientSounds.playSound(class_3417.field_14624, 1.0f, 0.8f);
            String key = voteType == 0
                    ? "projectelo.text.rejected_seed_change_vote"
                    : "projectelo.text.rejected_draw_vote";
            RankedClientUtils.addMessage(new class_2588(key).method_27692(class_124.field_1061));
        });
    }

    /**
     * Only seed-change approvals post a message; a draw approval plays the sound alone.
     */
    private static void notifyVoteApproved(int voteType) {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        client.execute(() -> {
            RankedClientSounds.playSound(class_3417.field_14622, 2.0f, 0.8f);
            if (voteType == 0) {
                RankedClientUtils.addMessage(new class_2588("projectelo.text.approved_seed_change_vote")
                        .method_27692(class_124.field_1060));
            }
        });
    }

    /**
     * Stores the forfeit timer value in seconds as sent.
     */
    private static void onForfeitTimer(SocketPayload payload) {
        if (!payload.hasNext()) return;
        int seconds = payload.getNextInteger();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> match.setForfeitTimer(seconds));
    }

    /**
     * On success the local player is marked forfeited, switched to spectating and shown a toast;
     * on failure only the failure toast appears.
     */
    private static void onForfeitAck(SocketPayload payload) {
        if (!payload.hasNext()) return;
        boolean success = payload.getNextBoolean();
        class_310 client = class_310.method_1551();
        if (client == null) return;
        client.execute(() -> {
            if (success) {
                MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> match.setLocalForfeited(true));
                RankedClientUtils.changeSpectate();
                class_370.method_27024(client.method_1566(), class_370.class_371.field_2218,
                        new class_2588("projectelo.text.has_been_forfeited"), null);
            } else {
                class_370.method_27024(client.method_1566(), class_370.class_371.field_2218,
                        new class_2588("projectelo.text.forfeit_failed"), null);
            }
            // In both cases a pending forfeit confirm screen gets its callback run, and then the
            // screen is cleared with null.
            class_437 screen = client.field_1755;
            if (screen instanceof ForfeitMatchConfirmScreen) {
                ((ForfeitMatchConfirmScreen) screen).getRunnable().run();
            }
            client.method_1507(null);
        });
    }

    /**
     * Ends a match from either result format. The bot and opponent timeline simulators are
     * cancelled first so no further splits or bot actions reach the finished match.
     */
    private static void applyMatchEnd(OnlineMatch match, OnlineMatchResult result) {
        BotPlayerRuntime.cancel();
        OpponentTimelineSimulator.cancel();
        // Result and END status are set before any UI work, so onLegacyResult and later handlers
        // see the match as finished.
        match.setResult(result);
        match.setStatus(MatchStatus.END);
        match.setBlockBehaviors(true);

        // The timer keeps running when players spectate at the end, and is paused otherwise.
        if (!SimulatorOptions.get().isSpectateAtEnds()) {
            TimerBridge.pauseTimer("match ended");
        }
        // The queue is cleared and background world servers are shut down even when there is no
        // client instance.
        LocalRankedSimulator.getInstance().clearQueueAfterMatch();
        WorldCreator.getInstance().shutdownBackgroundServers();

        class_310 client = class_310.method_1551();
        if (client == null) return;
        // Teleporting is allowed during the end sequence; it is switched off after 9 seconds and
        // back on when the post-match screen opens.
        MCSRRankedSimulatorClient.AVAILABLE_TELEPORT = true;
        client.execute(() -> {
            // The chat visibility is saved before it may be overridden below, so
            // openPostMatchScreen can restore it.
            class_1659 chatVisibility = client.field_1690.field_1877;
            RankedClientUtils.closeScreen();
            // With spectate-at-end the player keeps playing as a spectator; otherwise an empty
            // screen covers the world and chat visibility is overridden until the post-match
            // screen opens.
            if (SimulatorOptions.get().isSpectateAtEnds()) {
                RankedClientUtils.changeSpectate();
            } else {
                client.method_1507(new EmptyRankedScreen());
                client.field_1690.field_1877 = class_1659.field_7536;
            }
            showMatchEndTitle(client, match, result);
            // Runs on a worker thread so the sleeps do not block the client: end sound at 1 s,
            // teleport disabled at 9 s, post-match screen at 10 s. An interrupt restores the flag
            // and skips straight to opening the screen.
            MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
                try {
                    Thread.sleep(1000);
                    RankedClientSounds.playEndSound();
                    Thread.sleep(8000);
                    MCSRRankedSimulatorClient.AVAILABLE_TELEPORT = false;
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                client.execute(() -> openPostMatchScreen(client, match, result, chatVisibility));
            });
        });
    }

    /**
     * Shows the post-match screen and restores the chat visibility saved in applyMatchEnd.
     */
    private static void openPostMatchScreen(
            class_310 client,
            OnlineMatch match,
            OnlineMatchResult result,
            class_1659 chatVisibility
    ) {
        MCSRRankedSimulatorClient.AVAILABLE_TELEPORT = true;
        // When field_1705 exists, method_1743().method_1817() is called on it before the new
        // screen opens.
        if (client.field_1705 != null) {
            client.field_1705.method_1743().method_1817();
        }
        // Private matches get a plain result screen and return early; they have no queue and no
        // rank-up step.
        if (match.getType() == MatchType.PRIVATE) {
            client.method_1507(new MatchResultScreen(match));
            client.field_1690.field_1877 = chatVisibility;
            return;
        }
        RankedScreen delegate = new MatchBattleScreen(null, match.getType(), result, match.getQueue());
        // When the result has a peak change, the rank-up screen is shown first, with tiers from
        // the before and after peaks, and the battle screen as its delegate.
        if (MatchRankUpScreen.isAvailable(result)) {
            client.method_1507(new MatchRankUpScreen(
                    delegate,
                    PlayerTier.fromScore(result.getBeforePeak()),
                    PlayerTier.fromScore(result.getAfterPeak())));
        } else {
            client.method_1507(delegate);
        }
        client.field_1690.field_1877 = chatVisibility;
    }

    /**
     * Shows the end title and subtitle; without field_1705 nothing is shown.
     */
    private static void showMatchEndTitle(class_310 client, OnlineMatch match, OnlineMatchResult result) {
        if (client.field_1705 == null) return;
        // The winner is looked up by UUID among all players; a null or unmatched UUID leaves it
        // null, which is shown as a draw.
        OnlinePlayer winner = null;
        if (result.getWinner() != null) {
            for (OnlinePlayer player : match.getPlayers()) {
                if (player.getUUID().equals(result.getWinner())) {
                    winner = player;
                    break;
                }
            }
        }
        class_2561 title;
        // Private matches and draws use the neutral title, colored by whether there is a winner
        // and whether it is the local player; other matches get the win or lose title.
        if (match.getType() == MatchType.PRIVATE || winner == null) {
            class_124 color = winner == null ? class_124.field_1075
                    : (winner.isMe() ? class_124.field_1054 : class_124.field_1061);
            title = new class_2588("projectelo.title.match_done").method_27695(color, class_124.field_1067);
        } else if (winner.isMe()) {
            title = new class_2588("projectelo.title.match_done.win")
                    .method_27695(class_124.field_1054, class_124.field_1067);
        } else {
            title = new class_2588("projectelo.title.match_done.lose")
                    .method_27695(class_124.field_1061, class_124.field_1067);
        }
        // The final time is appended only when there is a winner; a draw shows no time.
        String timeSuffix = winner == null ? ""
                : " (" + com.example.mcsrranked.sim.gui.util.TimeFormatUtils.timeToStringFormat(result.getFinalTime()) + ")";
        // Title and subtitle are sent in separate calls, and the last call passes only the timing
        // values 20, 120, 20.
        client.field_1705.method_1763(title, null, 0, 0, 0);
        class_2561 subtitle;
        if (winner != null) {
            subtitle = new class_2588("projectelo.title.match_done.winner")
                    .method_10852(new class_2585(": "))
                    .method_10852(new class_2585(winner.getNickname()).method_27692(class_124.field_1054))
                    .method_10852(new class_2585(timeSuffix).method_27692(class_124.field_1075));
        } else {
            subtitle = new class_2588("projectelo.title.match_done.draw")
                    .method_10852(new class_2585(timeSuffix).method_27692(class_124.field_1075));
        }
        client.field_1705.method_1763(null, subtitle, 0, 0, 0);
        client.field_1705.method_1763(null, null, 20, 120, 20);
    }

    /**
     * Needs both the sender uuid and the message; if either is missing the event is dropped.
     */
    private static void onChat(SocketPayload payload) {
        if (!payload.hasNext()) return;
        String uuidStr = payload.getNextString();
        if (!payload.hasNext()) return;
        String message = payload.getNextString();
        UUID playerUuid = UuidUtils.parse(uuidStr);
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            for (OnlinePlayer player : match.getPlayers()) {
                if (!player.getUUID().equals(playerUuid)) continue;
                // When chat is disabled, only spectators' messages are still shown; a sender who
                // is not in the match is ignored.
                if (!player.isSpectator() && match.isChatDisabled()) return;
                class_310 client = class_310.method_1551();
                if (client != null) {
                    client.execute(() -> com.example.mcsrranked.sim.gui.widget.MatchChatWidget
                            .addPlayerChat(player, message, true));
                }
                return;
            }
        });
    }

    /**
     * The uuid is checked for presence but the ready flag is read without a check.
     */
    private static void onPlayerReady(SocketPayload payload) {
        if (!payload.hasNext()) return;
        String uuidStr = payload.getNextString();
        boolean ready = payload.getNextBoolean();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            for (OnlinePlayer p : match.getPlayers()) {
                if (p.getUUID().toString().equals(uuidStr)) {
                    match.setPlayerReady(p, ready);
                    break;
                }
            }
            // The ready state is recomputed and the room refreshed even when no player matched the
            // uuid.
            match.updateReadyState();
            refreshRoomScreen();
        });
    }

    private static void onMemberJoin(SocketPayload payload) {
        if (!payload.hasNext()) return;
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // The player string is read only when a match exists, and a string that
            // OnlinePlayer.of cannot parse drops the event.
            String raw = payload.getNextString();
            OnlinePlayer player;
            try {
                player = OnlinePlayer.of(raw);
            } catch (Exception e) {
                return;
            }
            // A player already in the match by UUID is not added again, but the room screen is
            // still refreshed.
            boolean exists = match.getPlayers().stream().anyMatch(p -> p.getUUID().equals(player.getUUID()));
            if (!exists) {
                match.addPlayer(player);
                match.updateReadyState();
                com.example.mcsrranked.sim.gui.util.BasePlayerRender.refreshDisplayEloRank(player);
            }
            refreshRoomScreen();
        });
    }

    private static void onMemberLeave(SocketPayload payload) {
        if (!payload.hasNext()) return;
        String uuid = payload.getNextString();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // Matches the player by UUID string; an unknown uuid removes nothing, but ready state
            // and the room are still updated.
            match.getPlayers().stream()
                    .filter(p -> p.getUUID().toString().equals(uuid))
                    .findFirst()
                    .ifPresent(match::removePlayer);
            match.updateReadyState();
            refreshRoomScreen();
        });
    }

    private static void onJoinRequest(SocketPayload payload) {
        if (!payload.hasNext()) return;
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            String raw = payload.getNextString();
            // A request that cannot be parsed is dropped silently; a valid one is added to the
            // pending list for the room screen.
            try {
                OnlinePlayer pending = OnlinePlayer.of(raw);
                match.getPendingPlayers().add(pending);
                refreshRoomScreen();
            } catch (Exception ignored) {
            }
        });
    }

    private static void onCountryUpdate(SocketPayload payload) {
        // Needs a payload field and a local player; otherwise the event is ignored.
        if (!payload.hasNext() || MCSRRankedSimulatorClient.LOCAL_PLAYER == null) return;
        String code = payload.getNextString();
        // A non-empty code is stored on the player and in the local data; a null or empty code
        // shows "xx" and clears the stored code.
        if (code != null && !code.isEmpty()) {
            MCSRRankedSimulatorClient.LOCAL_PLAYER.setCountry(code);
            LocalSimulationData.setCountryCode(code);
        } else {
            MCSRRankedSimulatorClient.LOCAL_PLAYER.setCountry("xx");
            LocalSimulationData.setCountryCode(null);
        }
    }

    /**
     * Redraws the room screen from the match, but only while it is the current screen; other
     * screens are left alone.
     */
    private static void refreshRoomScreen() {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        if (client.field_1755 instanceof MatchRoomScreen) {
            ((MatchRoomScreen) client.field_1755).refreshFromMatch();
        }
    }

    /**
     * Decodes Base64 to UTF-8 text and parses it as a trimmed decimal long; bad Base64 or
     * non-numeric text returns System.nanoTime(), so a seed of 0 only arises when the text itself
     * is zero.
     */
    private static long decodeSeed(String encoded) {
        try {
            String decoded = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
            return Long.parseLong(decoded.trim());
        } catch (Exception e) {
            return System.nanoTime();
        }
    }
}
