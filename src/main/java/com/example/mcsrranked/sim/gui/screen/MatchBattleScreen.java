/*
 * Runs one match from queue to result, choosing on every layout and every frame among three
 * sources in a fixed priority: the result passed in, then the simulator client's current online
 * match, then the queue passed in. Layout builds the buttons for the chosen branch, and each
 * button sends the player's choice as a named event to the LocalRankedSimulator instance. The
 * branch is picked during layout, so a new state gets its buttons only after another layout, which
 * onMatchCountdown and vote trigger through method_25423. While the vote buttons exist, each tick
 * reads the match again to set which of them can be pressed.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.screen.match.ForfeitMatchConfirmScreen;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.MatchQueue;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineEloChange;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlineMatchResult;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.world.WorldCreator;

import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Ranked and casual match screen: the queue (with Cancel), then the matched players and the countdown, the
 * in-match actions (forfeit and votes, and for a private match's host Pause and End match) while playing, and the
 * result with the Elo change once given.
 */
public class MatchBattleScreen extends RankedScreen {
    /**
     * Non-null selects the result branch in both layout and render, ahead of any match or queue.
     */
    private final OnlineMatchResult result;
    /**
     * Read only for the searching display (start time and opponent) when there is no match; may be
     * null.
     */
    private final MatchQueue queue;
    /**
     * Both vote buttons stay null unless the playing branch built them; the tick handler uses
     * drawVoteButton being null as its signal to skip.
     */
    private class_4185 drawVoteButton;
    private class_4185 seedChangeVoteButton;

    public MatchBattleScreen(class_437 parent, MatchType type, OnlineMatchResult result, MatchQueue queue) {
        // The title key comes from the enum name in lower case, so RANKED gives
        // "projectelo.text.match_type.ranked".
        super(parent, new class_2588("projectelo.text.match_type." + type.name().toLowerCase(Locale.ROOT)));
        this.result = result;
        this.queue = queue;
    }

    /** m$countdown: the opponent is known, so an open battle screen swaps its queue buttons. */
    public static void onMatchCountdown(class_310 client) {
        // Acts only when a battle screen is the one open; laying it out again lets method_25426
        // pick the branch for the new match state.
        if (client.field_1755 instanceof MatchBattleScreen) {
            client.field_1755.method_25423(client, client.field_1755.field_22789, client.field_1755.field_22790);
        }
    }

    /** Shows the current queue's match over whatever screen (or none) is open. */
    public static void openFromBackground(class_437 current) {
        // With no current queue, nothing opens.
        MCSRRankedSimulatorClient.getCurrentQueue().ifPresent(queue ->
                class_310.method_1551().method_1507(new MatchBattleScreen(current, queue.getType(), null, queue)));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Read fresh at each layout; this snapshot alone decides which buttons get built.
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        int y = this.field_22790 - 40;
        // Cleared first so the tick handler never updates buttons left over from an earlier
        // layout.
        this.drawVoteButton = null;
        this.seedChangeVoteButton = null;
        // Done sends p$leave, then stops the world, then opens a new main menu.
        if (this.result != null) {
            this.method_25411(new class_4185(this.field_22789 / 2 - 100, y, 200, 20, RankedScreenTexts.DONE.text(), b -> {
                LocalRankedSimulator.getInstance().emit("p$leave");
                WorldCreator.getInstance().stopWorld();
                this.openScreen(new RankedMainScreen());
            }));
        } else if (match != null && match.getStatus().isPlaying()) {
            // Three 100-wide buttons at -154, -50 and +54 from the centre leave 4-pixel gaps and
            // span 308 pixels.
            this.method_25411(new class_4185(this.field_22789 / 2 - 154, y, 100, 20, new class_2588("projectelo.button.forfeit"),
                    b -> this.openScreen(new ForfeitMatchConfirmScreen(this))));
            this.drawVoteButton = this.method_25411(new class_4185(this.field_22789 / 2 - 50, y, 100, 20, new class_2588("projectelo.button.draw_vote"),
                    b -> this.vote(1)));
            this.seedChangeVoteButton = this.method_25411(new class_4185(this.field_22789 / 2 + 54, y, 100, 20, new class_2588("projectelo.button.seed_change_vote"),
                    b -> this.vote(0)));
            // Sets the pressable state right away, so it is correct before the first tick runs.
            this.updateVoteButtons(match);
            // The extra row, 24 pixels higher, is only for a private match whose host is known and
            // is the local player.
            if (match.getType() == MatchType.PRIVATE && match.getHostPlayer() != null && match.getHostPlayer().isMe()) {
                this.method_25411(new class_4185(this.field_22789 / 2 - 154, y - 24, 150, 20, new class_2588("projectelo.button.pause"),
                        b -> LocalRankedSimulator.getInstance().emit("p$pause", true)));
                this.method_25411(new class_4185(this.field_22789 / 2 + 4, y - 24, 150, 20, new class_2588("projectelo.button.end_match"),
                        b -> LocalRankedSimulator.getInstance().emit("p$force_end")));
            }
        } else if (match == null) {
            this.method_25411(new class_4185(this.field_22789 / 2 - 100, y, 200, 20, RankedScreenTexts.CANCEL.text(),
                    b -> LocalRankedSimulator.getInstance().emit("p$queue_cancel")));
        }
    }

