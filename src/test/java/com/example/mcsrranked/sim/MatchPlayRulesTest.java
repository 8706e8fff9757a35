/*
 * Tests for the rules that match play depends on. The Elo change is checked first as a bare
 * number, then as written into a match result for ranked, casual and near-zero players. The local
 * player's result is checked for its peak and rank. The rest drives a match installed by
 * MatchPlayJobsTest.install through simulator messages at each status and asserts what is refused.
 * setUp and tearDown restore the shared simulator state and the authoritative Elo around each
 * test, so tests can run in any order.
 */
package com.example.mcsrranked.sim;

import com.example.mcsrranked.sim.gui.screen.MatchBattleScreen;
import com.example.mcsrranked.sim.local.LeaderboardRankService;
import com.example.mcsrranked.sim.local.LocalProfileStore;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.LocalSimulationData;
import com.example.mcsrranked.sim.local.MatchResultService;
import com.example.mcsrranked.sim.local.MatchmakingEloResolver;
import com.example.mcsrranked.sim.local.OpponentTimelineSimulator;
import com.example.mcsrranked.sim.model.BastionSeedType;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlineMatchResult;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.PlayerPermission;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.SimMatchTimeline;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_4185;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.example.mcsrranked.sim.MatchPlayJobsTest.install;
import static com.example.mcsrranked.sim.MatchPlayJobsTest.rival;
import static com.example.mcsrranked.sim.SimTestSupport.await;
import static com.example.mcsrranked.sim.SimTestSupport.onClient;
import static com.example.mcsrranked.sim.SimTestSupport.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Rules the match play rests on: the Elo formula and result, the forfeit, complete and settlement guards, the vote rules. */
class MatchPlayRulesTest {
    /**
     * One shared simulator instance. Every test sends its messages through it and calls
     * buildResult on it.
     */
    private static final LocalRankedSimulator SIM = LocalRankedSimulator.getInstance();
    private int eloBefore;
    private int storedBefore;

    @BeforeEach
    void setUp() throws Exception {
        SimTestSupport.start();
        SimTestSupport.reset();
        // Saved here and written back in tearDown, because localPeakAndRank sets the local Elo
        // directly.
        eloBefore = MatchmakingEloResolver.resolveAuthoritativeElo();
        // Baseline count of stored matches, used to prove that nothing after END adds a stored
        // match.
        storedBefore = LocalProfileStore.getMatches().size();
    }

    @AfterEach
    void tearDown() {
        SimTestSupport.reset();
        LocalSimulationData.setElo(eloBefore);
    }

    /**
     * Builds an online player whose tier is derived from the same Elo. The name is "P" plus the
     * Elo, so a player at 1200 is "P1200".
     */
    private static OnlinePlayer player(int elo) {
        return new OnlinePlayer(UUID.randomUUID(), "P" + elo, elo, "us", PlayerTier.fromScore(elo), false, false,
                PlayerStatus.ONLINE);
    }

    /**
     * The first player given becomes the match's second constructor argument beside the list, so
     * callers put the player they care about first.
     */
    private static OnlineMatch match(MatchType type, OnlinePlayer... players) {
        return new OnlineMatch(type, "", List.of(players), players[0], Set.of(), "", 8, PlayerPermission.PLAYER,
                new MatchOption(), null);
    }

    private static int newElo(OnlineMatchResult result, OnlinePlayer player) {
        // Finds the Elo change entry for this player's UUID. orElseThrow fails the test if the
        // result has no entry for that player, as happens for a bot.
        return result.getEloChanges().stream().filter(c -> c.getUuid().equals(player.getUUID()))
                .findFirst().orElseThrow().getNewElo();
    }

