/*
 * Drives ranked matches end to end against the local simulator. Every test first installs a match
 * through an m$init reply and may force its status. It then feeds m$ messages through reply or p$
 * events through emit, and polls until the match, the stored profile and the screens follow. setUp
 * captures the Elo and stored-match count that assertEndFlow measures against, and tearDown puts
 * the Elo and the local player's status back. The one test that plants a world and player on the
 * client clears them again in a finally block.
 */
package com.example.mcsrranked.sim;

import com.example.mcsrranked.sim.gui.screen.MatchBattleScreen;
import com.example.mcsrranked.sim.gui.screen.match.ForfeitMatchConfirmScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchPauseScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchRankUpScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchWaitingScreen;
import com.example.mcsrranked.sim.gui.widget.MatchChatWidget;
import com.example.mcsrranked.sim.local.LocalProfileStore;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.LocalSimulationData;
import com.example.mcsrranked.sim.local.LocalSponsorPermissionService;
import com.example.mcsrranked.sim.local.MatchmakingEloResolver;
import com.example.mcsrranked.sim.local.OpponentTimelineSimulator;
import com.example.mcsrranked.sim.local.RankedMatchInitBuilder;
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
import com.example.mcsrranked.sim.model.PlayLog;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.SimMatchData;
import com.example.mcsrranked.sim.model.SimMatchTimeline;
import com.example.mcsrranked.sim.world.MatchBeginHelper;
import com.example.mcsrranked.sim.world.WorldCreator;
import com.example.mcsrranked.sim.world.WorldServerInfo;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_364;
import net.minecraft.class_433;
import net.minecraft.class_4185;
import net.minecraft.class_4587;
import net.minecraft.class_5348;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.example.mcsrranked.sim.SimTestSupport.await;
import static com.example.mcsrranked.sim.SimTestSupport.onClient;
import static com.example.mcsrranked.sim.SimTestSupport.press;
import static com.example.mcsrranked.sim.SimTestSupport.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A ranked match from its seeds to its end, through the simulator's events and the screens. */
class MatchPlayJobsTest {
    /**
     * The simulator singleton that the code under test also uses; the tests drive it with reply
     * for m$ messages and emit for p$ events.
     */
    static final LocalRankedSimulator SIM = LocalRankedSimulator.getInstance();
    private class_310 client;
    /**
     * assertEndFlow expects the result's old Elo to equal this value and the new Elo and saved
     * profile Elo to equal it plus the change; tearDown writes it back.
     */
    private int eloBefore;
    /**
     * The ended match must be stored as exactly one more entry, found at this index.
     */
    private int storedBefore;

    @BeforeEach
    void setUp() throws Exception {
        client = SimTestSupport.start();
        // reset runs before and after each test, so no match or queue from another test is present
        // when this one installs its own.
        SimTestSupport.reset();
        // Read after reset, so it is the Elo the installed match is rated from.
        eloBefore = MatchmakingEloResolver.resolveAuthoritativeElo();
        storedBefore = LocalProfileStore.getMatches().size();
    }

    @AfterEach
    void tearDown() {
        SimTestSupport.reset();
        // The end flows save a new Elo to the profile, and this restores the baseline for the next
        // test.
        LocalSimulationData.setElo(eloBefore);
        // install sets every player ONLINE, but a test that ends the match can leave the local
        // player in another status.
        me().setStatus(PlayerStatus.ONLINE);
    }

    static OnlinePlayer me() {
        return MCSRRankedSimulatorClient.LOCAL_PLAYER;
    }

    /** A human opponent 200 Elo above the local player: a win is +24, a draw +8, a loss -8. */
    static OnlinePlayer rival() {
        // Resolved on each call so the 200 gap holds against the current Elo: at 1500 the rival
        // gets 1700, and the tier is derived from 1700.
        int elo = MatchmakingEloResolver.resolveAuthoritativeElo() + 200;
        // A random suffix from 0 to 9999 varies the nickname, which the chat test's patterns are
        // built from.
        String name = "Rival" + (int) (Math.random() * 10000);
        // A fresh random UUID keeps the rival's play log and Elo change apart from the local
        // player's.
        return new OnlinePlayer(UUID.randomUUID(), name, elo, "us", PlayerTier.fromScore(elo), false, false, PlayerStatus.ONLINE);
    }

