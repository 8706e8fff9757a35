/*
 * Rank-up screen shown after a match. isAvailable decides from the result's before and after peak
 * Elo whether the tier rose. The screen is built with both tiers and draws the title in gold bold,
 * the old and new tier badges with an arrow between them, and their names below. The delegate
 * passed in becomes the parent, and Done calls close to move on.
 */
package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.model.OnlineMatchResult;
import com.example.mcsrranked.sim.model.PlayerTier;

import net.minecraft.class_124;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_4587;

/** Shows the tier reached by the match's new peak Elo; Done (or Esc) goes on to the battle screen. */
public class MatchRankUpScreen extends RankedScreen {
    private final PlayerTier before;
    private final PlayerTier after;

    public MatchRankUpScreen(RankedScreen delegate, PlayerTier before, PlayerTier after) {
        super(delegate, new class_2588("projectelo.title.rank_up"));
        this.before = before;
        this.after = after;
    }

    /** True when the peak Elo moved into a higher tier. */
    public static boolean isAvailable(OnlineMatchResult result) {
        // A negative peak on either side means unknown and gives false. Otherwise the tier
        // ordinals are compared, so a peak rise that stays within one tier gives false. This
        // relies on later enum constants being higher tiers.
        return result.getBeforePeak() >= 0 && result.getAfterPeak() >= 0
                && PlayerTier.fromScore(result.getAfterPeak()).ordinal() > PlayerTier.fromScore(result.getBeforePeak()).ordinal();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 - 40, 200, 20, RankedScreenTexts.DONE.text(), b -> this.close()));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        int x = this.field_22789 / 2;
        // Layout is anchored on the horizontal center x, with y 30 px above mid-height. The badges
        // are 32 px squares at x-60 and x+28, so their centers fall at x-44 and x+44, the same x
        // values used for the tier names drawn 56 px below y. The arrow at y+32 sits near the
        // badges' middle height.
        int y = this.field_22790 / 2 - 30;
        this.drawCenteredTextWithShadow(matrices, this.field_22785.method_27662().method_27695(class_124.field_1065, class_124.field_1067), x, y, 0xFFFFFF);
        this.before.renderBadge(matrices, x - 60, y + 20, 32, 32);
        this.after.renderBadge(matrices, x + 28, y + 20, 32, 32);
        this.drawCenteredTextWithShadow(matrices, new class_2585("->"), x, y + 32, 0xFFFFFF);
        this.drawCenteredTextWithShadow(matrices, this.before.getText(), x - 44, y + 56, 0xFFFFFF);
        this.drawCenteredTextWithShadow(matrices, this.after.getText(), x + 44, y + 56, 0xFFFFFF);
        super.method_25394(matrices, mouseX, mouseY, delta);
    }
}