    /** Rule: Elo change = round(32 × (score − 1 / (1 + 10^((opp − own) / 400)))); ranked only, no bots, never below 0. */
    @Test
    void eloFormulaAndResult() {
        // An even match has expected score 0.5, so a win gives 32 × 0.5 = 16.
        assertEquals(16, SIM.calculateEloChange(1500, 1500, true));
        assertEquals(0, SIM.calculateEloChange(1500, 1500, 0.5D));
        // Expected score for 1200 against 1600 is 1 / (1 + 10^1) ≈ 0.0909. A win gives 32 × 0.9091
        // ≈ 29.09, which rounds to 29. A draw gives 32 × 0.4091 ≈ 13.09, which rounds to 13.
        assertEquals(29, SIM.calculateEloChange(1200, 1600, true));
        assertEquals(13, SIM.calculateEloChange(1200, 1600, 0.5D));
        // From the 1600 side the expected score is ≈ 0.9091, so a loss gives 32 × −0.9091, which
        // rounds to −29.
        assertEquals(-29, SIM.calculateEloChange(1600, 1200, false));

        OnlinePlayer a = player(1200);
        OnlinePlayer b = player(1600);
        // BOT_PLAYER takes part but gets no Elo change entry, so the result holds 2 changes and
        // not 3.
        OnlineMatchResult won = SIM.buildResult(match(MatchType.RANKED, a, b, OnlinePlayer.BOT_PLAYER), 1000L, a);
        assertEquals(a.getUUID(), won.getWinner());
        assertEquals(2, won.getEloChanges().size());
        assertEquals(1229, newElo(won, a));
        assertEquals(1571, newElo(won, b));
        // buildResult also writes the new Elo onto the player object passed in, not only into the
        // result.
        assertEquals(1229, a.getElo());

        OnlinePlayer c = player(1200);
        OnlinePlayer d = player(1600);
        OnlineMatchResult draw = SIM.buildResult(match(MatchType.RANKED, c, d), 1000L, null);
        assertNull(draw.getWinner());
        // Draw: 1200 + 13 = 1213, and 1600 − 13 = 1587.
        assertEquals(1213, newElo(draw, c));
        assertEquals(1587, newElo(draw, d));

        OnlinePlayer e = player(1200);
        OnlinePlayer f = player(1600);
        OnlineMatchResult casual = SIM.buildResult(match(MatchType.CASUAL, e, f), 1000L, e);
        // A casual match keeps both players at their old Elo even though there is a winner.
        assertEquals(1200, newElo(casual, e));
        assertEquals(1600, newElo(casual, f));

        OnlinePlayer g = player(5);
        OnlinePlayer h = player(5);
        OnlineMatchResult floor = SIM.buildResult(match(MatchType.RANKED, g, h), 1000L, h);
        // Loser: 5 − 16 = −11, which is held at the floor of 0. Winner: 5 + 16 = 21.
        assertEquals(0, newElo(floor, g));
        assertEquals(21, newElo(floor, h));
    }

    /** Rule: the local player's result carries the peak (raised by a win, kept on a loss) and the rank before and after. */
    @Test
    void localPeakAndRank() {
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        LocalProfileStore.ProfileSnapshot profile = LocalProfileStore.get();
        boolean manualSet = profile.manualHighestEloSet;
        int manual = profile.manualHighestElo;
        // The profile fields and LOCAL_PLAYER's rank are shared with other tests, so the finally
        // block puts them back.
        int rank = local.getEloRank();
        try {
            LocalSimulationData.setElo(1960);
            profile.manualHighestEloSet = true;
            profile.manualHighestElo = 1960;
            OnlinePlayer me = OnlinePlayer.of(local.toJsonString());
            me.setEloRank(0);
            // 1960 against 2160 has expected score 1 / (1 + 10^0.5) ≈ 0.2403. A win adds round(32
            // × 0.7597) = 24, giving 1984, which raises the peak from 1960.
            OnlineMatchResult win = SIM.buildResult(match(MatchType.RANKED, me, player(2160)), 1000L, me);
            assertEquals(List.of(1960, 1984), List.of(win.getBeforePeak(), win.getAfterPeak()));
            assertEquals(List.of(LeaderboardRankService.resolveRank(1960), LeaderboardRankService.resolveRank(1984)),
                    List.of(win.getBeforeRank(), win.getAfterRank()));

            // The Elo is set back to 1960 because the win above changed it. The loss then leaves
            // the peak at the manual 1960.
            LocalSimulationData.setElo(1960);
            OnlinePlayer again = OnlinePlayer.of(local.toJsonString());
            OnlinePlayer rival = player(2160);
            OnlineMatchResult loss = SIM.buildResult(match(MatchType.RANKED, again, rival), 1000L, rival);
            assertEquals(List.of(1960, 1960), List.of(loss.getBeforePeak(), loss.getAfterPeak()));
        } finally {
            profile.manualHighestEloSet = manualSet;
            profile.manualHighestElo = manual;
            local.setEloRank(rank);
        }
    }

