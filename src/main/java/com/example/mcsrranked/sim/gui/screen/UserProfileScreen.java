/*
 * Shows the local player's profile from fields that onMatchRecordsChanged fills: Elo and rank from
 * LOCAL_PLAYER, the stored matches from LocalProfileStore, and stats that
 * ProfileStatisticsCalculator derives from them. Each layout fills them in, so render needs a
 * layout to have run first. The recent list walks back from the end of the stored list.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.local.LocalProfileStore;
import com.example.mcsrranked.sim.local.ProfileStatisticsCalculator;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.SimEloChange;
import com.example.mcsrranked.sim.model.SimMatchData;

import java.util.List;

import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/** The local player's profile: Elo, tier, rank, stats and recent matches; reloaded after each stored match. */
public class UserProfileScreen extends RankedScreen {
    /**
     * At most this many matches appear in the recent list.
     */
    private static final int RECENT_MATCHES = 5;
    private int elo;
    private int rank;
    /**
     * Null until the first fill; render reads it without a check.
     */
    private ProfileStatisticsCalculator.DerivedStats stats;
    private List<SimMatchData> matches;

    public UserProfileScreen(class_437 parent) {
        super(parent, new class_2588("projectelo.title.profile"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Each layout reads the profile again.
        this.onMatchRecordsChanged();
    }

    /** A match was stored: reads the profile again. */
    public void onMatchRecordsChanged() {
        // onInitializeMod runs before LOCAL_PLAYER is read.
        MCSRRankedSimulatorClient.onInitializeMod();
        OnlinePlayer me = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        this.elo = me.getElo();
        this.rank = me.getEloRank();
        this.matches = LocalProfileStore.getMatches();
        // The stats come from the player's own UUID, the stored matches and the current Elo.
        this.stats = ProfileStatisticsCalculator.compute(me.getUUID(), this.matches, this.elo);
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        OnlinePlayer me = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        int x = this.field_22789 / 2;
        this.drawCenteredTextWithShadow(matrices, this.field_22785, x, 12, 0xFFFFFF);
        this.drawCenteredTextWithShadow(matrices, new class_2585(me.getNickname() + "  ").method_10852(PlayerTier.fromScore(this.elo).getText()), x, 30, 0xFFFFFF);
        // A rank of 0 or less is shown as "-".
        this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.profile.elo", this.elo).method_27693("   ")
                .method_10852(new class_2588("projectelo.text.profile.rank", this.rank > 0 ? "#" + this.rank : "-")).method_27693("   ")
                .method_10852(new class_2588("projectelo.text.profile.highest_elo", this.stats.highestElo)), x, 44, 0xFFFFFF);
        this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.profile.record", this.stats.matches, this.stats.wins, this.stats.losses, this.stats.draws),
                x, 58, 0xFFFFFF);
        // A best time of 0 or less is shown as "-".
        this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.profile.best_time",
                this.stats.bestTimeMs > 0 ? TimeFormatUtils.timeToStringFormat(this.stats.bestTimeMs) : "-"), x, 72, 0xFFFFFF);
        this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.profile.recent_matches"), x, 94, 0xAAAAAA);
        int y = 108;
        // Goes from the last index down, for at most five entries: 8 matches give indices 7 to 3,
        // and 2 matches give 1 and 0.
        for (int i = this.matches.size() - 1; i >= 0 && i >= this.matches.size() - RECENT_MATCHES; i--) {
            SimMatchData match = this.matches.get(i);
            // A null winner is a draw; otherwise the winner is compared with the player's own
            // UUID.
            String outcome = match.getWinner() == null ? "draw" : match.getWinner().equals(me.getUUID()) ? "win" : "lose";
            String change = "";
            // If the player's UUID appears in more than one change, the last one wins; with none,
            // no Elo text is added.
            for (SimEloChange eloChange : match.getChanges()) {
                if (eloChange.getUuid().equals(me.getUUID())) {
                    change = "  " + (eloChange.getChange() >= 0 ? "+" : "") + eloChange.getChange() + " Elo";
                }
            }
            // A forfeited match shows "-" in place of its time.
            this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.result." + outcome)
                    .method_27693("  " + (match.isForfeited() ? "-" : TimeFormatUtils.timeToStringFormat(match.getTime())) + change), x, y, 0xFFFFFF);
            y += 11;
        }
        super.method_25394(matrices, mouseX, mouseY, delta);
    }
}
