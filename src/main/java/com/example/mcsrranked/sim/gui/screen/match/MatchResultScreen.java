/*
 * Shows the end-of-match summary: the non-spectator players, a win, lose or draw verdict for the
 * local player, the final time, seed rating buttons and match chat. Timing is driven by startTime.
 * For the first 2000 ms only the chat and a fading-in overlay are drawn, and the full content then
 * appears under a fading-out overlay until 4000 ms. The done button counts down and is pressed
 * automatically after 14000 ms. Leaving goes through exitMatch, which either returns to the room
 * of a private match whose host is online, or emits "p$leave" and waits off-thread for the online
 * match to clear before stopping the world.
 */
package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.gui.screen.RankedMainScreen;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.gui.widget.MatchChatWidget;
import com.example.mcsrranked.sim.gui.widget.MatchResultMemberListWidget;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.world.WorldCreator;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.class_124;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_4587;

public class MatchResultScreen extends RankedScreen {
    private final OnlineMatch onlineMatch;
    private MatchResultMemberListWidget memberListWidget;
    private MatchChatWidget matchChatWidget;
    private class_4185 doneButton;
    private class_4185 likeButton;
    private class_4185 dislikeButton;
    /**
     * Creation time in milliseconds; every render phase, the automatic exit and method_25421
     * measure from it.
     */
    private final long startTime;

    public MatchResultScreen(OnlineMatch onlineMatch) {
        super(new RankedMainScreen(), new class_2588("projectelo.title.match_result"));
        this.onlineMatch = onlineMatch;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.memberListWidget = this.method_25429(new MatchResultMemberListWidget(this.field_22787, this, this.onlineMatch));
        this.memberListWidget.updatePlayerList(this.onlineMatch.getPlayersExcludeSpectator());
        this.doneButton = this.method_25411(new class_4185(this.field_22789 - 210, this.field_22790 - 30, 200, 20, RankedScreenTexts.DONE.text(), b -> this.exitMatch()));
        // Like and dislike sit on either side of width*4/5 with a 2-pixel gap. A click on either
        // disables both, so only one rating can be sent from these buttons.
        this.likeButton = this.method_25411(new class_4185(this.field_22789 * 4 / 5 - 21, 26, 20, 20, new class_2585("▲").method_27695(class_124.field_1060, class_124.field_1067), b -> {
            b.field_22763 = false;
            if (this.dislikeButton != null) {
                this.dislikeButton.field_22763 = false;
            }
            LocalRankedSimulator.getInstance().emit("p$seed_rate", true);
        }));
        this.dislikeButton = this.method_25411(new class_4185(this.field_22789 * 4 / 5 + 1, 26, 20, 20, new class_2585("▼").method_27695(class_124.field_1061, class_124.field_1067), b -> {
            b.field_22763 = false;
            if (this.likeButton != null) {
                this.likeButton.field_22763 = false;
            }
            LocalRankedSimulator.getInstance().emit("p$seed_rate", false);
        }));
        // The chat width is 35% of the screen width, e.g. 140 pixels on a 400-wide screen.
        this.matchChatWidget = this.method_25429(new MatchChatWidget(
                this.field_22793,
                10, this.field_22790 - 27,
                (int) (this.field_22789 / 2f * 0.7f),
                this));
        this.method_20085(this.matchChatWidget);
    }

    private void exitMatch() {
        // Disabling all three first stops both a second click and the automatic press in
        // method_25393, which checks field_22763, from running the exit twice.
        for (class_4185 b : Arrays.asList(this.doneButton, this.likeButton, this.dislikeButton)) {
            if (b != null) {
                b.field_22763 = false;
            }
        }
        if (this.field_22787 == null) {
            return;
        }

        // A private match whose host is still online sends the player back to its room and marks
        // them ready, skipping the leave and the world stop below.
        if (this.onlineMatch.getType() == MatchType.PRIVATE) {
            final OnlinePlayer hostPlayer = this.onlineMatch.getHostPlayer();
            if (hostPlayer != null && hostPlayer.getStatus().isOnline()) {
                this.openScreen(new MatchRoomScreen(new RankedMainScreen(), this.onlineMatch.getCode(), true));
                LocalRankedSimulator.getInstance().emit("p$ready");
                return;
            }
        }

        LocalRankedSimulator.getInstance().emit("p$leave");
        // After the leave event, this background task polls until getOnlineMatch is empty, parking
        // about 0.1 ms between checks. It then hands back through execute so that stopping the
        // world and switching screens run on the client thread.
        CompletableFuture.runAsync(() -> {
            while (MCSRRankedSimulatorClient.getOnlineMatch().isPresent()) {
                Thread.yield();
                LockSupport.parkNanos("waiting-for-match-leave", 100000L);
            }
            // If the client reference is gone by then, nothing further happens.
            if (this.field_22787 != null) {
                this.field_22787.execute(() -> {
                    WorldCreator.getInstance().stopWorld();
                    openScreen(new RankedMainScreen());
                });
            }
        });
    }