    /**
     * Installs a ranked match as LocalMatchmaker does (m$init, whose listener emits p$start), waits for its countdown,
     * then sets the status (RUNNING: players ONLINE as MatchBeginHelper does); outside COUNTDOWN the seed emission the
     * countdown scheduled is dropped.
     */
    static OnlineMatch install(OnlinePlayer rival, MatchStatus status) {
        // An empty room code as for queue matches, the local player as host, and the permission
        // mapped from the local role type.
        SIM.reply("m$init", RankedMatchInitBuilder.buildInit(MatchType.RANKED, "", List.of(me(), rival), me(),
                LocalSponsorPermissionService.fromRoleType(me().getRoleType()),
                RankedMatchInitBuilder.defaultQueueOption(MatchType.RANKED)));
        // orElse(false) keeps polling while no match is installed yet, and then until it reaches
        // COUNTDOWN.
        await("countdown", 5000, () -> MCSRRankedSimulatorClient.getOnlineMatch()
                .map(m -> m.getStatus() == MatchStatus.COUNTDOWN).orElse(false));
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElseThrow();
        if (status != MatchStatus.COUNTDOWN) {
            // Status, timer flag and player statuses change together in one client task; only
            // RUNNING starts the timer, which records the start time, and any other status leaves
            // the start time at 0.
            onClient(() -> {
                match.setStatus(status);
                match.setTimerStarted(status == MatchStatus.RUNNING);
                match.getPlayers().forEach(p -> p.setStatus(PlayerStatus.ONLINE));
                // Drops the seed emission the countdown scheduled, so the forced status is not
                // followed by the countdown's seed step.
                SIM.clearQueueAfterMatch();
                return null;
            });
        }
        return match;
    }

    /**
     * Null both when no log exists for the player yet and when the split was not reached;
     * otherwise ms since the run start.
     */
    static Long split(OnlineMatch match, OnlinePlayer player, MatchSplit split) {
        PlayLog log = match.getPlayLog(player.getUUID());
        return log == null ? null : log.getSplits().get(split);
    }

    /** m$end handled with that winner and Elo change, the match stored with the Elo saved, then the post-match screen. */
    private void assertEndFlow(OnlineMatch match, UUID winner, int eloChange, boolean forfeited) {
        // The awaits follow the order the end flow runs in: END status, then the stored match,
        // then the saved Elo, then the screen.
        await("m$end", 5000, () -> match.getStatus() == MatchStatus.END);
        OnlineMatchResult result = match.getResult();
        // A null winner is expected for a draw.
        assertEquals(winner, result.getWinner());
        // Only the local player's change is checked; orElseThrow fails the test when the result
        // carries none for it.
        OnlineEloChange change = result.getEloChanges().stream()
                .filter(c -> c.getUuid().equals(me().getUUID())).findFirst().orElseThrow();
        assertEquals(eloBefore, change.getOldElo());
        // For example, from 1500 a win against the rival must give 1524 and a loss 1492.
        assertEquals(eloBefore + eloChange, change.getNewElo());
        // Waiting for exactly one more entry means the new match is the last one, at index
        // storedBefore.
        await("match stored", 5000, () -> LocalProfileStore.getMatches().size() == storedBefore + 1);
        SimMatchData stored = LocalProfileStore.getMatches().get(storedBefore);
        assertEquals(winner, stored.getWinner());
        assertEquals(forfeited, stored.isForfeited());
        await("Elo saved", 5000, () -> LocalProfileStore.get().elo == eloBefore + eloChange);
        // Either post-match screen ends the wait; the next assertion decides which one was due.
        await("post-match screen", 15000,
                () -> screen() instanceof MatchBattleScreen || screen() instanceof MatchRankUpScreen);
        // The rank-up screen must be shown exactly when MatchRankUpScreen.isAvailable accepts this
        // result, and the battle screen otherwise.
        assertEquals(MatchRankUpScreen.isAvailable(result), screen() instanceof MatchRankUpScreen);
    }

