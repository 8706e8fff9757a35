/*
 * Makes a simulated ranked opponent post a good-luck message, and answer certain trigger phrases,
 * during the countdown before a match starts. onCountdownStarted clears earlier state, records the
 * match code and, half the time, schedules an unprompted GL message at a random point in the
 * countdown. onPlayerGlChat and onPlayerEasterEggChat schedule replies 500 ms after the player's
 * chat. Every send runs on one daemon scheduler thread and shares static state: a match token, two
 * sent flags and two pending futures. A queued task only sends if its match code still equals the
 * token set by onCountdownStarted, since cancel nulls that token.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Simulated opponent chat during the pre-match countdown of ranked matches. */
public final class OpponentPreMatchChatSimulator {
    private static final String[] GL_MESSAGES = {"gl", "GL", "glhf", "GLHF"};
    private static final String EASTER_EGG_REPLY = "中国第一世界第一";
    private static final double PROACTIVE_GL_CHANCE = 0.5;
    private static final double REPLY_GL_CHANCE = 0.95;
    private static final long REPLY_DELAY_MS = 500L;
    private static final long PROACTIVE_MIN_DELAY_MS = 300L;

    /**
     * A single daemon thread runs every send in order, and it does not keep the JVM alive on exit.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "mcsrranked-prematch-chat");
        t.setDaemon(true);
        return t;
    });

    /**
     * Holds the GL task, whether it is unprompted or a reply, so that a player's GL can replace a
     * not-yet-sent unprompted one.
     */
    private static volatile ScheduledFuture<?> pendingTask;
    /** Separate from the GL task so an easter-egg reply does not cancel a pending GL message. */
    private static volatile ScheduledFuture<?> pendingEasterEggTask;
    /**
     * Set only by the task that actually sends, through compareAndSet, so at most one GL goes out
     * per countdown however many tasks were queued.
     */
    private static final AtomicBoolean opponentGlSent = new AtomicBoolean(false);
    private static final AtomicBoolean easterEggReplySent = new AtomicBoolean(false);
    /**
     * Code of the match whose countdown is active; null after cancel, which makes any task still
     * queued return without sending.
     */
    private static volatile String matchToken;

    private OpponentPreMatchChatSimulator() {
    }

    /**
     * cancel runs first so tasks and flags from an earlier match cannot leak into this one. The
     * delay is drawn from [300, windowMs - 100): a 5 s countdown gives 300 to 4899 ms. For a 1 s
     * countdown the upper bound is 900, and the +1 floor keeps the range valid if windowMs - 100
     * falls to 300 or below.
     */
    public static void onCountdownStarted(LocalRankedSimulator sim, OnlineMatch match, int countdownSec) {
        cancel();
        if (!shouldSimulate(match) || sim == null || countdownSec <= 0) {
            return;
        }
        matchToken = match.getCode();
        opponentGlSent.set(false);
        easterEggReplySent.set(false);
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        if (rng.nextDouble() >= PROACTIVE_GL_CHANCE) {
            return;
        }
        long windowMs = countdownSec * 1000L;
        long maxDelay = Math.max(PROACTIVE_MIN_DELAY_MS + 1, windowMs - 100L);
        long delayMs = rng.nextLong(PROACTIVE_MIN_DELAY_MS, maxDelay);
        scheduleSend(sim, match, delayMs);
    }

    public static void onPlayerGlChat(LocalRankedSimulator sim, OnlineMatch match, String message) {
        if (!shouldSimulate(match) || sim == null || !isGlMessage(message)) {
            return;
        }
        if (!isInPreMatchCountdown(match)) {
            return;
        }
        // Once the opponent has already said GL, whether unprompted or in reply, it does not
        // answer again.
        if (opponentGlSent.get()) {
            return;
        }
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        if (rng.nextDouble() >= REPLY_GL_CHANCE) {
            return;
        }
        // Replaces any pending unprompted GL with a reply 500 ms after the player's message.
        cancelPendingTask();
        scheduleSend(sim, match, REPLY_DELAY_MS, pickGlMessage(), opponentGlSent, false);
    }

    public static void onPlayerEasterEggChat(LocalRankedSimulator sim, OnlineMatch match, String message) {
        if (!shouldSimulate(match) || sim == null || !isEasterEggTrigger(message)) {
            return;
        }
        if (!isInPreMatchCountdown(match)) {
            return;
        }
        if (easterEggReplySent.get()) {
            return;
        }
        // Uses its own future and flag, so this reply leaves a pending GL task untouched.
        cancelPendingEasterEggTask();
        scheduleSend(sim, match, REPLY_DELAY_MS, EASTER_EGG_REPLY, easterEggReplySent, true);
    }

