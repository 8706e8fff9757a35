/*
 * Moves a match into play once its scheduled RUNNING time has passed and the client has a world
 * and player. At that point it starts the timer, marks non-spectators as started and online, and
 * schedules the bot and opponent timelines. It then closes any waiting or pause screen and applies
 * the outer End spawn. openWaitingScreenIfNeeded puts up the waiting screen while the match is
 * generating, or is RUNNING with no timer yet. Once tryBegin succeeds, that condition turns false,
 * so the two methods hand off without further coordination.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.screen.match.MatchPauseScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchWaitingScreen;
import com.example.mcsrranked.sim.local.BotPlayerRuntime;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.OpponentPreMatchChatSimulator;
import com.example.mcsrranked.sim.local.OpponentTimelineSimulator;
import com.example.mcsrranked.sim.local.RankedOuterEndSpawnService;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;

import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * 到达开始时间后将对局切换为 RUNNING 并启动计时，同时管理等待屏幕。
 */
public final class MatchBeginHelper {
    private MatchBeginHelper() {}

    /**
     * @return 对局是否已处于 RUNNING 且计时已开始。
     */
    public static boolean tryBegin(OnlineMatch match, class_310 client) {
        if (match == null || client == null) {
            return false;
        }
        // Early exit so that repeated calls after a successful begin do not restart the timer or
        // schedule the bots a second time.
        if (match.getStatus() == MatchStatus.RUNNING && match.isTimerStarted()) {
            return true;
        }
        // The scheduled start is the time stored for RUNNING; a null value means no start has been
        // set, so the match keeps waiting.
        Long startAt = match.getEachTime(MatchStatus.RUNNING);
        if (startAt == null || startAt > System.currentTimeMillis()) {
            return false;
        }
        WorldCreator wc = WorldCreator.getInstance();
        WorldServerInfo currentServer = wc.getCurrentServer();
        if (currentServer == null) {
            return false;
        }
        // Begins only when field_1687 and field_1724 are both set; otherwise it asks for a
        // deferred join if the world is running but the client has not joined.
        if (client.field_1687 == null || client.field_1724 == null) {
            // 世界尚未加入时，请求延迟加入客户端
            if (wc.isRunning() && !wc.isClientJoined()) {
                if (wc.requestDeferredClientJoin()) {
                    return false;
                }
            }
            // Returns false whether or not the deferred join was accepted, so a later call retries
            // the begin once the client is in the world.
            return false;
        }
        match.setStatus(MatchStatus.RUNNING);
        // The timer starts at the moment of the begin, not at the scheduled startAt, so a late
        // begin does not count the delay.
        SimClientUtils.initTimer(match, currentServer.getWorldName(), System.currentTimeMillis());
        match.setTimerStarted(true);
        OpponentPreMatchChatSimulator.cancel();
        // Every non-spectator gets a STARTED split at 0 ms and the ONLINE status before the bot
        // and opponent timelines are scheduled.
        for (OnlinePlayer p : match.getPlayersExcludeSpectator()) {
            match.updateSplit(p.getUUID(), MatchSplit.STARTED, 0L);
            p.setStatus(PlayerStatus.ONLINE);
        }
        BotPlayerRuntime.scheduleForMatch(LocalRankedSimulator.getInstance(), match);
        OpponentTimelineSimulator.scheduleForMatch(LocalRankedSimulator.getInstance(), match);
        class_437 cur = client.field_1755;
        if (cur instanceof MatchWaitingScreen
                || cur instanceof MatchPauseScreen) {
            // When method_18854 is true, the screen is closed here directly; otherwise the close
            // is queued with execute.
            if (client.method_18854()) {
                if (client.field_1755 instanceof MatchWaitingScreen
                        || client.field_1755 instanceof MatchPauseScreen) {
                    client.method_1507(null);
                }
            } else {
                client.execute(() -> {
                    // Checks the screen again when the queued task runs, because it may have
                    // changed after the task was queued.
                    if (client.field_1755 instanceof MatchWaitingScreen
                            || client.field_1755 instanceof MatchPauseScreen) {
                        client.method_1507(null);
                    }
                });
            }
        }
        RankedOuterEndSpawnService.applyIfNeeded(client);
        return true;
    }

    public static void openWaitingScreenIfNeeded(class_310 client) {
        if (client == null) {
            return;
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (!shouldShowWaitingScreen(match)) {
                return;
            }
            if (client.field_1755 instanceof MatchWaitingScreen
                    || client.field_1755 instanceof MatchPauseScreen) {
                return;
            }
            client.method_1507(new MatchWaitingScreen());
        });
    }

    /**
     * True while the world is generating (START_GEN), or while the match is RUNNING but tryBegin
     * has not yet started the timer.
     */
    private static boolean shouldShowWaitingScreen(OnlineMatch match) {
        if (match.getStatus() == MatchStatus.START_GEN) {
            return true;
        }
        return match.getStatus() == MatchStatus.RUNNING && !match.isTimerStarted();
    }
}
