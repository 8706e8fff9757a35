/*
 * Pause overlay for a running match. On init it looks up the current online match's host and adds
 * a Resume button only when that host is the local player; the button emits p$pause with false to
 * the local simulator. Rendering draws the background, then the centered title, then the widgets.
 * Esc never closes it, so the screen stays until something else replaces it.
 */
package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;

import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/** Shown while the match is paused (m$pause), with Resume for its host; m$unpause reopens {@link #getParent()}. */
public class MatchPauseScreen extends RankedScreen {
    public MatchPauseScreen(class_437 parent) {
        super(parent, new class_2588("projectelo.title.match_paused"));
    }

    /** The match's host may resume it. */
    @Override
    protected void method_25426() {
        super.method_25426();
        // With no match, or a match with no host, the Optional is empty and host is null, so no
        // button is added and other players see only the title.
        OnlinePlayer host = MCSRRankedSimulatorClient.getOnlineMatch().map(OnlineMatch::getHostPlayer).orElse(null);
        if (host != null && host.isMe()) {
            // The button is 200 px wide and centered at half the width minus 100, 20 px below
            // mid-height. It does not close the screen itself; it only asks the simulator to
            // unpause.
            this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 + 20, 200, 20, new class_2588("projectelo.button.resume"),
                    b -> LocalRankedSimulator.getInstance().emit("p$pause", false)));
        }
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        this.drawCenteredTextWithShadow(matrices, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 4, 0xFFFFFF);
        super.method_25394(matrices, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25422() {
        // Returning false keeps Esc from closing the pause screen.
        return false;
    }
}