    public static void cancel() {
        matchToken = null;
        opponentGlSent.set(false);
        easterEggReplySent.set(false);
        cancelPendingTask();
        cancelPendingEasterEggTask();
    }

    private static void scheduleSend(
            LocalRankedSimulator sim,
            OnlineMatch match,
            long delayMs,
            String replyMessage,
            AtomicBoolean sentFlag,
            boolean easterEgg
    ) {
        // The code is captured now and compared when the task runs, so a task outlives a match
        // change without sending into the new match.
        String token = match.getCode();
        ScheduledFuture<?> task = SCHEDULER.schedule(() -> {
            if (token == null || !token.equals(matchToken) || sentFlag.get()) {
                return;
            }
            // Rechecks the live client match, because the countdown may have ended or the match
            // changed during the delay.
            OnlineMatch active = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
            if (active == null || !token.equals(active.getCode()) || !isInPreMatchCountdown(active)) {
                return;
            }
            OnlinePlayer opponent = findOpponent(active);
            if (opponent == null) {
                return;
            }
            // Only one task can flip the flag, so a GL task and a reply task racing cannot both
            // send.
            if (!sentFlag.compareAndSet(false, true)) {
                return;
            }
            // The message is injected as a chat packet whose sender is the opponent's UUID.
            sim.reply("p$chat", opponent.getUUID().toString(), replyMessage);
        }, delayMs, TimeUnit.MILLISECONDS);
        if (easterEgg) {
            pendingEasterEggTask = task;
        } else {
            pendingTask = task;
        }
    }

    private static void scheduleSend(LocalRankedSimulator sim, OnlineMatch match, long delayMs) {
        scheduleSend(sim, match, delayMs, pickGlMessage(), opponentGlSent, false);
    }

    private static void cancelPendingTask() {
        ScheduledFuture<?> task = pendingTask;
        if (task != null) {
            // cancel(false) does not interrupt a task that is already running; the token and flag
            // checks inside the task cover that case.
            task.cancel(false);
            pendingTask = null;
        }
    }

    private static void cancelPendingEasterEggTask() {
        ScheduledFuture<?> task = pendingEasterEggTask;
        if (task != null) {
            task.cancel(false);
            pendingEasterEggTask = null;
        }
    }

    private static boolean shouldSimulate(OnlineMatch match) {
        return match != null && match.getType() == MatchType.RANKED && findOpponent(match) != null;
    }

    /**
     * Counts as countdown while the match timer has not started and the current time is before the
     * timestamp stored for MatchStatus.RUNNING; a missing timestamp means no countdown.
     */
    private static boolean isInPreMatchCountdown(OnlineMatch match) {
        if (match == null || match.isTimerStarted()) {
            return false;
        }
        Long endAt = match.getEachTime(MatchStatus.RUNNING);
        return endAt != null && System.currentTimeMillis() < endAt;
    }

    private static boolean isGlMessage(String message) {
        if (message == null) {
            return false;
        }
        // Exact, case-sensitive match after trimming, so "glhf" and "GLHF" match but "Glhf" or
        // "gl!" do not.
        String trimmed = message.trim();
        for (String gl : GL_MESSAGES) {
            if (gl.equals(trimmed)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEasterEggTrigger(String message) {
        if (message == null) {
            return false;
        }
        String trimmed = message.trim();
        // Two strings must match exactly after trimming; the third is compared ignoring case.
        return "秋叶".equals(trimmed) || "蓝色铅笔".equals(trimmed) || "qiuyefox".equalsIgnoreCase(trimmed);
    }

    /**
     * Returns the first non-spectator whose UUID differs from the local player's. If LOCAL_PLAYER
     * is null, it returns the first non-spectator.
     */
    private static OnlinePlayer findOpponent(OnlineMatch match) {
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        return match.getPlayersExcludeSpectator().stream()
                .filter(p -> local == null || !p.getUUID().equals(local.getUUID()))
                .findFirst()
                .orElse(null);
    }

    private static String pickGlMessage() {
        return GL_MESSAGES[ThreadLocalRandom.current().nextInt(GL_MESSAGES.length)];
    }
}