    /**
     * A vote while the player's own vote is open would count as the opponent's agreement, so none is offered then;
     * while the opponent's vote is open, only agreeing to it is.
     */
    private void updateVoteButtons(OnlineMatch match) {
        // Traces: no vote open gives both true; the player's own vote awaiting the opponent gives
        // both false; an opponent's vote of type 1 gives draw true and seed change false, and type
        // 0 the reverse.
        this.drawVoteButton.field_22763 = !match.isVoteWaitingOpponent() && (!match.isVoteStarted() || match.getVoteType() == 1);
        this.seedChangeVoteButton.field_22763 = !match.isVoteWaitingOpponent() && (!match.isVoteStarted() || match.getVoteType() == 0);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // If the match has gone since the last layout, ifPresent leaves the buttons as they were.
        if (this.drawVoteButton != null) {
            MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(this::updateVoteButtons);
        }
    }

    private void vote(int type) {
        // Laying the screen out again rebuilds the buttons and reads the current match for their
        // state.
        LocalRankedSimulator.getInstance().emit("p$vote", type);
        this.method_25423(this.field_22787, this.field_22789, this.field_22790);
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        this.drawCenteredTextWithShadow(matrices, this.field_22785.method_27662().method_27692(class_124.field_1067), this.field_22789 / 2, 20, 0xFFFFFF);
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        int y = this.field_22790 / 2 - 30;
        // Same priority as layout: result, then match, then queue.
        if (this.result != null) {
            this.renderResult(matrices, y);
        } else if (match != null) {
            this.renderMatch(matrices, match, y);
        } else if (this.queue != null) {
            // Whole seconds since the queue started: 125400 ms gives 125, shown as "2:05".
            long seconds = (System.currentTimeMillis() - this.queue.getStartTime()) / 1000L;
            this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.searching_opponent"), this.field_22789 / 2, y, 0xFFFFFF);
            this.drawCenteredTextWithShadow(matrices, new class_2585(String.format("%d:%02d", seconds / 60, seconds % 60)), this.field_22789 / 2, y + 14, 0xAAAAAA);
            if (this.queue.getOpponent() != null) {
                this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.opponent").method_27693(": " + this.queue.getOpponent().getNickname()),
                        this.field_22789 / 2, y + 28, 0x55FF55);
            }
        }
        // Called last, so the widgets are drawn after the text.
        super.method_25394(matrices, mouseX, mouseY, delta);
    }

    private void renderMatch(class_4587 matrices, OnlineMatch match, int y) {
        int row = 0;
        // One 12-pixel row per player who is not a spectator, with the local player given a
        // different colour.
        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            this.drawCenteredTextWithShadow(matrices, new class_2585(player.getNickname() + " (" + player.getElo() + ")")
                    .method_27692(player.isMe() ? class_124.field_1054 : class_124.field_1068), this.field_22789 / 2, y + row++ * 12, 0xFFFFFF);
        }
        // The START_GEN timestamp serves as the end of the countdown.
        Long genAt = match.getEachTime(MatchStatus.START_GEN);
        if (match.getStatus() == MatchStatus.COUNTDOWN && genAt != null) {
            // Truncating division plus one, floored at 0: 2500 ms ahead gives 3, 300 ms ahead
            // gives 1, 700 ms past still gives 1 (since -700 / 1000 is 0), and 1500 ms past gives
            // 0.
            long remain = Math.max(0, (genAt - System.currentTimeMillis()) / 1000 + 1);
            this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.match_starts_in", remain), this.field_22789 / 2, y + row * 12 + 8, 0xFFFF55);
        } else if (match.getStatus().isPlaying()) {
            this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.match_in_progress"), this.field_22789 / 2, y + row * 12 + 8, 0xAAAAAA);
        }
    }

    private void renderResult(class_4587 matrices, int y) {
        // Relies on LOCAL_PLAYER being set, since its UUID is read without a check.
        OnlinePlayer me = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        // A null winner counts as a draw; otherwise the winner is compared with the player's own
        // UUID.
        String outcome = this.result.getWinner() == null ? "draw" : this.result.getWinner().equals(me.getUUID()) ? "win" : "lose";
        class_124 color = outcome.equals("draw") ? class_124.field_1054 : outcome.equals("win") ? class_124.field_1060 : class_124.field_1061;
        this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.result." + outcome).method_27695(color, class_124.field_1067),
                this.field_22789 / 2, y, 0xFFFFFF);
        for (OnlineEloChange change : this.result.getEloChanges()) {
            if (change.getUuid().equals(me.getUUID())) {
                // Only the player's own change is shown: 1200 -> 1188 gives "(-12)", and no change
                // gives "(+0)" in the same colour as a gain.
                int diff = change.getNewElo() - change.getOldElo();
                this.drawCenteredTextWithShadow(matrices, new class_2585(change.getOldElo() + " -> " + change.getNewElo() + " Elo (" + (diff >= 0 ? "+" : "") + diff + ")")
                        .method_27692(diff >= 0 ? class_124.field_1060 : class_124.field_1061), this.field_22789 / 2, y + 16, 0xFFFFFF);
            }
        }
        // A draw has no final time line.
        if (this.result.getWinner() != null) {
            this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.match.final_time").method_27693(": "
                    + TimeFormatUtils.timeToStringFormat(this.result.getFinalTime())), this.field_22789 / 2, y + 30, 0xFFFFFF);
        }
    }
}
