package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.gui.RankedScreen;

import net.minecraft.class_2585;

/**
 * Blank holding screen between the match end and the post-match screen (when not spectating): it draws nothing,
 * the world is hidden by GameRendererMixin and the end title stays visible on the HUD.
 */
public class EmptyRankedScreen extends RankedScreen {
    public EmptyRankedScreen() {
        super(null, new class_2585(""));
    }
}