    /** Rules: forfeit and complete only while playing and not after the local completion; nothing is settled after END. */
    @Test
    void forfeitCompleteAndSettlementGuards() throws InterruptedException {
        OnlinePlayer rival = rival();
        // In COUNTDOWN, forfeit and complete are both ignored.
        OnlineMatch match = install(rival, MatchStatus.COUNTDOWN);
        SIM.emit("p$forfeit");
        SIM.emit("p$complete", 1000L);
        assertFalse(match.hasLocalForfeited() || match.isLocalCompleted());

        // The status change and the local completion run on the render thread, in the same way as
        // the other match-state work.
        onClient(() -> {
            match.setStatus(MatchStatus.RUNNING);
            match.setLocalCompleted(true);
            SIM.clearQueueAfterMatch();
            return null;
        });
        SIM.emit("p$forfeit");
        SIM.emit("p$complete", 2000L);
        // Once the local player has completed, a forfeit is refused.
        assertFalse(match.hasLocalForfeited());

        match.setLocalCompleted(false);
        // After END, a forfeit, a completion, a second end and a scheduled opponent completion
        // must all leave the match and the store unchanged.
        match.setStatus(MatchStatus.END);
        SIM.emit("p$forfeit");
        SIM.emit("p$complete", 3000L);
        MatchResultService.emitEnd(SIM, match, rival, 4000L);
        match.setRankedSeedContext("t", 1, OverworldSeedType.VILLAGE, BastionSeedType.BRIDGE,
                List.of(new SimMatchTimeline(rival.getUUID(), MatchSplit.COMPLETE_MATCH.getType(), 50L)), Map.of());
        OpponentTimelineSimulator.scheduleForMatch(SIM, match);
        Thread.sleep(300L);
        // An empty task waits until the client tasks queued before it have run, so the assertions
        // see their effects.
        onClient(() -> null);
        assertFalse(match.hasLocalForfeited() || match.isLocalCompleted());
        assertNull(match.getResult());
        assertEquals(storedBefore, LocalProfileStore.getMatches().size());
    }

    /** Rules: votes only while playing; an agreed seed-change vote does not end the match; no draw vote after a forfeit. */
    @Test
    void voteGuards() {
        OnlinePlayer rival = rival();
        OnlineMatch match = install(rival, MatchStatus.COUNTDOWN);
        // Vote type 1 is the draw vote (voteGuards' last step refuses it after a forfeit). Like
        // every vote in COUNTDOWN, it does not open.
        SIM.emit("p$vote", 1);
        assertFalse(match.isVoteStarted());

        onClient(() -> {
            match.setStatus(MatchStatus.RUNNING);
            SIM.clearQueueAfterMatch();
            return null;
        });
        // The opponent opens vote type 0, the seed-change vote. The local vote of 0 then agrees to
        // it.
        SIM.reply("m$vote", 0);
        await("seed-change vote open", 3000, match::isVoteStarted);
        SIM.emit("p$vote", 0);
        // After agreement the vote is closed, yet the match stays RUNNING with no result.
        assertFalse(match.isVoteStarted());
        onClient(() -> null);
        assertEquals(MatchStatus.RUNNING, match.getStatus());
        assertNull(match.getResult());

        // A FORFEIT_MATCH split for the rival marks a forfeit on the match. After that, the local
        // draw vote is refused.
        SIM.reply("m$timeline", rival.getUUID().toString(), MatchSplit.FORFEIT_MATCH.getType(), 1000L, -1);
        await("opponent's forfeit", 3000, match::hasAnyForfeit);
        SIM.emit("p$vote", 1);
        assertFalse(match.isVoteStarted());
    }

    /**
     * Rule: the match screen's vote buttons follow the vote while it stays open: none while the player's own
     * vote waits for the opponent (a vote would count as agreement), both again once it is cancelled, and only the
     * open vote's button while the opponent's vote is open.
     */
    @Test
    void voteButtonsFollowTheVote() throws Exception {
        class_310 client = SimTestSupport.start();
        OnlineMatch match = install(rival(), MatchStatus.RUNNING);
        onClient(() -> {
            // Opens the battle screen on the render thread, so the vote buttons exist before they
            // are pressed.
            client.method_1507(new MatchBattleScreen(null, match.getType(), null, match.getQueue()));
            return null;
        });
        List<String> votes = List.of(new class_2588("projectelo.button.draw_vote").getString(),
                new class_2588("projectelo.button.seed_change_vote").getString());
        // For each label in votes, in the order draw then seed change, reads field_22763 of the
        // first button with that label. orElseThrow fails if a button is missing.
        Supplier<List<Boolean>> offered = () -> onClient(() -> votes.stream().map(label -> client.field_1755.method_25396()
                .stream().filter(c -> c instanceof class_4185).map(c -> (class_4185) c)
                .filter(b -> b.method_25369().getString().equals(label)).findFirst().orElseThrow().field_22763)
                .collect(Collectors.toList()));
        // Pressing the draw vote leaves the local vote waiting on the opponent, and both buttons
        // go off.
        press("projectelo.button.draw_vote");
        assertTrue(match.isVoteWaitingOpponent());
        assertEquals(List.of(false, false), offered.get());
        assertNull(match.getResult());

        // The opponent cancels vote type 1, the draw. The checks poll because the screen updates
        // through client tasks.
        SIM.reply("m$vote_cancel", 1);
        await("votes offered again", 3000, () -> offered.get().equals(List.of(true, true)));
        SIM.reply("m$vote", 0);
        await("only the seed-change vote offered", 3000, () -> offered.get().equals(List.of(false, true)));
    }
}