    @Override
    public void method_25394(class_4587 ms, int mouseX, int mouseY, float delta) {
        if (this.field_22787 == null) {
            return;
        }
        final long duration = System.currentTimeMillis() - this.startTime;
        // Remaining seconds, clamped at zero: at 5500 ms the label is the done text followed by
        // "(9)", and it reaches "(0)" at 14000 ms, in line with the automatic press.
        if (duration > 2000 && this.doneButton != null) {
            final int remain = Math.max(0, 14 - (int) (duration / 1000));
            this.doneButton.method_25355(new class_2585(RankedScreenTexts.DONE.text().getString() + " (" + remain + ")"));
        }
        RenderSystem.enableBlend();
        // Before 2000 ms none of this is drawn, so only the chat and the overlay below are
        // visible.
        if (duration > 2000) {
            this.method_25420(ms);
            if (this.memberListWidget != null) {
                this.memberListWidget.method_25394(ms, mouseX, mouseY, delta);
            }
            // renderButtonsOnly is used in place of the super render, and the title is drawn
            // separately below it.
            this.renderButtonsOnly(ms, mouseX, mouseY, delta);

            this.drawCenteredTextWithShadow(ms, this.field_22785.method_27662().method_27695(class_124.field_1067, class_124.field_1065), this.field_22789 / 2, 12, 0xFFFFFF);
        }

        final OnlineMatch match = this.onlineMatch;
        final OnlinePlayer me = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (duration > 2000 && match != null && me != null) {
            // No result and a result without a winner both count as a draw; any winner other than
            // the local player's UUID is a loss.
            final UUID winner = match.getResult() != null ? match.getResult().getWinner() : null;
            String outcome = winner == null ? "Draw" : winner.equals(me.getUUID()) ? "Win" : "Lose";
            class_124 color = winner == null ? class_124.field_1054 : winner.equals(me.getUUID()) ? class_124.field_1060 : class_124.field_1061;
            this.drawCenteredTextWithShadow(ms,
                    new class_2585(outcome).method_27695(color, class_124.field_1067),
                    this.field_22789 / 2, 32, 0xFFFFFF);
            // The final time needs a result, so a draw with no result shows only the verdict.
            if (match.getResult() != null) {
                this.drawCenteredTextWithShadow(ms,
                        new class_2588("projectelo.text.match.final_time").method_27693(": ")
                                .method_10852(new class_2585(TimeFormatUtils.timeToStringFormat(match.getResult().getFinalTime()))
                                        .method_27695(class_124.field_1054, class_124.field_1067)),
                        this.field_22789 / 2, 44, 0xFFFFFF);
            }
        }

        if (this.matchChatWidget != null) {
            this.matchChatWidget.method_25394(ms, mouseX, mouseY, delta);
        }
        // Fade in: alpha rises from 0 to 255 over the first 2000 ms, e.g. 127 at 1000 ms. The fill
        // colour has zero RGB bits, so only alpha varies.
        if (duration <= 2000) {
            final int alpha = (int) class_3532.method_15363(duration / 2000f * 0xFF, 0, 0xFF);
            class_332.method_25294(ms, 0, 0, this.field_22789, this.field_22790, alpha << 24);
        } else if (duration < 2000 * 2) {
            final int alpha = (int) (0xFF - class_3532.method_15363((duration - 2000) / 2000f * 0xFF, 0, 0xFF));
            class_332.method_25294(ms, 0, 0, this.field_22789, this.field_22790, alpha << 24);
        }
        RenderSystem.disableBlend();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        if (this.matchChatWidget != null) {
            this.matchChatWidget.method_1865();
        }

        final long duration = System.currentTimeMillis() - this.startTime;
        // 7 * 2000 is 14000 ms. The field_22763 check skips the press once exitMatch has disabled
        // the button.
        if (duration > 7 * 2000 && this.doneButton != null && this.doneButton.field_22763) {
            this.doneButton.method_25306();
        }
    }

    @Override
    public boolean method_25421() {
        // With isSpectateAtEnds off this is always true; with it on, it turns true only after 2000
        // ms have passed.
        return !SimulatorOptions.get().isSpectateAtEnds() || (System.currentTimeMillis() - this.startTime) > 2000;
    }

    @Override
    public boolean shouldRenderMatchHud() {
        // The match HUD is never drawn over this screen.
        return false;
    }
}