    private static String seed(long seed) {
        // Encodes the decimal text of the seed, so the handler must decode the Base64 and parse
        // the text to give back the same long.
        return Base64.getEncoder().encodeToString(Long.toString(seed).getBytes(StandardCharsets.UTF_8));
    }

    /** m$seed gives the match its separate overworld, nether, end and RNG seeds and START_GEN (before the world cast). */
    @Test
    void seedMessageSetsMatchSeeds() {
        OnlineMatch match = install(rival(), MatchStatus.COUNTDOWN);
        // Four seeds in the order overworld, nether, end, RNG, followed by the seed type name and
        // two false flags.
        SIM.reply("m$seed", seed(111L), seed(222L), seed(333L), seed(444L), "VILLAGE", false, false);
        await("START_GEN", 3000, () -> match.getStatus() == MatchStatus.START_GEN);
        MatchOption option = match.getOption();
        // Each seed resolves to the distinct value it was sent with, so a swapped order would
        // fail.
        assertEquals(List.of(111L, 222L, 333L, 444L), List.of(option.resolveOverworldSeedLong(),
                option.resolveNetherSeedLong(), option.resolveTheEndSeedLong(), option.resolveRngSeedLong()));
        assertEquals(OverworldSeedType.VILLAGE, match.getCurrentSeedType());
        // m$seed alone schedules no RUNNING time; only m$start does that.
        assertNull(match.getEachTime(MatchStatus.RUNNING));
    }

    /** In a joined world (stand-ins), the waiting screen's tick begins the match: RUNNING, STARTED, opponent's m$timeline. */
    @Test
    @SuppressWarnings("unchecked")
    void waitingScreenBeginsMatch() throws Exception {
        OnlinePlayer rival = rival();
        OnlineMatch match = install(rival, MatchStatus.START_GEN);
        // The rival's replayed timeline reaches ENTER_NETHER 300 ms into the run, which the
        // opponent's m$timeline must later record.
        match.setRankedSeedContext("t", 1, OverworldSeedType.VILLAGE, BastionSeedType.BRIDGE,
                List.of(new SimMatchTimeline(rival.getUUID(), MatchSplit.ENTER_NETHER.getType(), 300L)), Map.of());
        // currentServer is private, so it is set by reflection to what WorldCreator.joinWorld
        // leaves behind.
        Field field = WorldCreator.class.getDeclaredField("currentServer");
        field.setAccessible(true);
        AtomicReference<WorldServerInfo> server =
                (AtomicReference<WorldServerInfo>) field.get(WorldCreator.getInstance());
        try {
            // What WorldCreator.joinWorld leaves: a current server, the client's world and player.
            onClient(() -> {
                server.set(new WorldServerInfo("mcsrranked #test00001", null, null));
                client.field_1687 = new class_638();
                client.field_1724 = new class_746(null, new GameProfile(me().getUUID(), me().getNickname()));
                // The waiting screen opens here because a current server, a client world and a
                // client player now exist.
                MatchBeginHelper.openWaitingScreenIfNeeded(client);
                return null;
            });
            assertInstanceOf(MatchWaitingScreen.class, screen());
            // A countdown of 1, against the 600 that preMatchChat uses as a long one, so the match
            // begins well within the 5000 ms wait.
            SIM.reply("m$start", 1);
            await("match begins", 5000, () -> match.getStatus() == MatchStatus.RUNNING && match.isTimerStarted());
            // Both players get STARTED at 0 because splits count from the run start; the read runs
            // on the client thread.
            assertEquals(0L, onClient(() -> split(match, me(), MatchSplit.STARTED)));
            assertEquals(0L, onClient(() -> split(match, rival, MatchSplit.STARTED)));
            await("opponent's m$timeline", 3000, () -> split(match, rival, MatchSplit.ENTER_NETHER) != null);
            assertEquals(300L, split(match, rival, MatchSplit.ENTER_NETHER));
            // The waiting screen has closed once the match began.
            assertNull(screen());
        } finally {
            // Clears the server, world and player even when an assertion failed, so later tests do
            // not see a joined world.
            onClient(() -> {
                server.set(null);
                client.field_1687 = null;
                client.field_1724 = null;
                return null;
            });
        }
    }

    /** p$complete wins (a second completion is ignored): Elo by the formula, m$end, stored, saved, post-match screen. */
    @Test
    void completeWinsMatch() {
        OnlineMatch match = install(rival(), MatchStatus.RUNNING);
        // The first completion at 600000 ms ends the match.
        SIM.emit("p$complete", 600_000L);
        // Ignored: the result time and the COMPLETE_MATCH split must both stay at 600000.
        SIM.emit("p$complete", 700_000L);
        assertEndFlow(match, me().getUUID(), 24, false);
        assertEquals(600_000L, match.getResult().getTime());
        assertEquals(600_000L, split(match, me(), MatchSplit.COMPLETE_MATCH));
    }

    /** The opponent's replayed ranked-seed timeline finishes first: loss, Elo change, same end flow. */
    @Test
    void opponentFinishesFirst() {
        OnlinePlayer rival = rival();
        OnlineMatch match = install(rival, MatchStatus.RUNNING);
        // The rival completes at 300 ms and the local player never completes, so the rival wins.
        match.setRankedSeedContext("t", 1, OverworldSeedType.VILLAGE, BastionSeedType.BRIDGE,
                List.of(new SimMatchTimeline(rival.getUUID(), MatchSplit.COMPLETE_MATCH.getType(), 300L)), Map.of());
        // Replays the match's ranked timelines against it on the simulator's schedule.
        OpponentTimelineSimulator.scheduleForMatch(SIM, match);
        assertEndFlow(match, rival.getUUID(), -8, false);
        assertEquals(300L, match.getResult().getTime());
    }

    private class_4185 button(String key) {
        // Buttons are found by their shown text, so the key is translated first; orElseThrow fails
        // the test when no button has that label.
        String label = new net.minecraft.class_2588(key).getString();
        return onClient(() -> client.field_1755.method_25396().stream()
                .filter(c -> c instanceof class_4185 && ((class_4185) c).method_25369().getString().equals(label))
                .map(c -> (class_4185) c).findFirst().orElseThrow());
    }

    /** The game menu button's MatchBattleScreen → Forfeit → Yes (after its cooldown): loss, FORFEIT split, end flow. */
    @Test
    void forfeitFromMatchScreen() {
        OnlinePlayer rival = rival();
        OnlineMatch match = install(rival, MatchStatus.RUNNING);
        // What GameMenuScreenMixin's button opens (the mixin casts the menu to ScreenInvoker).
        onClient(() -> {
            client.method_1507(new MatchBattleScreen(new class_433(true), match.getType(), null, match.getQueue()));
            return null;
        });
        press("projectelo.button.forfeit");
        assertInstanceOf(ForfeitMatchConfirmScreen.class, screen());
        // The Yes button's field_22763 stays false until the cooldown passes, and the test allows
        // 6000 ms for that.
        await("Yes unlocked", 6000, () -> button("gui.yes").field_22763);
        press("gui.yes");
        assertEndFlow(match, rival.getUUID(), -8, true);
        // The local forfeit is recorded as a FORFEIT_MATCH split at 0 ms.
        assertEquals(0L, split(match, me(), MatchSplit.FORFEIT_MATCH));
    }

    /** Draw vote from the match screen while a draw vote is open (m$vote) agrees to it: the match ends as a draw. */
    @Test
    void agreedDrawVoteEndsAsDraw() {
        OnlineMatch match = install(rival(), MatchStatus.RUNNING);
        onClient(() -> {
            client.method_1507(new MatchBattleScreen(new class_433(true), match.getType(), null, match.getQueue()));
            return null;
        });
        // Vote type 1 opens a draw vote, and pressing the draw vote button agrees to it.
        SIM.reply("m$vote", 1);
        await("draw vote open", 3000, match::isVoteStarted);
        press("projectelo.button.draw_vote");
        // A draw has a null winner and gives the lower-rated local player +8.
        assertEndFlow(match, null, 8, false);
    }

    /** The chat lines a MatchChatWidget draws (the shared chat log), read through a recording text renderer. */
    private List<String> shownChat() {
        List<String> lines = new ArrayList<>();
        // Overrides the text draw call to collect each drawn string instead of drawing it.
        class_327 recorder = new class_327() {
            @Override
            public int method_27517(class_4587 matrices, class_5348 text, float x, float y, int color) {
                lines.add(text.getString());
                return 0;
            }
        };
        return onClient(() -> {
            // A new widget draws the shared chat log once, and the renderer collects every line it
            // draws.
            new MatchChatWidget(recorder, 0, 200, 300, null).method_25394(new class_4587(), 0, 0, 0f);
            return lines;
        });
    }

    private void say(String message) {
        onClient(() -> {
            // Types into every chat widget on the current screen, then sends key code 257, the
            // GLFW Enter key.
            for (class_364 child : client.field_1755.method_25396()) {
                if (child instanceof MatchChatWidget) {
                    ((MatchChatWidget) child).method_1852(message);
                    ((MatchChatWidget) child).method_25404(257, 0, 0);
                }
            }
            return null;
        });
    }

    /** Enter in the waiting screen's chat sends p$chat; the line shows, the opponent answers "gl" and the easter egg. */
    @Test
    void preMatchChat() throws InterruptedException {
        OnlinePlayer rival = rival();
        OnlineMatch match = install(rival, MatchStatus.START_GEN);
        // A long countdown, so that the opponent's unprompted "gl" (at random within it) does not stand in for the reply.
        SIM.reply("m$start", 600);
        onClient(() -> {
            MatchBeginHelper.openWaitingScreenIfNeeded(client);
            return null;
        });
        // A scheduled RUNNING time shows the countdown has begun.
        await("countdown", 2000, () -> match.getEachTime(MatchStatus.RUNNING) != null);
        // Accepts any of the four spellings of the opponent's greeting after the rival's nickname.
        String gl = rival.getNickname() + ": (gl|GL|glhf|GLHF)";
        say("gl");
        // The opponent answers "gl" 95% of the time; a player may say it again.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(800L);
            if (shownChat().stream().anyMatch(l -> l.matches(gl))) {
                break;
            }
            say("gl");
        }
        await("opponent's gl", 2000, () -> shownChat().stream().anyMatch(l -> l.matches(gl)));
        // The local line is shown as the nickname, a colon and the message.
        assertTrue(shownChat().contains(me().getNickname() + ": gl"));
        // A message the rival answers with one fixed line.
        say("qiuyefox");
        await("easter-egg reply", 3000, () -> shownChat().contains(rival.getNickname() + ": 中国第一世界第一"));
    }

    /** p$pause shows MatchPauseScreen over the current screen; unpausing goes back to it. */
    @Test
    void pauseAndUnpause() {
        install(rival(), MatchStatus.START_GEN);
        // Keeps the screen instance so the return can be checked by identity.
        Object waiting = onClient(() -> {
            MatchBeginHelper.openWaitingScreenIfNeeded(client);
            return client.field_1755;
        });
        assertInstanceOf(MatchWaitingScreen.class, waiting);
        SIM.emit("p$pause", true);
        await("pause screen", 3000, () -> screen() instanceof MatchPauseScreen);
        // The pause screen's parent is the very waiting screen that was shown.
        assertSame(waiting, ((MatchPauseScreen) screen()).getParent());
        SIM.emit("p$pause", false);
        // Compared with ==, so unpausing must return to the same screen object, not a new waiting
        // screen.
        await("back to the parent", 3000, () -> screen() == waiting);
    }
}
